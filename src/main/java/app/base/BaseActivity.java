/*
 * Gives every screen one setup order: onCreate makes the view binding through createBinding, sets
 * its root as the content and only then calls initView, so subclasses can use viewBinding and
 * context inside initView. Permission requests show an explanation dialog while the system prompt
 * is up. The result callback closes that dialog and then hands the answer to EasyPermissions.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.fenlerix.ruilishi.util.PerimissionDialogUtil;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the screens: onCreate builds the binding with createBinding, shows its root and calls
 * initView. Runtime permissions are asked with the explanation dialog of PerimissionDialogUtil on
 * top, and the answers reach the activity's EasyPermissions callbacks.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {
    /**
     * Set in onCreate before setContentView, and null before onCreate has run.
     */
    public T viewBinding;
    /**
     * The activity itself, for the calls that take a context.
     */
    public BaseActivity<T> context;

    public abstract T createBinding();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        viewBinding = createBinding();
        setContentView(viewBinding.getRoot());
        // Runs last, after the root is set as content, so views reached through viewBinding are
        // already attached.
        initView();
    }

    /**
     * Starts the given screen; extras, when given, are put on the intent.
     */
    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Shows the explanation dialog of the given type (see PerimissionDialogUtil) and asks for the
     * permissions; the dialog is dismissed when the answer comes back.
     */
    public void requestPermissions(int type, String[] perms, int requestCode) {
        PerimissionDialogUtil.showPermissDesDialog(type);
        // The text is the rationale EasyPermissions shows if it has to explain the request. The
        // dialog from the line above stays up until onRequestPermissionsResult.
        EasyPermissions.requestPermissions(this, "请授予权限以正常使用App", requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dismissed before EasyPermissions forwards the answer, so the activity's permission
        // callbacks run with the explanation dialog gone.
        PerimissionDialogUtil.dismissPermissDesDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

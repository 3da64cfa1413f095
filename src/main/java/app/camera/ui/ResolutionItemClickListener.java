/*
 * Applies the resolution picked from the activity's list dialog: it closes the dialog, then passes
 * the parsed width and height to the activity's camera if one is set.
 */
package app.camera.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fenlerix.ruilishi.MainActivity;

/** 分辨率列表点击：关闭弹窗，按所选 "宽x高" 切换分辨率 */
public final class ResolutionItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public ResolutionItemClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.alertDialog != null) activity.alertDialog.dismiss();
        // Items are the "WxH" strings that ResolutionClickListener listed.
        String[] size = String.valueOf(parent.getItemAtPosition(position)).split("x");
        if (activity.camera != null) {
            activity.camera.updateResolution(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
    }
}

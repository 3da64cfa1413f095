/*
 * Opens a list dialog of the connected camera's preview resolutions. It first requires the camera
 * permissions and an opened camera. It then collects distinct "WxH" strings from CameraUVC, may
 * append 320x240, and shows them in a ListView whose item clicks go to
 * ResolutionItemClickListener.
 */
package app.camera.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.camera.UsbCameraManager;

import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.camera.bean.PreviewSize;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishi.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/** 显示分辨率选择弹窗 */
public final class ResolutionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResolutionClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        // Without the permissions, the click only starts the permission request, and the user must
        // tap again afterwards.
        if (!EasyPermissions.hasPermissions(activity, activity.requiredPermissions())) {
            activity.requestCameraPermission();
            return;
        }
        if (activity.camera == null || !activity.camera.isCameraOpened()) {
            Toasty.normal(activity.context, "请先连接摄像头").show();
            return;
        }
        // 收集摄像头支持的预览分辨率（去重）
        UsbCameraManager cameraManager = activity.camera;
        ArrayList<String> sizes = new ArrayList<>();
        try {
            CameraUVC uvc = cameraManager.camera;
            List<PreviewSize> allPreviewSizes;
            if (uvc != null) {
                // Null entries are skipped, and each WxH string is added once, in the order the
                // camera first lists it.
                allPreviewSizes = uvc.getAllPreviewSizes(null);
            } else {
                allPreviewSizes = null;
            }
            if (allPreviewSizes != null) {
                for (PreviewSize size : allPreviewSizes) {
                    if (size != null) {
                        String resolution = size.getWidth() + "x" + size.getHeight();
                        if (!sizes.contains(resolution)) {
                            sizes.add(resolution);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading sizes keeps whatever was collected so far; an empty result
            // falls through to the hint toast.
            Log.w("V2Cam", "getResolutionList: " + e);
        }
        List<String> list;
        if (sizes.size() == 0) {
            list = null;
        } else {
            list = new ArrayList<>(sizes);
            // 320x240 is appended only when at least one size came from the camera, the manager
            // reports low-resolution support, and the camera has not already listed it.
            if (UsbCameraManager.supportsLowResolution() && !list.contains("320x240")) {
                list.add("320x240");
            }
        }
        if (list == null || list.isEmpty()) {
            Toasty.normal(activity, "预览启动后才能切换分辨率").show();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            View resolutionsView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_list, null);
            android.widget.ListView listView = resolutionsView.findViewById(R.id.listview_dialog);
            android.widget.ArrayAdapter adapter = new android.widget.ArrayAdapter(activity, android.R.layout.simple_list_item_1, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ResolutionItemClickListener(activity));
            builder.setView(resolutionsView);
            // The dialog is kept in activity.alertDialog, replacing any earlier reference.
            activity.alertDialog = builder.create();
            activity.alertDialog.show();
        }
    }
}

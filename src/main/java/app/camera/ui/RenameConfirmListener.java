/*
 * Applies the rename dialog's input to a video. A custom name is stored as "custom&time", and the
 * file is renamed on disk to that name plus ".mp4" in the same directory. The bean and the list
 * are then updated. Empty input strips the custom part and leaves only the time part.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

/** 重命名弹窗确认监听器 */
public final class RenameConfirmListener implements View.OnClickListener {
    public final VideoListFragment fragment;
    public final EditText nameEdit;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    public RenameConfirmListener(VideoListFragment fragment, EditText nameEdit, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.nameEdit = nameEdit;
        this.bean = bean;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String newName = nameEdit.getText().toString().trim();
        String path = bean.getPath();
        String oldName = bean.getName();
        String fileName;
        if (TextUtils.isEmpty(newName)) {
            // 空 → 清除自定义名 → 恢复拍摄时间显示
            if (!oldName.contains("&")) {
                // A name without "&" has no custom part to clear, so the dialog stays open.
                Toast.makeText(fragment.requireActivity(), "已是默认显示", Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, "trip&X" becomes "X.mp4".
            fileName = oldName.substring(oldName.indexOf("&") + 1) + ".mp4";
        } else {
            // 重命名：只改文件名，拍摄时间(& 后部分)不变
            String timePart = oldName.contains("&") ? oldName.substring(oldName.indexOf("&") + 1) : oldName;
            // For "trip&X" and the input "beach" this gives "beach&X.mp4"; an old name without "&"
            // is used whole as the time part.
            fileName = newName + "&" + timePart + ".mp4";
        }
        // 在同一目录下重命名文件，失败时得到空路径
        File file = new File(path);
        // The directory is everything up to the last "/", so the renamed file stays beside the old
        // one.
        String dstPath = path.substring(0, path.lastIndexOf("/") + 1) + fileName;
        if (!file.renameTo(new File(dstPath))) {
            // An empty dstPath is the failure signal checked just below.
            dstPath = "";
        }
        if (TextUtils.isEmpty(dstPath)) {
            Toast.makeText(fragment.requireActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        // 更新列表中的名称
        String displayName;
        if (TextUtils.isEmpty(newName)) {
            // 清除自定义 → 从 fileName 恢复拍摄时间
            displayName = fileName.substring(0, fileName.length() - 4);
        } else {
            // Recovers the time part by skipping newName and the "&", and dropping the
            // four-character ".mp4" suffix.
            String timePart = fileName.substring(newName.length() + 1, fileName.length() - 4);
            displayName = newName + "&" + timePart;
        }
        bean.setName(displayName);
        bean.setPath(dstPath);
        // The bean is the same object held in albumList, so the regrouped list shows the new name
        // and path.
        fragment.refreshVideoList();
        Toasty.normal(fragment.requireActivity(), TextUtils.isEmpty(newName) ? "已恢复时间显示" : "已重命名").show();
        dialog.dismiss();
    }
}

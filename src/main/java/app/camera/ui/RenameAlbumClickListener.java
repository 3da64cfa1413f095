/*
 * Renames a photo file from the rename dialog and updates its AlbumBean. Names carry an optional
 * custom prefix separated by '&'. A non-empty input becomes input&base.jpg, where base is the old
 * name after its first '&', or the whole old name if there is none. An empty input strips the
 * prefix back to base.jpg. A failed rename shows a toast and closes the dialog. On success the
 * bean's name and path are set, the fragment is refreshed and the dialog closes.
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

/**
 * 重命名对话框「确认」按钮点击：把输入的名字写回文件名和数据模型；输入为空时恢复时间显示。
 */
public final class RenameAlbumClickListener implements View.OnClickListener {
    public final AlbumFragment fragment;
    public final EditText nameInput;
    public final AlbumBean album;
    public final AlertDialog dialog;

    public RenameAlbumClickListener(AlbumFragment fragment, EditText nameInput, AlbumBean album,
                                    AlertDialog dialog) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.album = album;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String newName = nameInput.getText().toString().trim();
        String picPath = album.getPath();
        String oldName = album.getName();

        String targetFileName;
        if (TextUtils.isEmpty(newName)) {
            // 恢复为时间显示：去掉 "&" 之前的自定义名
            if (oldName.contains("&")) {
                int idx = oldName.indexOf("&");
                targetFileName = oldName.substring(idx + 1) + ".jpg";
            } else {
                Toast.makeText(fragment.requireActivity(), "已是默认显示", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // 格式：自定义名&原名.jpg
            String shortName = oldName.contains("&") ? oldName.substring(oldName.indexOf("&") + 1) : oldName;
            targetFileName = newName + "&" + shortName + ".jpg";
        }

        File file = new File(picPath);
        // Keeps everything up to the last '/', so picPath must use '/' separators. For example,
        // /a/pic_1.jpg with old name pic_1 and input Car becomes /a/Car&pic_1.jpg.
        String finalNewPath = picPath.substring(0, picPath.lastIndexOf("/") + 1) + targetFileName;
        if (!file.renameTo(new File(finalNewPath))) {
            finalNewPath = "";
        }
        if (TextUtils.isEmpty(finalNewPath)) {
            Toast.makeText(fragment.requireActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }

        // 更新内存模型：名字为去掉 .jpg 的文件名
        String displayName = TextUtils.isEmpty(newName)
                ? targetFileName.substring(0, targetFileName.length() - 4)
                : newName + "&" + targetFileName.substring(newName.length() + 1, targetFileName.length() - 4);
        album.setName(displayName);
        album.setPath(finalNewPath);
        fragment.refresh();
        Toasty.normal(fragment.requireActivity(),
                TextUtils.isEmpty(newName) ? "已恢复时间显示" : "已重命名").show();
        dialog.dismiss();
    }
}

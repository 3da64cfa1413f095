/*
 * Confirms a video delete from VideoListFragment. It deletes the file behind the item, and only on
 * success drops the item from the fragment's full list and rebuilds the shown list. The dialog
 * closes either way.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

/** 删除视频弹窗确认监听器：删掉文件后从列表移除并刷新 */
public final class DeleteConfirmListener implements View.OnClickListener {
    public final VideoListFragment fragment;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    public DeleteConfirmListener(VideoListFragment fragment, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.bean = bean;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        File file = new File(bean.getPath());
        // isFile fails for a missing path or a folder, so those end in 删除失败 without touching the
        // list.
        if (file.isFile() && file.delete()) {
            fragment.albumList.remove(bean);
            fragment.refreshVideoList();
            Toasty.normal(fragment.requireActivity(), "删除成功").show();
        } else {
            Toast.makeText(fragment.requireActivity(), "删除失败", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}

package app.camera.ui;

import android.content.DialogInterface;

/**
 * 重置按钮：四项选择恢复为默认值并刷新列表。
 */
public final class ResetSettingsClickListener implements DialogInterface.OnClickListener {
    public final AlbumFragment fragment;

    public ResetSettingsClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        // -1 means "no limit" for duration, fps and width, the same value the confirm listener
        // stores. Quality goes back to index 0.
        fragment.selectedDuration = -1;
        fragment.selectedFps = -1;
        fragment.selectedWidth = -1;
        fragment.selectedQuality = 0;
        fragment.refresh();
    }
}

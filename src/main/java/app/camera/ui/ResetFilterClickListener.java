/*
 * Neutral button of AlbumFragment's filter dialog. It writes the no-limit values straight into the
 * fragment's four filter fields and rebuilds the list, so every loaded photo shows again.
 */
package app.camera.ui;

import android.content.DialogInterface;

/**
 * 重置按钮：四项筛选恢复为默认值并刷新列表。
 */
public final class ResetFilterClickListener implements DialogInterface.OnClickListener {
    public final AlbumFragment fragment;

    public ResetFilterClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        // -1 means "no limit" for day, month and year, the same value the confirm listener
        // stores. The part of day goes back to index 0, all day.
        fragment.filterDay = -1;
        fragment.filterMonth = -1;
        fragment.filterYear = -1;
        fragment.filterPeriod = 0;
        // refresh reads these fields, so they must all be set first.
        fragment.refresh();
    }
}

/*
 * Gives every item the same inset on all four sides, half of space each.
 */
package app.video;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表间距：每个条目四周各留一半间距，相邻条目之间合起来正好是 space。
 */
public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: a space of 12 gives 6 per side and 12 between neighbours, while the
        // outer edges of the list get only 6.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}

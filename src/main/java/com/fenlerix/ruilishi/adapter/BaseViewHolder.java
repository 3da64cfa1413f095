/*
 * Wraps one list row, caching its child views by id and forwarding taps on the whole row to the
 * adapter's OnItemClickListener.
 */
package com.fenlerix.ruilishi.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Id-to-view cache, filled on first lookup.
     */
    private SparseArray<View> views;
    private BaseAdapter.OnItemClickListener mOnItemClickListener;

    public BaseViewHolder(View itemView, BaseAdapter.OnItemClickListener onItemClickListener) {
        super(itemView);
        // The holder is the row's default click listener; an adapter that sets its own itemView
        // listener replaces it, as ChooseAlbumListAdapter does.
        itemView.setOnClickListener(this);
        this.mOnItemClickListener = onItemClickListener;
        this.views = new SparseArray();
    }

    public TextView getTextView(int viewId) {
        return this.retrieveView(viewId);
    }

    public CheckBox getCheckBox(int viewId) {
        return this.retrieveView(viewId);
    }

    public Button getButton(int viewId) {
        return this.retrieveView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return this.retrieveView(viewId);
    }

    public View getView(int viewId) {
        return this.retrieveView(viewId);
    }

    /**
     * The first lookup of an id uses findViewById and later ones hit the cache; an id that is not
     * found caches null and is searched again next time. The cast to T is unchecked, so a wrong
     * type fails where the caller assigns the result.
     */
    protected <T extends View> T retrieveView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }

        return (T) view;
    }

    @Override
    public void onClick(View view) {
        if (this.mOnItemClickListener != null) {
            // Uses the position at tap time; with no listener, taps are ignored.
            this.mOnItemClickListener.onItemClick(view, this.getLayoutPosition());
        }

    }
}

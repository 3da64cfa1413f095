/*
 * Fixes BaseAdapter's holder type to BaseViewHolder; both constructors pass context, item layout
 * and optional initial data straight to BaseAdapter.
 */
package com.fenlerix.ruilishi.adapter;

import android.content.Context;

import java.util.List;

public abstract class SimpleAdapter<T> extends BaseAdapter<T, BaseViewHolder> {
    public SimpleAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public SimpleAdapter(Context context, int layoutResId, List<T> datas) {
        super(context, layoutResId, datas);
    }
}

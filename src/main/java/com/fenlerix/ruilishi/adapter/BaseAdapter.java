/*
 * A generic RecyclerView adapter. It inflates mLayoutResId for every row and builds a
 * BaseViewHolder that carries the current click listener. It then hands each holder and its item
 * to the subclass's convert. mDatas is the single source for counts and positions, and addData and
 * removeItem keep the notifications in step with it.
 */
package com.fenlerix.ruilishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a list of items to rows inflated from one layout; subclasses fill each row in convert.
 * Row clicks go to the OnItemClickListener with the row's layout position.
 */
public abstract class BaseAdapter<T, H extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    protected final Context mContext;
    protected final int mLayoutResId;
    /**
     * Never null after construction. A list passed to the constructor is used itself, so changing
     * it from outside without a notify call puts the rows out of step.
     */
    protected List<T> mDatas;
    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener;

    public BaseAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public BaseAdapter(Context context, int layoutResId, List<T> datas) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
        // A null list becomes a fresh empty ArrayList, so getItemCount gives 0 instead of failing.
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /** Appends the items; a null list adds nothing. */
    public void addData(List<T> datas) {
        if (datas == null) {
            return;
        }
        // Reads the old size before addAll, so the inserted range starts at the old end. For
        // example, 4 items plus 3 gives notifyItemRangeInserted(4, 3).
        int start = mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    public void removeItem(T item) {
        // indexOf uses equals, so only the first equal item is removed. An item not in the list
        // changes nothing and sends no notification.
        int index = mDatas.indexOf(item);
        if (index >= 0) {
            mDatas.remove(index);
            notifyItemRemoved(index);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        // The holder gets whatever listener is set at the moment it is created.
        return new BaseViewHolder(view, mOnItemClickListener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The position indexes mDatas directly, so the list must match what the RecyclerView was
        // last notified of.
        convert((H) holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Fills one row's views from its item.
     */
    protected abstract void convert(H viewHolder, T item);
}

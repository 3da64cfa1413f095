/*
 * Shows each AlbumBean's name as the row title and logs each bind; it adds no click handling, so
 * taps go through BaseViewHolder's item listener.
 */
package com.fenlerix.ruilishi.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.R;

public class PdfListAdapter extends SimpleAdapter<AlbumBean> {

    private Context mContext;

    public PdfListAdapter(Context context) {
        super(context, R.layout.item_pdf_layout);
        this.mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, AlbumBean item) {
        TextView textView=viewHolder.getTextView(R.id.tv_title);
        Log.e(TAG, "convert: >>>>>>>>>>>>>>"+item.getName() );
        textView.setText(item.getName());
    }

}

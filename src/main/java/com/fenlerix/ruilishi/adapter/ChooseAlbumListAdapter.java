package com.fenlerix.ruilishi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lets the user tick at most posit rows. Ticked rows get an outlined overlay.
 */
public class ChooseAlbumListAdapter extends SimpleAdapter<AlbumBean> {

    private Context mContext;
    /**
     * Maximum number of rows that may be selected.
     */
    private int posit;
    /**
     * Selected rows, stored by layout position rather than by item.
     */
    private ArrayList<Integer> integers=new ArrayList<>();

    public ChooseAlbumListAdapter(Context context, int posit) {
        super(context, R.layout.item_choose_album_layout);
        this.mContext = context;
        this.posit = posit;
    }

    @Override
    protected void convert(final BaseViewHolder viewHoder, AlbumBean item) {
        ImageView imageView = viewHoder.getImageView(R.id.iv_thum);
        CheckBox checkbox = (CheckBox) viewHoder.getView(R.id.checkbox);
        final ImageView imageView_bg = viewHoder.getImageView(R.id.imageView);
        String path = item.getPath();
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(path).placeholder(R.mipmap.ic_empty_photo);
        requestBuilder.into(imageView);
        // The checkbox and overlay follow the stored positions on every bind, since a recycled view
        // may have shown another row.
        boolean checked = integers.contains(viewHoder.getLayoutPosition());
        checkbox.setChecked(checked);
        imageView_bg.setVisibility(checked ? View.VISIBLE : View.GONE);
        imageView_bg.setBackgroundResource(checked ? R.drawable.bg_shape_check : R.color.color_transparent);
        viewHoder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only new ticks are blocked at the limit; unticking is always allowed.
                if(!checkbox.isChecked() && integers.size()>=posit){
                    Toasty.normal(mContext,"只能选择"+ posit +"图片").show();
                    return;
                }
                checkbox.setChecked(!checkbox.isChecked());
                if(checkbox.isChecked()){
                    imageView_bg.setVisibility(View.VISIBLE);
                    imageView_bg.setBackgroundResource(R.drawable.bg_shape_check);
                    integers.add(viewHoder.getLayoutPosition());
                }else {
                    imageView_bg.setVisibility(View.GONE);
                    imageView_bg.setBackgroundResource(R.color.color_transparent);
                    // Removes every entry equal to this row's position.
                    Iterator<Integer> iterator = integers.iterator();
                    while (iterator.hasNext()){
                        int i = iterator.next();
                        if(i==viewHoder.getLayoutPosition()){
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the live list, so changes made by the caller change the selection.
     */
    public ArrayList<Integer> getChoosedList(){
        return integers;
    }

}

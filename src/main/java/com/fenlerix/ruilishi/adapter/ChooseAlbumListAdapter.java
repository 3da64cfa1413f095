/*
 * Shows album thumbnails with a checkbox and lets the user tick up to maxChecked of them,
 * recording ticked rows by layout position in checkedPositions. Each bind restores the checkbox
 * and overlay from that list. The row's click listener toggles the tick and updates the list.
 * Callers read the ticked positions through getChoosedList.
 */
package com.fenlerix.ruilishi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lets the user tick at most maxChecked rows. Ticked rows get an outlined overlay.
 */
public class ChooseAlbumListAdapter extends SimpleAdapter<AlbumBean> {

    private Context mContext;
    private int maxChecked;
    /**
     * Layout positions of ticked rows; starts empty.
     */
    private ArrayList<Integer> checkedPositions=new ArrayList<>();

    public ChooseAlbumListAdapter(Context context, int maxChecked) {
        super(context, R.layout.item_choose_album_layout);
        this.mContext = context;
        this.maxChecked = maxChecked;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, AlbumBean item) {
        ImageView imageView = viewHolder.getImageView(R.id.iv_thum);
        CheckBox checkbox = (CheckBox) viewHolder.getView(R.id.checkbox);
        final ImageView checkedOverlay = viewHolder.getImageView(R.id.imageView);
        String path = item.getPath();
        Glide.with(imageView).load(path).placeholder(R.mipmap.ic_empty_photo).into(imageView);
        // The checkbox and overlay follow the stored positions on every bind, since a recycled view
        // may have shown another row.
        boolean checked = checkedPositions.contains(viewHolder.getLayoutPosition());
        checkbox.setChecked(checked);
        checkedOverlay.setVisibility(checked ? View.VISIBLE : View.GONE);
        checkedOverlay.setBackgroundResource(checked ? R.drawable.bg_shape_check : R.color.color_transparent);
        // Replaces the holder's default listener, so the adapter's item click listener is not
        // called for these rows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap applies only when ticking. With maxChecked 3 and three positions stored,
                // tapping an unticked row shows a message and changes nothing, while unticking is
                // always allowed.
                if(!checkbox.isChecked() && checkedPositions.size()>=maxChecked){
                    Toasty.normal(mContext,"只能选择"+ maxChecked +"图片").show();
                    return;
                }
                checkbox.setChecked(!checkbox.isChecked());
                if(checkbox.isChecked()){
                    checkedOverlay.setVisibility(View.VISIBLE);
                    checkedOverlay.setBackgroundResource(R.drawable.bg_shape_check);
                    checkedPositions.add(viewHolder.getLayoutPosition());
                }else {
                    checkedOverlay.setVisibility(View.GONE);
                    checkedOverlay.setBackgroundResource(R.color.color_transparent);
                    // Removes every stored entry equal to this row's position, so a repeated entry
                    // is cleared too.
                    Iterator<Integer> iterator = checkedPositions.iterator();
                    while (iterator.hasNext()){
                        int i = iterator.next();
                        if(i==viewHolder.getLayoutPosition()){
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the live list itself, so changes made by the caller affect what later binds show.
     */
    public ArrayList<Integer> getChoosedList(){
        return checkedPositions;
    }

}

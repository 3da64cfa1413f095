/*
 * Binds each AlbumBean to a grid cell: a label, a Glide thumbnail of the path, and a play badge
 * for video paths. Long presses and delete-icon taps go to one OnLongClickListener with the
 * holder's current position. Plain taps go through BaseViewHolder's item listener instead.
 */
package com.fenlerix.ruilishi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.R;

import java.util.ArrayList;

public class AlbumListAdapter extends SimpleAdapter<AlbumBean> {

    private Context mContext;
    private ArrayList<String> stringArrayList;
    /**
     * One listener for both long press and delete; while it is null, both events are ignored.
     */
    private OnLongClickListener mOnLongClickListener;

    public AlbumListAdapter(Context context) {
        super(context, R.layout.item_album_layout);
        this.mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, AlbumBean item) {
        ImageView imageView = viewHolder.getImageView(R.id.iv_thum);
        ImageView playImageView = viewHolder.getImageView(R.id.iv_play);
        TextView textView = viewHolder.getTextView(R.id.tv_name);
        String name = item.getName();
        // The label is the text before the first &, so new&clip1 shows new; names without & show
        // in full.
        if (name.contains("&")) {
            textView.setText(name.substring(0, name.indexOf("&")));//文件名
        } else {
            textView.setText(name);
        }
        String path = item.getPath();
        Glide.with(imageView).load(path).placeholder(R.mipmap.ic_empty_photo).into(imageView);
        // A path containing .mp4 anywhere counts as a video and gets the play badge.
        if(path.contains(".mp4")){
            //视频
            playImageView.setVisibility(View.VISIBLE);
        }else {
            //图片
            playImageView.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按触发
                if (mOnLongClickListener != null) {
                    // The position is read when the event fires, not at bind time, so it stays
                    // correct after rows move. Returning true consumes the press so that a tap
                    // does not also fire.
                    mOnLongClickListener.onLongClick(viewHolder.getLayoutPosition());
                }
                return true;
            }
        });
        viewHolder.getImageView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onDeleteClick(viewHolder.getLayoutPosition());
                }
            }
        });
    }


    /**
     * 长按与删除点击的回调
     *
     */
    public interface OnLongClickListener {
        void onLongClick(int position);
        void onDeleteClick(int position);
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.mOnLongClickListener = onLongClickListener;
    }
}

/*
 * Draws album rows from items, a list the owning fragment clears and fills directly before calling
 * notifyDataSetChanged. Header rows and media rows use different layouts chosen by view type. Taps
 * on a media row or its buttons go to the single listener the fragment sets. The adapter keeps no
 * other state.
 */
package app.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.R;

import java.util.ArrayList;

/**
 * 相册列表：按日期分组，分组标题（Header，类型 0）后跟该日的条目（AlbumBean，类型 1）。
 * 点条目打开，条目下的按钮分享、重命名、删除。
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Header 与 AlbumBean 混排的行 */
    public final ArrayList<Object> items = new ArrayList<>();
    /**
     * Null until the owning fragment sets it, and clicks do nothing until then.
     */
    public OnItemActionListener listener;

    /** 分组标题：日期文字和该组条数 */
    public static final class Header {
        public final String date;
        /**
         * Shown as the count followed by 项, for example 3项.
         */
        public final int count;

        public Header(String date, int count) {
            this.date = date;
            this.count = count;
        }
    }

    public interface OnItemActionListener {
        void onOpen(AlbumBean bean);

        void onShare(AlbumBean bean);

        void onDelete(AlbumBean bean);

        void onRename(AlbumBean bean);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for Header and 1 for everything else. AlbumFragment's grid relies on 0 to give
        // headers the full width.
        return items.get(position) instanceof Header ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_album_header : R.layout.item_album_media;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. Views are
        // looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = items.get(position);
        if (item instanceof Header) {
            Header header = (Header) item;
            ((TextView) view.findViewById(R.id.tv_header_date)).setText(header.date);
            ((TextView) view.findViewById(R.id.tv_header_count)).setText(header.count + "项");
            // Headers get no click handlers.
            return;
        }
        final AlbumBean bean = (AlbumBean) item;
        String name = bean.getName();
        // 有自定义名（"名字&时间名"）时显示名字，否则显示拍摄时间
        String label;
        // Example: 旅行&3月5日 09:07 shows 旅行. A name without & falls back to the display name, or to
        // the raw name when none was set.
        if (name != null && name.contains("&")) {
            label = name.substring(0, name.indexOf("&"));
        } else {
            label = bean.getDisplayName() != null ? bean.getDisplayName() : name;
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(label);
        ImageView thumb = view.findViewById(R.id.iv_thum);
        // The same placeholder image covers both loading and a failed load.
        Glide.with(thumb).load(bean.getPath()).placeholder(R.mipmap.ic_empty_photo).error(R.mipmap.ic_empty_photo).into(thumb);
        // The play icon marks video rows, which are told apart only by the .mp4 ending of the
        // path.
        view.findViewById(R.id.iv_play).setVisibility(bean.getPath().endsWith(".mp4") ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind, so a recycled view always acts on the bean it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onOpen(bean);
            }
        });
        view.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShare(bean);
            }
        });
        view.findViewById(R.id.tv_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRename(bean);
            }
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDelete(bean);
            }
        });
    }
}

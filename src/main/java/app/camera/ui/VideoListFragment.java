/*
 * Shows saved videos in a two-column grid grouped by month and day. onViewCreated builds the
 * adapter with its open, share, delete and rename actions, then starts VideoListLoader on a worker
 * thread over a folder that depends on the API level. refreshVideoList rebuilds the adapter items
 * from albumList: it applies the optional year, month, day and time-of-day filters, sorts with
 * DateComparator, and puts a counted header before each day's group. The rename and delete dialogs
 * share the dialog_rename layout and receive this fragment.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.base.BaseFragment;
import app.util.ShareUtil;
import app.video.SpaceItemDecoration;
import app.video.VideoAdapter;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.R;
import com.fenlerix.ruilishi.VedioActivity;
import com.fenlerix.ruilishi.databinding.FragmentVedioListBinding;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频列表（按「月日」分组显示）。
 */
public class VideoListFragment extends BaseFragment<FragmentVedioListBinding> {

    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    /**
     * The unfiltered source list; refreshVideoList never changes it and only derives adapter items
     * from it.
     */
    public ArrayList<AlbumBean> albumList = new ArrayList<>();

    /** 日期筛选（-1 表示不过滤该维度） */
    public int filterYear = -1;
    public int filterMonth = -1;
    public int filterDay = -1;
    /** 时段筛选：0=全部 1=上午 2=下午 3=晚上 */
    public int filterPeriod = 0;

    /**
     * Formats a capture time as month and day plus 24-hour HH:mm in the device's default time
     * zone. When timeMs is zero or negative, it tries to recover the time from a "yyyyMMdd_HHmmss"
     * pattern in the name. If that also fails, it returns the name itself, or "未命名" for null.
     */
    public static String formatVideoTime(long timeMs, String name) {
        long time = timeMs;
        if (time <= 0 && name != null) {
            // 尝试从文件名解析时间 (格式如 yyyyMMdd_HHmmss)
            try {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{8})_(\\d{6})").matcher(name);
                if (m.find()) {
                    String d = m.group(1);
                    String t = m.group(2);
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    // Calendar.MONTH is zero-based, hence the minus one; the seconds in the name
                    // are not used and are set to 0.
                    c.set(
                        Integer.parseInt(d.substring(0, 4)),
                        Integer.parseInt(d.substring(4, 6)) - 1,
                        Integer.parseInt(d.substring(6, 8)),
                        Integer.parseInt(t.substring(0, 2)),
                        Integer.parseInt(t.substring(2, 4)),
                        0
                    );
                    time = c.getTimeInMillis();
                }
            } catch (Exception e) {
                // ignore parse error
            }
        }
        if (time <= 0) {
            return name != null ? name : "未命名";
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(time);
        int month = cal.get(java.util.Calendar.MONTH) + 1;
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
        int hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = cal.get(java.util.Calendar.MINUTE);
        return month + "月" + day + "日 " + String.format(java.util.Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Rebuilds the adapter contents from albumList and touches views, so it belongs on the UI
     * thread. A header is added only when the next day starts, because its count is known only
     * then.
     */
    public final void refreshVideoList() {
        // Apply filters
        ArrayList<AlbumBean> filtered = new ArrayList<>();
        for (AlbumBean bean : albumList) {
            // With no filter active, every bean passes without a per-item Calendar calculation.
            if (!isFilterActive() || matchesFilter(bean)) {
                filtered.add(bean);
            }
        }
        // Grouping relies on this sort placing beans of the same day next to each other; a day
        // split into two runs would get two headers.
        java.util.Collections.sort(filtered, new DateComparator());

        ArrayList<Object> items = new ArrayList<>();
        String lastDate = null;
        java.util.List<AlbumBean> group = new java.util.ArrayList<>();
        for (AlbumBean bean : filtered) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(bean.getTime());
            int month = cal.get(java.util.Calendar.MONTH) + 1;
            int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
            // Month and day form both the group key and the header label.
            String dtStr = month + "月" + day + "日";
            if (lastDate == null || !lastDate.equals(dtStr)) {
                if (lastDate != null) {
                    // A finished group is written as its Header, with label and count, followed by
                    // its beans; three videos on one day and one on the next give a header with 3,
                    // three beans, a header with 1 and one bean.
                    items.add(new VideoAdapter.Header(lastDate, group.size()));
                    items.addAll(group);
                }
                group = new java.util.ArrayList<>();
                lastDate = dtStr;
            }
            group.add(bean);
        }
        // Flushes the last group, which the loop never closes; with no beans, lastDate stays null
        // and items stays empty.
        if (lastDate != null) {
            items.add(new VideoAdapter.Header(lastDate, group.size()));
            items.addAll(group);
        }
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();

        // The no-data label shows whenever items is empty, whether there are no videos or the
        // filters excluded them all.
        binding.tvNoData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Only a hosting AlbumActivity is told about the update.
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).onVideoListUpdated();
        }
    }

    /** 是否有任一日期/时段筛选在生效 */
    private boolean isFilterActive() {
        // -1 is the off value for the date fields, so any value of 0 or more counts as active.
        return filterYear >= 0 || filterMonth >= 0 || filterDay >= 0 || filterPeriod != 0;
    }

    /** 视频时间是否匹配当前筛选 */
    private boolean matchesFilter(AlbumBean bean) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(bean.getTime());
        // Each date field is checked only when set; filterMonth 5 with year and day at -1 matches
        // May of any year, since months here are 1-based.
        if (filterYear >= 0 && cal.get(java.util.Calendar.YEAR) != filterYear) return false;
        if (filterMonth >= 0 && (cal.get(java.util.Calendar.MONTH) + 1) != filterMonth) return false;
        if (filterDay >= 0 && cal.get(java.util.Calendar.DAY_OF_MONTH) != filterDay) return false;
        if (filterPeriod != 0) {
            // cal2 is built for the same instant in the default time zone, so the hour agrees with
            // the date checks above.
            java.util.Calendar cal2 = new java.util.Calendar.Builder().setInstant(bean.getTime()).build();
            int hour = cal2.get(java.util.Calendar.HOUR_OF_DAY);
            int period;
            // Hours 5–11 give period 1 and 12–17 give period 2; everything else, including 0–4,
            // gives 3, so 11:59 is 1 and 18:00 is 3.
            if (hour >= 5 && hour < 12) period = 1;      // 上午（5-12 点）
            else if (hour >= 12 && hour < 18) period = 2; // 下午（12-18 点）
            else period = 3;                              // 晚上（18-5 点）
            if (filterPeriod != period) return false;
        }
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = binding.recyclerView;
        // requireActivity throws if the fragment is not attached, so setup stops here before any
        // views are built; the return value is unused.
        requireActivity();
        adapter = new VideoAdapter();
        // 2 列网格：分组标题单独占满一行
        GridLayoutManager glm = new GridLayoutManager(requireActivity(), 2);
        // The lookup reads adapter view types, so a header must keep view type 0 in VideoAdapter
        // to fill the whole row.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 分组标题（类型 0）占 2 列；AlbumBean 占 1 列
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(glm);
        // RecyclerView 间距
        int spacing = (int) (4 * getResources().getDisplayMetrics().density); // 4dp
        // The spacing is 4dp converted to pixels by the screen density, for example 12 px at
        // density 3.0.
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Each action receives the bean tapped in the grid, which is one of the albumList objects.
        adapter.listener = new VideoAdapter.OnItemActionListener() {
            @Override public void onOpen(AlbumBean bean) {
                Bundle b = new Bundle();
                // The player activity reads the file path from the "path" extra.
                b.putString("path", bean.getPath());
                Intent intent = new Intent();
                intent.setClass(getActivity(), VedioActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            }
            @Override public void onShare(AlbumBean bean) {
                ShareUtil.shareFile(requireActivity(), new File(bean.getPath()));
            }
            @Override public void onDelete(AlbumBean bean) {
                View v = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                // The delete dialog reuses the rename layout with the text field hidden and its
                // texts replaced.
                v.findViewById(R.id.et_rename).setVisibility(View.GONE);
                ((TextView)v.findViewById(R.id.tv_rename_title)).setText("删除视频");
                TextView tvSub = v.findViewById(R.id.tv_rename_sub);
                tvSub.setText("删除后无法恢复，确定删除吗？");
                ((TextView)v.findViewById(R.id.tv_rename_ok)).setText("删除");
                AlertDialog d = new AlertDialog.Builder(requireActivity()).setView(v).create();
                // A transparent window background leaves only the inflated layout visible.
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // DeleteConfirmListener receives the fragment, the bean and the dialog to dismiss.
                v.findViewById(R.id.tv_rename_ok).setOnClickListener(new DeleteConfirmListener(VideoListFragment.this, bean, d));
                v.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissDialogClickListener(d));
                d.show();
            }
            @Override public void onRename(AlbumBean bean) {
                View v = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                TextView tvSub = v.findViewById(R.id.tv_rename_sub);
                tvSub.setText("给视频取个名字（默认按拍摄时间显示）");
                EditText et = v.findViewById(R.id.et_rename);
                // 预填当前自定义名
                String curName = bean.getName();
                if (curName != null && curName.contains("&")) {
                    // Prefills only the custom part before "&"; without it the field stays empty,
                    // and confirming an empty field just reports that the default display is
                    // already in use.
                    et.setText(curName.substring(0, curName.indexOf("&")));
                    et.setSelection(et.getText().length());
                }
                AlertDialog d = new AlertDialog.Builder(requireActivity()).setView(v).create();
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                v.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissDialogClickListener(d));
                v.findViewById(R.id.tv_rename_ok).setOnClickListener(new RenameConfirmListener(VideoListFragment.this, et, bean, d));
                d.show();
            }
        };
        String path;
        // API 29 and above read the public Movies directory; older versions read a "vedio" folder
        // in the app's external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        } else {
            path = UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "vedio";
        }
        // The loading runs on its own thread, and VideoListLoader gets this fragment and the
        // folder path.
        new Thread(new VideoListLoader(this, path)).start();
    }

    @Override
    public final androidx.viewbinding.ViewBinding inflateBinding() {
        // Inflates fragment_vedio_list without a parent and binds its two required children.
        View view = getLayoutInflater().inflate(R.layout.fragment_vedio_list, null, false);
        // id tracks the view currently being looked up, so the exception names the first required
        // view that is missing.
        int id = R.id.recycler_view;
        RecyclerView recycler = ViewBindings.findChildViewById(view, R.id.recycler_view);
        if (recycler != null) {
            id = R.id.tv_no_data;
            TextView noData = ViewBindings.findChildViewById(view, R.id.tv_no_data);
            if (noData != null) {
                return new FragmentVedioListBinding((FrameLayout) view, recycler, noData);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}

/*
 * Shows the photos of one folder in a two-column grid, newest first, grouped under month-and-day
 * headers, with a dialog to narrow them by year, month, day and part of the day. onViewCreated
 * sets up the grid and the item actions, then starts AlbumLoadTask on a new thread with the folder
 * path. refresh turns the full albumList into the adapter's rows, and the reset and delete paths
 * call it again. Tapping a photo opens a full-screen viewer over the rows now shown.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.util.ShareUtil;
import app.video.SpaceItemDecoration;
import app.video.VideoAdapter;

import com.core.glideimageloader.GlideImageLoader;
import com.serenegiant.usb.UVCKit;
import com.xiaoguang.widget.style.index.NumberIndexIndicator;
import com.xiaoguang.widget.style.progress.ProgressBarIndicator;
import com.xiaoguang.widget.viewer.PhotoViewer;
import com.xiaoguang.widget.viewer.TransferConfig;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.R;
import com.fenlerix.ruilishi.databinding.FragmentAlbumPicBinding;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 照片列表（按「月日」分组显示），可按年 / 月 / 日 / 时段筛选。
 * 筛选值：filterYear=年，filterMonth=月，filterDay=日（-1 表示不限），
 * filterPeriod=时段（0=全部 1=上午 2=下午 3=晚上）。
 */
public class AlbumFragment extends BaseFragment<FragmentAlbumPicBinding> {

    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    /** 未筛选的全部照片，refresh 由它得出显示的行 */
    public ArrayList<AlbumBean> albumList = new ArrayList<>();

    /**
     * Year, month (1 to 12) and day of month to keep; any negative value drops that test in
     * matchesFilter.
     */
    public int filterYear = -1;
    public int filterMonth = -1;
    public int filterDay = -1;
    /**
     * Also used directly as the position of the part-of-day picker in the dialog.
     */
    public int filterPeriod = 0;

    /**
     * Made in onViewCreated and destroyed in onDestroyView.
     */
    private PhotoViewer photoViewer;
    /**
     * Rebuilt on every openPhoto call from the rows shown at that moment.
     */
    protected TransferConfig config;

    /** 照片的时间显示，与视频列表同一格式（如「3月5日 09:07」） */
    public static String buildDisplayName(long time, String name) {
        return VideoListFragment.formatVideoTime(time, name);
    }

    /**
     * 由 albumList 筛选、按时间倒序排好，再在每个「月日」组前加标题；空结果显示暂无数据。
     */
    public final void refresh() {
        // Filters into a copy, so albumList keeps every photo and a looser filter later needs no
        // reload.
        ArrayList<AlbumBean> filtered = new ArrayList<>();
        for (AlbumBean bean : albumList) {
            if (matchesFilter(bean)) {
                filtered.add(bean);
            }
        }
        // Newest first. The grouping below starts a new group whenever the label changes, so
        // photos of one day must be next to each other.
        Collections.sort(filtered, new DateComparator());

        ArrayList<Object> items = new ArrayList<>();
        String lastDate = null;
        ArrayList<AlbumBean> group = new ArrayList<>();
        // A group is flushed only when the next label differs, so its header can carry the final
        // count. Example: photos at 3月5日 10:00, 3月5日 08:00 and 3月4日 give Header(3月5日, 2), two
        // photos, Header(3月4日, 1), one photo.
        for (AlbumBean bean : filtered) {
            // Calendar.getInstance uses the default time zone, so labels and filters follow local
            // time.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(bean.getTime());
            String dtStr = (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日";
            if (!dtStr.equals(lastDate)) {
                if (lastDate != null) {
                    items.add(new VideoAdapter.Header(lastDate, group.size()));
                    items.addAll(group);
                }
                group = new ArrayList<>();
                lastDate = dtStr;
            }
            group.add(bean);
        }
        // Flushes the last group, which the loop never reaches. lastDate stays null only when
        // nothing passed the filter.
        if (lastDate != null) {
            items.add(new VideoAdapter.Header(lastDate, group.size()));
            items.addAll(group);
        }
        // All rows are replaced at once, so a full notifyDataSetChanged is used rather than
        // item-level updates.
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
        // Empty covers both an empty folder and a filter that matches nothing.
        binding.tvNoData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 照片时间是否匹配当前的年 / 月 / 日 / 时段筛选 */
    private boolean matchesFilter(AlbumBean bean) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(bean.getTime());
        // Each test applies only when its filter is 0 or more. Calendar.MONTH is 0-based, hence
        // the +1 before comparing with filterMonth's 1 to 12.
        if (filterYear >= 0 && cal.get(Calendar.YEAR) != filterYear) return false;
        if (filterMonth >= 0 && cal.get(Calendar.MONTH) + 1 != filterMonth) return false;
        if (filterDay >= 0 && cal.get(Calendar.DAY_OF_MONTH) != filterDay) return false;
        if (filterPeriod != 0) {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int period;
            // Hours 5 to 11 are 1, hours 12 to 17 are 2, and hours 18 to 23 together with 0 to 4
            // are 3, so a photo at 03:30 counts as evening.
            if (hour >= 5 && hour < 12) period = 1;       // 上午
            else if (hour >= 12 && hour < 18) period = 2; // 下午
            else period = 3;                              // 晚上
            if (filterPeriod != period) return false;
        }
        return true;
    }

    /**
     * 筛选对话框：年、月、日、时段四个选择器，第 0 项为不限；确定写入筛选，重置恢复全部。
     */
    public final void showFilterDialog() {
        // Year choices come only from the loaded photos, listed after 不限 in descending order. With
        // an empty albumList the list is just 不限.
        ArrayList<String> years = new ArrayList<>();
        years.add("不限");
        ArrayList<String> found = new ArrayList<>();
        for (AlbumBean bean : albumList) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(bean.getTime());
            String year = String.valueOf(cal.get(Calendar.YEAR));
            if (!found.contains(year)) found.add(year);
        }
        Collections.sort(found, Collections.reverseOrder());
        years.addAll(found);

        String[] months = new String[13];
        months[0] = "不限";
        for (int i = 1; i <= 12; i++) months[i] = i + "月";
        String[] days = new String[32];
        days[0] = "不限";
        for (int i = 1; i <= 31; i++) days[i] = i + "日";

        // Each picker index stands for a value. The year is looked up in years, and -1 is not
        // found there, so the index becomes 0, 不限. Month and day indexes equal the number itself,
        // since months[5] is 5月 and days[31] is 31日.
        NumberPicker yearPicker = picker(years.toArray(new String[0]), Math.max(0, years.indexOf(String.valueOf(filterYear))));
        NumberPicker monthPicker = picker(months, Math.max(0, filterMonth));
        NumberPicker dayPicker = picker(days, Math.max(0, filterDay));
        // filterPeriod is the index as it stands, matching the label order 全部, 上午, 下午, 晚上.
        NumberPicker periodPicker = picker(new String[]{"全部", "上午", "下午", "晚上"}, filterPeriod);

        LinearLayout row = new LinearLayout(requireActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.addView(yearPicker);
        row.addView(monthPicker);
        row.addView(dayPicker);
        row.addView(periodPicker);

        // Confirm hands the four pickers and the years list to PickerConfirmClickListener. Cancel
        // has no listener and only closes the dialog.
        new AlertDialog.Builder(requireActivity())
                .setTitle("按日期筛选")
                .setView(row)
                .setPositiveButton("确定", new PickerConfirmClickListener(this, yearPicker, years, monthPicker, dayPicker, periodPicker))
                .setNeutralButton("重置", new ResetFilterClickListener(this))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Builds a non-wrapping picker whose index runs from 0 to labels.length - 1 and that shows the
     * labels in place of numbers. The range is set before the labels so their count matches it.
     */
    private NumberPicker picker(String[] labels, int value) {
        NumberPicker picker = new NumberPicker(requireActivity());
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(value);
        return picker;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = binding.recyclerView;
        photoViewer = PhotoViewer.getDefault(requireActivity());
        adapter = new VideoAdapter();
        // 2 列网格：分组标题单独占满一行
        GridLayoutManager glm = new GridLayoutManager(requireActivity(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows (type 0) take both columns; photos take one each.
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(glm);
        // 4 dp converted to pixels. At a density of 3.0 that is 12 px, which SpaceItemDecoration
        // splits into 6 on each side.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) (4 * getResources().getDisplayMetrics().density)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Handlers the adapter calls from each photo row and its buttons.
        adapter.listener = new VideoAdapter.OnItemActionListener() {
            @Override public void onOpen(AlbumBean bean) {
                openPhoto(bean);
            }
            @Override public void onShare(AlbumBean bean) {
                ShareUtil.shareFile(requireActivity(), new File(bean.getPath()));
            }
            @Override public void onDelete(final AlbumBean bean) {
                // Reuses the rename layout as a confirm dialog by hiding its text field and
                // changing its texts.
                View v = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                v.findViewById(R.id.et_rename).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_rename_title)).setText("删除照片");
                ((TextView) v.findViewById(R.id.tv_rename_sub)).setText("删除后无法恢复，确定删除吗？");
                ((TextView) v.findViewById(R.id.tv_rename_ok)).setText("删除");
                final AlertDialog d = new AlertDialog.Builder(requireActivity()).setView(v).create();
                // A transparent window background, so only the layout's own shape shows.
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                v.findViewById(R.id.tv_rename_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = new File(bean.getPath());
                        // isFile comes first, so a missing path or a folder is reported as a
                        // failure. The photo leaves albumList only after delete has returned true.
                        if (file.isFile() && file.delete()) {
                            albumList.remove(bean);
                            refresh();
                            Toasty.normal(requireActivity(), "删除成功").show();
                        } else {
                            Toast.makeText(requireActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        d.dismiss();
                    }
                });
                v.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissDialogClickListener(d));
                d.show();
            }
            @Override public void onRename(AlbumBean bean) {
                View v = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                ((TextView) v.findViewById(R.id.tv_rename_sub)).setText("给照片取个名字（默认按拍摄时间显示）");
                EditText et = v.findViewById(R.id.et_rename);
                String curName = bean.getName();
                // Names stored as 名字&时间名 prefill the field with the part before &, with the cursor
                // at its end. Other names leave the field empty.
                if (curName != null && curName.contains("&")) {
                    et.setText(curName.substring(0, curName.indexOf("&")));
                    et.setSelection(et.getText().length());
                }
                AlertDialog d = new AlertDialog.Builder(requireActivity()).setView(v).create();
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                v.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissDialogClickListener(d));
                // RenameAlbumClickListener gets the field, the photo and the dialog to finish the
                // rename.
                v.findViewById(R.id.tv_rename_ok).setOnClickListener(new RenameAlbumClickListener(AlbumFragment.this, et, bean, d));
                d.show();
            }
        };
        String path;
        // 与拍照保存位置一致：Android 10 起为公共 Pictures 目录，之前为应用外部目录下的 pic
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            path = UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "pic";
        }
        // The folder scan runs off the main thread; AlbumLoadTask gets this fragment and the path
        // chosen above.
        new Thread(new AlbumLoadTask(this, path)).start();
    }

    /** 在大图浏览器中打开照片，可左右切换当前显示的全部照片 */
    private void openPhoto(AlbumBean bean) {
        // Paths follow the rows now shown, filtered and sorted, with headers skipped, so the
        // viewer pages through exactly what the grid shows.
        ArrayList<String> paths = new ArrayList<>();
        for (Object item : adapter.items) {
            if (item instanceof AlbumBean) {
                paths.add(((AlbumBean) item).getPath());
            }
        }
        // bindRecyclerView ties the viewer to the grid's iv_thum views, which the adapter fills
        // through Glide.
        config = TransferConfig.build()
                .setSourceUrlList(paths)
                .setMissPlaceHolder(R.mipmap.ic_empty_photo)
                .setErrorPlaceHolder(R.mipmap.ic_empty_photo)
                .setProgressIndicator(new ProgressBarIndicator())
                .setIndexIndicator(new NumberIndexIndicator())
                .setImageLoader(GlideImageLoader.with(getActivity()))
                .enableJustLoadHitPage(false)
                .enableDragPause(true)
                .bindRecyclerView(recyclerView, R.id.iv_thum);
        // indexOf returns the first match, so the tapped photo opens at its place among the shown
        // paths.
        config.setNowThumbnailIndex(paths.indexOf(bean.getPath()));
        photoViewer.apply(config).show();
    }

    @Override
    public final androidx.viewbinding.ViewBinding inflateBinding() {
        // Inflated without a parent; BaseFragment returns its root from onCreateView.
        return FragmentAlbumPicBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // photoViewer is only set in onViewCreated, so each view's viewer is destroyed together
        // with that view.
        photoViewer.destroy();
    }
}

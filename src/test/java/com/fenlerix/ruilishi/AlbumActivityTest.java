/*
 * Tests the album screen from end to end under Robolectric. Each test writes small files into the
 * shared Pictures and Movies folders, using camera-style names and chosen modification times. It
 * then opens the album the way a user does, through the camera screen's thumbnail, and pumps the
 * main looper until both the photo list and the video list have loaded. Helpers turn the adapters'
 * flat item lists (day headers mixed with file entries) into strings, force a RecyclerView layout
 * tall enough for every row to get a view holder, and drive the rename, delete, share and filter
 * dialogs. The preference store, the UsbCameraManager singleton and the storage folders are shared
 * by the whole process, so open() resets what the launch depends on.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.camera.UsbCameraManager;
import app.video.VideoAdapter;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import xyz.doikki.videoplayer.player.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The album, opened as the app opens it, on files written with the camera's names. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Short aliases for the two public folders the tests fill: photos go to Pictures and videos to
     * Movies.
     */
    static final String PICS = Environment.DIRECTORY_PICTURES, MOVIES = Environment.DIRECTORY_MOVIES;

    /**
     * Creates the folder if needed, writes three bytes and sets the last-modified time to hour h
     * of the given day, so the album's grouping and order depend on chosen times rather than on
     * the clock. m is 1-based. Minutes and seconds are zeroed, but the milliseconds of
     * Calendar.getInstance() are kept.
     */
    public static File write(String dir, String name, int y, int m, int d, int h) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        // mkdirs returns false when the folder already exists; the result is ignored, so several
        // writes into one folder work.
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        Calendar c = Calendar.getInstance();
        // Calendar counts months from 0, hence m - 1; set does not touch the millisecond field.
        c.set(y, m - 1, d, h, 0, 0);
        f.setLastModified(c.getTimeInMillis());
        return f;
    }

    /**
     * Runs every task queued on the paused main looper without moving its clock; clicks whose
     * effects are posted need this before anything is checked.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the album from the camera screen's thumbnail and waits for both lists' loads. */
    public static AlbumActivity open() throws Exception {
        // Utils.init binds utilcode to this test's application, so the SPUtils write below reaches
        // the preferences the app reads.
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // With "private" set to true the consent dialog is skipped, and the launch goes straight
        // to the camera screen.
        SPUtils.getInstance().put("private", true);
        // Dropping the singleton keeps a manager from an earlier test, tied to an activity that no
        // longer exists, out of this launch.
        UsbCameraManager.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        // Robolectric records started activities instead of running them, so the album intent is
        // taken from the shadow and built by hand with whatever extras MainActivity put on it.
        main.findViewById(R.id.filter_image).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        AlbumActivity act = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        // The lists load off the main thread, so real 10 ms sleeps alternate with looper idles
        // until both lists count as loaded. After 300 rounds, about three seconds, it returns
        // anyway and leaves the assertions to fail.
        for (int i = 0; i < 300 && !(loaded(act.albumFragment.adapter, act.albumFragment.binding.tvNoData)
                && loaded(act.videoListFragment.adapter, act.videoListFragment.binding.tvNoData)); i++) {
            Thread.sleep(10);
            idle();
        }
        return act;
    }

    /**
     * A list counts as loaded once it has any item or shows its no-data text, so empty folders
     * also end the wait in open().
     */
    static boolean loaded(VideoAdapter adapter, TextView noData) {
        return !adapter.items.isEmpty() || noData.getVisibility() == View.VISIBLE;
    }

    /**
     * A header becomes "date/count" and a file becomes AlbumBean.getName(), which the expected
     * lists show without an extension. An item of any other type would throw ClassCastException.
     */
    public static List<String> rows(VideoAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter.items) {
            out.add(o instanceof VideoAdapter.Header ? ((VideoAdapter.Header) o).date + "/" + ((VideoAdapter.Header) o).count
                    : ((AlbumBean) o).getName());
        }
        return out;
    }

    /** The row of the named file, laid out tall enough to hold every row. */
    static View row(RecyclerView rv, String name) {
        // Walks adapter positions rather than child views, so the index found fits
        // findViewHolderForAdapterPosition; the instanceof check skips headers.
        List<Object> items = ((VideoAdapter) rv.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AlbumBean && ((AlbumBean) items.get(i)).getName().equals(name)) {
                return cell(rv, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row at the position, laid out tall enough to hold every row. */
    static View cell(RecyclerView rv, int position) {
        // A RecyclerView built in a test is never laid out on its own. Measuring exactly 720 by
        // 8000 pixels and laying out binds a holder for every row that fits. A row below 8000
        // pixels would have no holder, and itemView would throw NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the title shown on the row, which can differ from the name used to find it: a renamed
     * file shows the typed part and an unrenamed one a date and time.
     */
    static String label(RecyclerView rv, String name) {
        return ((TextView) row(rv, name).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Taps rename on the row, types the name and confirms. */
    static void rename(RecyclerView rv, String row, String name) {
        // The rename dialog is the latest AlertDialog, with a custom view holding et_rename and
        // tv_rename_ok. The closing idle lets the posted list reload run before the caller reads
        // rows.
        row(rv, row).findViewById(R.id.tv_rename).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_rename)).setText(name);
        d.findViewById(R.id.tv_rename_ok).performClick();
        idle();
    }

    @Test
    public void listsGroupedByDayNewestFirst() throws Exception {
        write(PICS, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        write(PICS, "pic_20260301_150000.jpg", 2026, 3, 1, 15);
        write(PICS, "trip&pic_20260302_100000.jpg", 2026, 3, 2, 10);
        write(MOVIES, "vedio_20260301_080000.mp4", 2026, 3, 1, 8);
        write(MOVIES, "vedio_20260305_080000.mp4", 2026, 3, 5, 8);
        AlbumActivity act = open();
        // The second day's header comes first with count 1, then the first day's header with count
        // 2, its 15:00 photo ahead of its 09:00 photo. The file with a "trip&" prefix still sits
        // under its own day.
        assertEquals("[3月2日/1, trip&pic_20260302_100000, 3月1日/2, pic_20260301_150000, pic_20260301_090000]",
                rows(act.albumFragment.adapter).toString());
        assertEquals("[3月5日/1, vedio_20260305_080000, 3月1日/1, vedio_20260301_080000]",
                rows(act.videoListFragment.adapter).toString());
        // A renamed file shows only the text before "&", while an unrenamed one shows a month, day
        // and hour label built from its time.
        assertEquals("trip", label(act.albumFragment.recyclerView, "trip&pic_20260302_100000"));
        assertEquals("3月1日 15:00", label(act.albumFragment.recyclerView, "pic_20260301_150000"));
        assertEquals(View.GONE, act.albumFragment.binding.tvNoData.getVisibility());
        assertEquals(View.GONE, act.videoListFragment.binding.tvNoData.getVisibility());
    }

    @Test
    public void emptyFoldersShowNoData() throws Exception {
        AlbumActivity act = open();
        assertEquals(View.VISIBLE, act.albumFragment.binding.tvNoData.getVisibility());
        assertEquals(View.VISIBLE, act.videoListFragment.binding.tvNoData.getVisibility());
    }

    @Test
    public void photoOpensInTheViewerAndVideoInThePlayer() throws Exception {
        write(PICS, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        write(PICS, "pic_20260302_090000.jpg", 2026, 3, 2, 9);
        File video = write(MOVIES, "vedio_20260301_080000.mp4", 2026, 3, 1, 8);
        AlbumActivity act = open();
        row(act.albumFragment.recyclerView, "pic_20260301_090000").performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The dialog's content view holds one container whose first child is the pager; this walk
        // follows that layout.
        ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) page.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Newest first, the tapped older photo is page 1 of the two.
        assertEquals(1, pager.getCurrentItem());
        viewer.dismiss();

        act.findViewById(R.id.tv_tab_video).performClick();
        row(act.videoListFragment.recyclerView, "vedio_20260301_080000").performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(VedioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), started.getStringExtra("path"));

        // ShadowMediaPlayer must know a data source before a player uses it. MediaInfo(5000, 0)
        // gives a five-second clip that prepares with no delay, so after setup and one idle the
        // view has reached STATE_PLAYING.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VedioActivity player = Robolectric.buildActivity(VedioActivity.class, started).setup().get();
        idle();
        VideoView view = player.findViewById(R.id.player);
        assertEquals(VideoView.STATE_PLAYING, view.getCurrentPlayState());
        // The top bar's back item finishes the player activity.
        player.findViewById(R.id.topBar).findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void renameKeepsTheTimeNameAndEmptyRestoresIt() throws Exception {
        File pic = write(PICS, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        write(MOVIES, "vedio_20260301_080000.mp4", 2026, 3, 1, 8);
        AlbumActivity act = open();
        RecyclerView photos = act.albumFragment.recyclerView;

        rename(photos, "pic_20260301_090000", "trip");
        // Rename moves the file on disk, so the old path no longer exists.
        assertFalse(pic.exists());
        assertTrue(new File(pic.getParent(), "trip&pic_20260301_090000.jpg").exists());
        assertEquals("trip", label(photos, "trip&pic_20260301_090000"));

        // The row is now found by its new name, which shows the list was reloaded after the first
        // rename.
        rename(photos, "trip&pic_20260301_090000", "");
        assertTrue(pic.exists());
        assertEquals("3月1日 09:00", label(photos, "pic_20260301_090000"));

        rename(photos, "pic_20260301_090000", "");
        // The toast checked here is the one shown when the name is already the default; the file
        // stays where it is.
        assertEquals("已是默认显示", ShadowToast.getTextOfLatestToast());
        assertTrue(pic.exists());

        // Videos in Movies follow the same rename rule.
        rename(act.videoListFragment.recyclerView, "vedio_20260301_080000", "trip");
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(MOVIES), "trip&vedio_20260301_080000.mp4").exists());
        assertEquals("trip", label(act.videoListFragment.recyclerView, "trip&vedio_20260301_080000"));
    }

    @Test
    public void deleteRemovesFileAndRowAndShareSendsTheFile() throws Exception {
        File pic = write(PICS, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        write(PICS, "pic_20260302_090000.jpg", 2026, 3, 2, 9);
        File video = write(MOVIES, "vedio_20260301_080000.mp4", 2026, 3, 1, 8);
        AlbumActivity act = open();

        row(act.albumFragment.recyclerView, "pic_20260301_090000").findViewById(R.id.tv_delete).performClick();
        // No idle follows, and the checks pass straight away, so the deletion and the list update
        // both run inside the click.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_rename_ok).performClick();
        assertFalse(pic.exists());
        // The deleted photo was the only one of its day, so its header went with it and one header
        // and one file remain.
        assertEquals("[3月2日/1, pic_20260302_090000]", rows(act.albumFragment.adapter).toString());

        row(act.videoListFragment.recyclerView, "vedio_20260301_080000").findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_rename_ok).performClick();
        assertFalse(video.exists());
        // Deleting the only video empties the list, and the no-data view shows.
        assertEquals(View.VISIBLE, act.videoListFragment.binding.tvNoData.getVisibility());

        row(act.albumFragment.recyclerView, "pic_20260302_090000").findViewById(R.id.tv_share).performClick();
        // The started activity is the chooser; the actual send intent is in its EXTRA_INTENT.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenlerix.ruilishi.fileprovider", uri.getAuthority());
        // Only the end of the path is checked; the part before it depends on how the provider maps
        // its folders.
        assertTrue(uri.getPath().endsWith("/pic_20260302_090000.jpg"));
    }

    @Test
    public void olderPhotoGridKeepsItsViewerInStepWithRenameAndDelete() throws Exception {
        write(PICS, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        write(PICS, "pic_20260302_090000.jpg", 2026, 3, 2, 9);
        AlbumActivity act = open();
        AlbumPicFragment grid = new AlbumPicFragment();
        // commitNow attaches the fragment at once, so its binding and RecyclerView exist before
        // the next line.
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        RecyclerView rv = grid.getBinding().recyclerView;

        // Which photo sits in cell 0 depends on this grid's own order, so the name check below
        // accepts either photo.
        cell(rv, 0).performLongClick();
        confirm(grid.circleDialog, "trip");
        // dataList is read by reflection because the test has no accessor for it.
        List<String> viewed = ReflectionHelpers.getField(grid, "dataList");
        assertTrue(new File(viewed.get(0)).getName().matches("trip&pic_2026030[12]_090000\\.jpg"));
        assertTrue(new File(viewed.get(0)).exists());

        // After the delete one photo is left. The viewer opened from cell 0 has one page, which
        // shows the deleted path left dataList.
        cell(rv, 0).findViewById(R.id.iv_delete).performClick();
        confirm(grid.circleDialog, null);
        cell(rv, 0).performClick();
        ViewGroup page = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, ((ViewPager) page.getChildAt(0)).getAdapter().getCount());
    }

    /** Types the text, if any, into the circle dialog and taps its last button, the positive one. */
    static void confirm(DialogFragment dialog, String text) {
        // The first idle lets the DialogFragment create its view. Only direct EditText children of
        // the root get the text, and a null text (used for delete) types nothing. The root's last
        // child is taken as the button row.
        idle();
        ViewGroup root = (ViewGroup) dialog.getView();
        if (text != null) for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) ((EditText) root.getChildAt(i)).setText(text);
        }
        ViewGroup buttons = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        idle();
    }

    @Test
    public void filterKeepsTheChosenDayOrPartOfDayAndResetShowsAll() throws Exception {
        write(PICS, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        write(PICS, "pic_20260301_150000.jpg", 2026, 3, 1, 15);
        write(PICS, "pic_20260302_100000.jpg", 2026, 3, 2, 10);
        write(PICS, "pic_20250301_200000.jpg", 2025, 3, 1, 20);
        AlbumActivity act = open();

        filter(act, 1, 2026, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[3月1日/2, pic_20260301_150000, pic_20260301_090000]", rows(act.albumFragment.adapter).toString());

        filter(act, 0, 0, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[3月1日/1, pic_20260301_150000]", rows(act.albumFragment.adapter).toString());

        filter(act, 0, 0, 0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button resets the filter. Headers show only month and day, so the photos a
        // year apart share one: two headers plus four files make six items.
        assertEquals(6, act.albumFragment.adapter.items.size());
    }

    /** Opens the filter dialog and sets day, year (0 = any) and part of day on its pickers. */
    static AlertDialog filter(AlbumActivity act, int day, int year, int period) {
        // Picker children are taken by position: 0 is the year, 2 the day and 3 the part of day.
        // Child 1 is left as it is.
        act.findViewById(R.id.tv_filter).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LinearLayout pickers = (LinearLayout) shadowOf(d).getView();
        NumberPicker years = (NumberPicker) pickers.getChildAt(0);
        // The year is matched by its displayed text, and index 0 stands for any year.
        years.setValue(year == 0 ? 0 : java.util.Arrays.asList(years.getDisplayedValues()).indexOf(String.valueOf(year)));
        ((NumberPicker) pickers.getChildAt(2)).setValue(day);
        ((NumberPicker) pickers.getChildAt(3)).setValue(period);
        return d;
    }
}

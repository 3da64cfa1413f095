package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.video.VideoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    static File write(String dir, String name, int y, int m, int d, int h) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d, h, 0, 0);
        f.setLastModified(c.getTimeInMillis());
        return f;
    }

    static AlbumActivity open() throws Exception {
        AlbumActivity act = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        for (int i = 0; i < 200 && (act.albumFragment.binding.tvNoData.getVisibility() == View.GONE && act.albumFragment.adapter.items.isEmpty()
                || act.videoListFragment.binding.tvNoData.getVisibility() == View.GONE && act.videoListFragment.adapter.items.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return act;
    }

    static List<String> rows(VideoAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter.items) {
            out.add(o instanceof VideoAdapter.Header ? ((VideoAdapter.Header) o).date + "/" + ((VideoAdapter.Header) o).count
                    : ((AlbumBean) o).getName());
        }
        return out;
    }

    @Test
    public void listsGroupedByDayNewestFirst() throws Exception {
        write(Environment.DIRECTORY_PICTURES, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        write(Environment.DIRECTORY_PICTURES, "pic_20260301_150000.jpg", 2026, 3, 1, 15);
        write(Environment.DIRECTORY_PICTURES, "trip&pic_20260302_100000.jpg", 2026, 3, 2, 10);
        write(Environment.DIRECTORY_MOVIES, "vedio_20260301_080000.mp4", 2026, 3, 1, 8);
        write(Environment.DIRECTORY_MOVIES, "vedio_20260305_080000.mp4", 2026, 3, 5, 8);
        AlbumActivity act = open();
        assertEquals("[3月2日/1, trip&pic_20260302_100000, 3月1日/2, pic_20260301_150000, pic_20260301_090000]",
                rows(act.albumFragment.adapter).toString());
        assertEquals("[3月5日/1, vedio_20260305_080000, 3月1日/1, vedio_20260301_080000]",
                rows(act.videoListFragment.adapter).toString());
        assertEquals(View.GONE, act.albumFragment.binding.tvNoData.getVisibility());
    }
}

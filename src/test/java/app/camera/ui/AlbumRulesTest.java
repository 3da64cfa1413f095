/*
 * Robolectric tests that run real album code on the JVM. The first drives AlbumLoadTask twice on
 * one folder, checks which files the media scanner was given and how the grid rows come out, and
 * checks that the pass does not repeat once its flag is set. The second feeds formatVideoTime
 * times and names that exercise each fallback. AlbumActivityTest supplies the opened activity, the
 * file writer and the row dump.
 */
package app.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.AlbumActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;
import java.util.Calendar;

/** The rules the album rests on: the one-time orphan pass and the video time text's fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    @Test
    public void orphanPassRewritesPlainPhotosOnceAndKeepsTheirTimes() throws Exception {
        AlbumActivity act = AlbumActivityTest.open();
        String pics = Environment.DIRECTORY_PICTURES;
        // The plain photo holds 3 bytes, which the length check below expects to be unchanged.
        File plain = AlbumActivityTest.write(pics, "pic_20260301_090000.jpg", 2026, 3, 1, 9);
        File renamed = AlbumActivityTest.write(pics, "trip&pic_20260302_090000.jpg", 2026, 3, 2, 9);
        long time = plain.lastModified();
        // Clears the done flag so the orphan pass runs on the next load.
        SPUtils.getInstance().put("orphan_revive_done", false);

        // run() is called directly, so the load happens on the test thread and its results can be
        // checked right after.
        new AlbumLoadTask(act.albumFragment, plain.getParent()).run();
        // Only the plain photo is handed to the media scanner; the renamed one is left out.
        assertEquals(Collections.singleton(plain.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        // The pass must keep the file's modified time and size, and leave no ".tmp" file behind.
        assertEquals(time, plain.lastModified());
        assertEquals(3, plain.length());
        assertFalse(new File(plain.getPath() + ".tmp").exists());
        assertTrue(SPUtils.getInstance().getBoolean("orphan_revive_done"));
        // Rows are grouped by day with the newer day first, and each day header carries its photo
        // count.
        assertEquals("[3月2日/1, trip&pic_20260302_090000, 3月1日/1, pic_20260301_090000]",
                AlbumActivityTest.rows(act.albumFragment.adapter).toString());

        // A new plain photo added after the flag is set.
        AlbumActivityTest.write(pics, "pic_20260303_090000.jpg", 2026, 3, 3, 9);
        new AlbumLoadTask(act.albumFragment, plain.getParent()).run();
        // Still one scanned path, so the second load does not run the pass again.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        assertTrue(renamed.exists());
    }

    @Test
    public void videoTimeFallsBackToTheNameThenToUnnamed() {
        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, so 2 is the third month, matching the "3月" expected
        // below. The 30 seconds do not appear in the text.
        c.set(2026, 2, 5, 9, 7, 30);
        // A positive time is formatted directly, and the name is ignored.
        assertEquals("3月5日 09:07", VideoListFragment.formatVideoTime(c.getTimeInMillis(), "clip"));
        // A zero time falls back to the time encoded in the name after "&", giving the same text.
        assertEquals("3月5日 09:07", VideoListFragment.formatVideoTime(0, "trip&vedio_20260305_090730"));
        // A negative time with a name that holds no time gives the name itself.
        assertEquals("clip", VideoListFragment.formatVideoTime(-1, "clip"));
        // A zero time with a null name gives "未命名".
        assertEquals("未命名", VideoListFragment.formatVideoTime(0, null));
    }
}

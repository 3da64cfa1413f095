/*
 * Runs PathUtil against real files: listing a folder by name prefix, finding the newest file
 * across the app's pic and vedio folders, and giving null for a folder that does not exist.
 * Listing uses a per-test TemporaryFolder. getLastPath takes no folder, so it is checked against
 * files placed under the app's external files dir.
 */
package com.fenlerix.ruilishi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.Utils;
import com.fenlerix.ruilishi.AlbumBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(String name, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void listsPhotosAndNonEmptyVideosByPrefix() throws IOException {
        // The folder holds a photo, a 10-byte video, an empty video and a file of neither kind.
        // Each list keeps one entry, the empty video is dropped, and names come back without their
        // extension.
        write("pic_20261215_101010.jpg", 10);
        write("vedio_20261215_101011.mp4", 10);
        write("vedio_20261215_101012.mp4", 0);
        write("notes.txt", 10);

        ArrayList<AlbumBean> photos = PathUtil.getAllFiles(folder.getRoot().getPath());
        ArrayList<AlbumBean> videos = PathUtil.getAllVedioFiles(folder.getRoot().getPath());

        assertEquals(1, photos.size());
        assertEquals("pic_20261215_101010", photos.get(0).getName());
        assertEquals(1, videos.size());
        assertEquals("vedio_20261215_101011", videos.get(0).getName());
    }

    @Test
    public void lastPathFindsTheNewestOfPhotosAndVideos() throws IOException {
        Utils.init(RuntimeEnvironment.getApplication());
        File app = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File pic = new File(app, "pic/pic_20261215_101010.jpg"), video = new File(app, "vedio/vedio_20261215_101011.mp4");
        for (File f : new File[]{pic, video}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[10]);
            }
        }
        // Fixed times of 1,000 s and 2,000 s after the epoch make the video newer whatever the
        // write order, so its absolute path is expected.
        pic.setLastModified(1_000_000L);
        video.setLastModified(2_000_000L);
        assertEquals(video.getAbsolutePath(), PathUtil.getLastPath());
    }

    @Test
    public void missingFolderGivesNull() {
        String missing = new File(folder.getRoot(), "missing").getPath();
        // A missing folder, or an empty path, gives null rather than an empty list.
        assertNull(PathUtil.getAllFiles(missing));
        assertNull(PathUtil.getAllVedioFiles(missing));
        assertNull(PathUtil.getAllVedioFiles(""));
    }
}

package com.fenlerix.ruilishi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlerix.ruilishi.AlbumBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void missingFolderGivesNull() {
        String missing = new File(folder.getRoot(), "missing").getPath();
        assertNull(PathUtil.getAllFiles(missing));
        assertNull(PathUtil.getAllVedioFiles(missing));
        assertNull(PathUtil.getAllVedioFiles(""));
    }
}

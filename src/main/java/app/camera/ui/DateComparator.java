/*
 * Orders media newest first by time. Long.compare avoids the overflow a subtraction of two times
 * could give.
 */
package app.camera.ui;

import com.fenlerix.ruilishi.AlbumBean;

import java.util.Comparator;

/**
 * 按时间倒序：最新的排在前面。
 */
public final class DateComparator implements Comparator<AlbumBean> {
    @Override
    public final int compare(AlbumBean a, AlbumBean b) {
        return Long.compare(b.getTime(), a.getTime());
    }
}

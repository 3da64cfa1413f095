/*
 * A mutable holder with no checks of its own. AlbumRepository fills name, path and time from the
 * file, while displayName stays null until something else sets it.
 */
package com.fenlerix.ruilishi;

/**
 * One photo or video of the album: its name (the file name without the extension), full path,
 * last-modified time in millis and the time text the album shows for it.
 */
public class AlbumBean {
    private String name;
    private String path;
    /**
     * Filled from File.lastModified, which gives 0 when the file cannot be read.
     */
    private long time;
    private String displayName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}

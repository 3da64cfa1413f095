/*
 * Builds time-stamped file paths for pictures, videos and PDF reports, and lists saved media back
 * as AlbumBean entries. From Android Q on, the path builders point at the shared Pictures, Movies
 * and Downloads directories. Below Q, they point at pic, vedio and pdf folders inside the app's
 * external files directory. The listing methods filter files in a folder by name prefix and return
 * null when that folder is missing or cannot be listed. getLastPath combines the picture and video
 * listings of the app's own folders to find the newest entry.
 */
package com.fenlerix.ruilishi.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PathUtil {
    private static final String TAG = PathUtil.class.getSimpleName();
    /**
     * Only builds the path; neither the file nor its directory is created here.
     */
    public static String picPath(){
        // Dividing by 1000 and appending "000" drops the milliseconds, so 12345 ms becomes 12000.
        // Two calls in the same second therefore give the same name. The name has the form
        // pic_yyyyMMdd_HHmmss.jpg in the default time zone.
        long timeMillis = System.currentTimeMillis();
        @SuppressLint("DefaultLocale")
        String fileName = String.format("pic_%s.jpg",new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(
                Long.parseLong(String.valueOf(timeMillis/1000) + "000")
        )));
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + File.separator + fileName);
        } else {
            file = new File(UVCKit.getAppContext().getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "pic/" + fileName);
        }
        return file.getPath();
    }
    @SuppressLint("SimpleDateFormat")
    public static String vedioPath(){
        long timeMillis = System.currentTimeMillis();
        String fileName = String.format("vedio_%s",new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(
                Long.parseLong(String.valueOf(timeMillis/1000) + "000")
        )));
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                    + File.separator + fileName);
        } else {
            file = new File(UVCKit.getAppContext().getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "vedio/" + fileName);
        }
        return file.getPath();
    }
    /**
     * Returns the directory, not a file, creating it first if needed. The result of mkdirs is not
     * checked, so the returned folder can still be absent if creation fails.
     */
    public static File pdfPath(){
        String dirPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dirPath = (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator)).getPath();
        } else {
            dirPath = UVCKit.getAppContext().getExternalFilesDir(null)+File.separator+"pdf";
        }
        File folder = new File(dirPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
    /**
     * Returns files directly in parentPath whose name, minus its last four characters, starts with
     * pic_. The extension itself is not checked, and the list is in listFiles order, unsorted. A
     * missing or unlistable folder gives null; a folder with no match gives an empty list.
     */
    public static ArrayList<AlbumBean> getAllFiles(String parentPath){
        File dir = new File(parentPath);
        if (!dir.exists()){
            return null;//说明不存在文件
        }
        File[] files = dir.listFiles();
        if (files==null){
            return null;
        }
        ArrayList<AlbumBean> imgs = new ArrayList<AlbumBean>();
        for (File file: files){
            if (file.isFile()){
                String name = file.getName();
                String path = file.getAbsolutePath();
                long lastModified = file.lastModified();
                // Treats the last four characters as the extension, so "pic_a.jpg" is stored with
                // the name "pic_a". A shorter name gives an empty prefix and is skipped.
                int extensionStart=Math.max(name.length()-4, 0);
                String prefixName=file.getName().substring(0,extensionStart);
                try {
                    if (prefixName.startsWith("pic_")){
                        AlbumBean albumBean = new AlbumBean();
                        albumBean.setPath(path);
                        albumBean.setName(prefixName);
                        albumBean.setTime(lastModified);
                        imgs.add(albumBean);
                    }
                }catch (Exception e){
                }

            }else if (file.isDirectory()){
                getAllFiles(file.getAbsolutePath());
            }
        }
        return imgs;
    }
    /**
     * Unlike the other listers, it also returns null for a null or empty path, before touching the
     * file system.
     */
    public static ArrayList<AlbumBean> getAllVedioFiles(String parentPath){
        if (TextUtils.isEmpty(parentPath)){
            return null;
        }
        File dir = new File(parentPath);
        if (!dir.exists()){
            return null;//说明不存在文件
        }
        File[] files = dir.listFiles();
        if (files==null){
            return null;
        }
        ArrayList<AlbumBean> videos = new ArrayList<AlbumBean>();
        for (File file: files){
            if (file.isFile()){
                String path = file.getAbsolutePath();
                long lastModified = file.lastModified();
                String name = file.getName();
                long length = file.length();
                // Splits off the last four characters: "vedio_x.mp4" gives prefix "vedio_x" and
                // suffix ".mp4". Empty files, and names shorter than four characters, are skipped.
                int extensionStart=Math.max(name.length()-4, 0);
                String prefixName=file.getName().substring(0,extensionStart);
                String suffixName=file.getName().substring(extensionStart,name.length());
                try {
                    if (suffixName.contains("mp4")&&prefixName.startsWith("vedio_")&&length!=0){
                        AlbumBean albumBean = new AlbumBean();
                        albumBean.setPath(path);
                        albumBean.setName(prefixName);
                        albumBean.setTime(lastModified);
                        videos.add(albumBean);
                    }
                }catch (Exception e){
                }

            }else if (file.isDirectory()){
                getAllFiles(file.getAbsolutePath());
            }
        }
        return videos;
    }
    /**
     * Matches on the full name starting with pdf_ and stores that full name, extension included,
     * unlike the picture and video listers, which drop the last four characters.
     */
    public static ArrayList<AlbumBean> getAllPDFFiles(String parentPath){
        File dir = new File(parentPath);
        if (!dir.exists()){
            return null;//说明不存在文件
        }
        File[] files = dir.listFiles();
        if (files==null){
            return null;
        }
        ArrayList<AlbumBean> pdfs = new ArrayList<AlbumBean>();
        for (File file: files){
            if (file.isFile()){
                String path = file.getAbsolutePath();
                long lastModified = file.lastModified();
                String name = file.getName();
                try {
                    if (name.startsWith("pdf_")){
                        AlbumBean albumBean = new AlbumBean();
                        albumBean.setPath(path);
                        albumBean.setName(name);
                        albumBean.setTime(lastModified);
                        pdfs.add(albumBean);
                    }
                }catch (Exception e){
                }
            }else if (file.isDirectory()){
                getAllFiles(file.getAbsolutePath());
            }
        }
        return pdfs;
    }
    /**
     * Scans the app's pic and vedio folders and keeps the entry with the newest positive
     * timestamp, picture or video. Returns "" when nothing is found.
     */
    public static String getLastPath() {
        // Reads only the app-specific pic and vedio folders, the ones picPath and vedioPath write
        // to below Android Q.
        File externalFilesDir = UVCKit.getAppContext().getExternalFilesDir(null);
        String vedioPath = externalFilesDir + File.separator + "vedio";
        String picPath = externalFilesDir + File.separator + "pic";
        ArrayList<AlbumBean> vedioAll = PathUtil.getAllVedioFiles(vedioPath);
        ArrayList<AlbumBean> picAll = PathUtil.getAllFiles(picPath);
        String lastPath= "";
        long newest = 0;
        if (picAll != null) {
            for (int i = 0; i < picAll.size(); i++) {
                AlbumBean albumBean = picAll.get(i);
                long time = albumBean.getTime();
                String path = albumBean.getPath();

                // Pictures are scanned first and the test is strict, so when a video has the same
                // time as the newest picture, the picture wins. Among files with equal times, the
                // first one in listing order is kept.
                if (time > newest) {
                    newest = time;
                    lastPath = path;
                }
            }

        }
        if (vedioAll != null) {
            for (int i = 0; i < vedioAll.size(); i++) {
                AlbumBean albumBean = vedioAll.get(i);
                long time = albumBean.getTime();
                String path = albumBean.getPath();
                if (time > newest) {
                    newest = time;
                    lastPath = path;
                }

            }
        }
        return lastPath;
    }
}

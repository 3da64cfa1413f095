/*
 * Shows the picture files found in one folder as a two-column grid, opens a full-screen viewer
 * when a cell is tapped, and lets the user rename or delete a picture through dialogs. On Android
 * 10 and later it scans the public Pictures directory, and on older versions the app's own
 * external "pic" folder. Three lists are kept index-aligned: beanArrayList holds the scanned
 * items, dataList holds their paths for the viewer, and the adapter holds the grid data. Rename
 * and delete update them together at the same position. The viewer config is built only after
 * dataList is filled and the recycler view has its adapter, since it takes both.
 */
package com.fenlerix.ruilishi;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.core.glideimageloader.GlideImageLoader;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.InputParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;
import com.serenegiant.usb.UVCKit;
import com.xiaoguang.widget.style.index.NumberIndexIndicator;
import com.xiaoguang.widget.style.progress.ProgressBarIndicator;
import com.xiaoguang.widget.viewer.PhotoViewer;
import com.xiaoguang.widget.viewer.TransferConfig;
import com.fenlerix.ruilishi.adapter.AlbumListAdapter;
import com.fenlerix.ruilishi.adapter.BaseAdapter;
import com.fenlerix.ruilishi.base.BindingBaseFragment;
import com.fenlerix.ruilishi.databinding.FragmentAlbumPicBinding;
import com.fenlerix.ruilishi.util.PathUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片
 */
public class AlbumPicFragment extends BindingBaseFragment<FragmentAlbumPicBinding> {

    private List<String> images;
    private RecyclerView recyclerView;
    /**
     * Grid adapter; it receives beanArrayList once in onViewCreated, and delete later removes
     * items from it by bean.
     */
    private AlbumListAdapter mNineGridAdapter;
    private PhotoViewer photoViewer;
    /**
     * Paths in the same order as beanArrayList, handed to the viewer as its source list; rename
     * replaces and delete removes entries at the grid position, so a viewer index equals a grid
     * position.
     */
    private ArrayList<String> dataList;
    /**
     * Result of the folder scan; the code treats null as "no pictures" and shows the empty label.
     */
    private ArrayList<AlbumBean> beanArrayList;

    /**
     * The arguments bundle is empty and nothing reads it back.
     */
    public static AlbumPicFragment newInstance() {
        AlbumPicFragment fragment = new AlbumPicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FragmentAlbumPicBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup container) {
        // Inflates with the fragment's own inflater and no parent; the inflater and container
        // parameters are not used.
        return FragmentAlbumPicBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // One viewer per view lifetime, released in onDestroyView.
        photoViewer = PhotoViewer.getDefault(requireActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            beanArrayList = PathUtil.getAllFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        } else {
            beanArrayList = PathUtil.getAllFiles(UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "pic");
        }
        // The empty-state label is shown when the scan returned null or an empty list.
        if (beanArrayList == null || beanArrayList.size() == 0) {
            getBinding().tvNoData.setVisibility(View.VISIBLE);
        } else {
            getBinding().tvNoData.setVisibility(View.GONE);
        }
        recyclerView = getBinding().recyclerView;
        mNineGridAdapter = new AlbumListAdapter(requireActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mNineGridAdapter);
        dataList = new ArrayList<>();
        // With a null scan result dataList stays empty, so the viewer gets an empty source list.
        if (beanArrayList != null) {
            for (int i = 0; i < beanArrayList.size(); i++) {
                dataList.add(beanArrayList.get(i).getPath());
            }
        }
        mNineGridAdapter.addData(beanArrayList);
        initPhotoViewerConfig();
        mNineGridAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The tapped cell's position becomes the viewer's start index; only the index
                // changes between taps, and the shared config is reused.
                config.setNowThumbnailIndex(position);
                photoViewer.apply(config).show();
            }
        });
        mNineGridAdapter.setOnLongClickListener(new AlbumListAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(int pos) {
                // 编辑文件名
                showEditDialog(pos);
            }

            @Override
            public void onDeleteClick(int pos) {
                // 删除图片
                showDeleteDialog(pos);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        photoViewer.destroy();
    }

    /**
     * Built once by initPhotoViewerConfig and reused by every tap in the grid.
     */
    protected TransferConfig config;

    private void initPhotoViewerConfig() {
        // Ties the viewer to dataList and to the grid through the thumbnail view id in each cell;
        // a long press inside the viewer opens the rename dialog for the picture currently shown.
        config = TransferConfig.build()
                .setSourceUrlList(dataList)//source url list
                .setMissPlaceHolder(R.mipmap.ic_empty_photo)
                .setErrorPlaceHolder(R.mipmap.ic_empty_photo)
                .setProgressIndicator(new ProgressBarIndicator())
                .setIndexIndicator(new NumberIndexIndicator())
                .setImageLoader(GlideImageLoader.with(getActivity()))
                .enableJustLoadHitPage(false)
                .enableDragPause(true)
                .setOnLongClickListener(new PhotoViewer.OnPhotoViewerLongClickListener() {
                    // nowIndex is the viewer's current page, used directly as a grid and list
                    // position.
                    @Override
                    public void onLongClick(FrameLayout fragmentLayout, View clickedView, String url, int nowIndex, TransferConfig config) {
                        // 长按编辑文件名
                        showEditDialog(nowIndex);
                    }
                })
                .bindRecyclerView(recyclerView, R.id.iv_thum);//绑定recyclerView和imageview
    }

    /**
     * The most recently shown dialog; the edit and delete dialogs share it, so opening one
     * dismisses the other if it is still visible.
     */
    BaseCircleDialog circleDialog;

    /**
     * pos must be a valid index into beanArrayList and dataList; both are read and written at that
     * index.
     */
    private void showEditDialog(final int pos) {
        if (circleDialog != null && circleDialog.isVisible()) {
            circleDialog.dismiss();
        }
        CircleDialog.Builder dialog = new CircleDialog.Builder();
        dialog.configTitle((TitleParams params) -> {
            params.isShowBottomDivider = false;
            params.styleText = Typeface.BOLD;
            params.textSize = 18;
            params.padding = new int[]{12, 12, 12, 0};
        });
        dialog.configText((TextParams params) -> {
            params.textColor = 0xFF333333;
            params.textSize = 16;
            params.padding = new int[]{12, 20, 12, 20};
        });
        // The input box takes at most 8 characters (maxLen); confirmation needs non-empty text.
        circleDialog = dialog.setTitle("文件名")
                .setCanceledOnTouchOutside(true)
                .setWidth(0.8f)
                .setText("修改图片文件名")
                .setTextColor(requireActivity().getResources().getColor(R.color.color_333333))
                .configInput((InputParams params) -> {
                    params.textSize = 16;
                    params.maxLengthType = 1;
                    params.maxLen = 8;
                })
                .setNegative("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .configNegative((ButtonParams params) -> {
                    params.textSize = 16;
                    params.height = 44;
                })
                .setPositiveInput("确定", new OnInputClickListener() {
                    @Override
                    public boolean onClick(String text, View v) {
                        // Empty input returns false without touching the file or any list.
                        if (TextUtils.isEmpty(text)) {
                            return false;
                        }
                        AlbumBean bean = beanArrayList.get(pos);
                        String path = bean.getPath();
                        String name = bean.getName();
                        // Only the part after the first '&' is kept, so name "a&pic_1" renamed
                        // with "b" becomes "b&pic_1", not "b&a&pic_1".
                        if (name.contains("&")) {
                            // 去掉旧的前缀，只保留原文件名
                            name = name.substring(name.indexOf("&") + 1);
                        }
                        // The bean's name and path, and the viewer's path, change only when the
                        // file rename succeeds; an empty result means the file on disk kept its old
                        // name.
                        String newPath = chageFileName(path, text + "&" + name);
                        if (!TextUtils.isEmpty(newPath)) {
                            bean.setName(text + "&" + name);
                            bean.setPath(newPath);
                            dataList.set(pos, newPath);
                            mNineGridAdapter.notifyItemChanged(pos);
                        }
                        // Returns true whether or not the rename on disk succeeded.
                        return true;
                    }
                })
                .configPositive((ButtonParams params) -> {
                    params.textColor = 0xFF45B586;
                    params.textSize = 16;
                    params.height = 44;
                })
                .show(getChildFragmentManager());
    }

    /**
     * Returns the new absolute path on success and an empty string when File.renameTo reports
     * false; it throws nothing for a failed rename.
     */
    public String chageFileName(String path, String newName) {
        File file = new File(path);
        // Keeps the directory up to and including the last '/' and appends ".jpg", so
        // "/x/pic/pic_1.jpg" with "b&pic_1" gives "/x/pic/b&pic_1.jpg". With no '/', lastIndexOf
        // gives -1 and the new name with ".jpg" alone is used.
        String newPath = path.substring(0, path.lastIndexOf("/") + 1) + newName + ".jpg";
        if (file.renameTo(new File(newPath))) {
            return newPath;
        } else {
            return "";
        }
    }

    /**
     * position indexes beanArrayList and dataList, just as pos does in showEditDialog.
     */
    private void showDeleteDialog(final int position) {
        if (circleDialog != null && circleDialog.isVisible()) {
            circleDialog.dismiss();
        }
        CircleDialog.Builder dialog = new CircleDialog.Builder();
        dialog.configTitle((TitleParams params) -> {
            params.isShowBottomDivider = false;
            params.styleText = Typeface.BOLD;
            params.textSize = 18;
            params.padding = new int[]{12, 12, 12, 0};
        });
        dialog.configText((TextParams params) -> {
            params.textColor = 0xFF333333;
            params.textSize = 16;
            params.padding = new int[]{12, 20, 12, 20};
        });
        circleDialog = dialog.setTitle("提示")
                .setCanceledOnTouchOutside(true)
                .setWidth(0.8f)
                .setText("确定要删除该图片吗？")
                .setTextColor(requireActivity().getResources().getColor(R.color.color_333333))
                .setNegative("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .configNegative((ButtonParams params) -> {
                    params.textSize = 16;
                    params.height = 44;
                }).setPositive("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除操作
                        AlbumBean bean = beanArrayList.get(position);
                        String path = bean.getPath();
                        bean.getName();
                        try {
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                // A missing path or anything other than a regular file is skipped
                                // silently, with no toast.
                                if (file.isFile() && file.exists()) {
                                    if (file.delete()) {
                                        Toasty.normal(requireActivity(), "删除成功").show();
                                        // The item leaves beanArrayList, the viewer's list and the
                                        // adapter only after the file is really gone.
                                        beanArrayList.remove(position);
                                        // Removing at the same index as beanArrayList keeps the
                                        // two lists aligned; later items shift down by one, which
                                        // is what later grid positions now mean.
                                        dataList.remove(position);
                                        // The adapter removes by bean object rather than by index.
                                        mNineGridAdapter.removeItem(bean);
                                        mNineGridAdapter.notifyItemChanged(position);
                                        // Shows the empty-state label again once the last picture
                                        // is gone.
                                        if (mNineGridAdapter.getDatas() == null || mNineGridAdapter.getItemCount() == 0) {
                                            getBinding().tvNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        Toasty.normal(requireActivity(), "删除失败").show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .configPositive((ButtonParams params) -> {
                    // The confirm buttons in both dialogs use the same green text and 44 height.
                    params.textColor = 0xFF45B586;
                    params.textSize = 16;
                    params.height = 44;
                })
                .show(getChildFragmentManager());
    }
}

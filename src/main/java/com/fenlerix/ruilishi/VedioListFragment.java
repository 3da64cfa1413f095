/*
 * Shows the recorded video files in a two-column grid and lets the user open, rename or delete
 * one. On view creation it scans a folder chosen by Android version through
 * PathUtil.getAllVedioFiles. It keeps the returned beans in beanArrayList and their paths in
 * dataList in the same order, and hands the beans to AlbumListAdapter. A tap opens VedioActivity
 * with the file path, a long press opens the rename dialog and the delete icon opens the delete
 * dialog, the last two both reported through AlbumListAdapter.OnLongClickListener. Rename and
 * delete change the file on disk first and only then update both lists and the adapter at the same
 * index, so the two lists must stay aligned.
 */
package com.fenlerix.ruilishi;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mylhyl.circledialog.BaseCircleDialog;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigInput;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.InputParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.adapter.AlbumListAdapter;
import com.fenlerix.ruilishi.adapter.BaseAdapter;
import com.fenlerix.ruilishi.base.BindingBaseFragment;
import com.fenlerix.ruilishi.databinding.FragmentVedioListBinding;
import com.fenlerix.ruilishi.util.PathUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VedioListFragment extends BindingBaseFragment<FragmentVedioListBinding> {

    private RecyclerView recyclerView;
    private AlbumListAdapter mNineGridAdapter;
    /**
     * Paths of the beans, index for index with beanArrayList; the tap handler reads the path from
     * here.
     */
    private ArrayList<String> dataList;
    /**
     * Result of the folder scan; it can be null, in which case no listeners are attached to the
     * adapter.
     */
    private ArrayList<AlbumBean> beanArrayList;
    private List<String> images;

    /**
     * The bundle is empty; nothing in this fragment reads arguments.
     */
    public static VedioListFragment newInstance() {
        VedioListFragment fragment = new VedioListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected FragmentVedioListBinding onCreateViewBinding(@NonNull final LayoutInflater inflater, final ViewGroup parent) {
        // The supplied inflater and parent are not used, so the layout is inflated without a
        // parent.
        return FragmentVedioListBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On Android 10 and later the shared public Movies folder is scanned; on older versions a
        // vedio subfolder of the app's external files directory is scanned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            beanArrayList = PathUtil.getAllVedioFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath());
        } else {
            String outputPath = UVCKit.getAppContext().getExternalFilesDir(null).getPath() + File.separator + "vedio";
            Log.e("TAG", "outputPath: >>>>>>>>>>>>>>" + outputPath);
            beanArrayList = PathUtil.getAllVedioFiles(outputPath);
        }
        // The empty-state text shows when the scan yields null or no files.
        if (beanArrayList == null||beanArrayList.size()==0) {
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

        // Created before the null check so it is never null, even when the method returns early
        // and leaves the grid empty.
        dataList = new ArrayList<>();

        // With no scan result the adapter gets no data and no tap, long-press or delete listener.
        if (null == beanArrayList) {
            return;
        }

        // Copies each path in scan order, so index i in dataList and in beanArrayList names the
        // same file.
        for (int i = 0; i < beanArrayList.size(); i++) {
            dataList.add(beanArrayList.get(i).getPath());
        }
        mNineGridAdapter.addData(beanArrayList);
        mNineGridAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //预览
                Bundle bundle = new Bundle();
                // position is the holder's layout position from BaseViewHolder.onClick, used
                // directly as an index into dataList.
                bundle.putString("path", dataList.get(position));
                startActivity(VedioActivity.class, bundle);
            }
        });
        mNineGridAdapter.setOnLongClickListener(new AlbumListAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(int pos) {
                //修改视频文件名称
                showEditDialog(pos);
            }

            @Override
            public void onDeleteClick(int pos) {
                //删除视频
                showDeleteDialog(pos);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Holds the last dialog shown by either showEditDialog or showDeleteDialog; each of them first
     * dismisses it if it is still visible.
     */
    BaseCircleDialog circleDialog;

    /**
     * Builds a rename dialog for item pos with an input field capped at 8 characters through the
     * library's maxLen; its confirm handler renames the file and refreshes the row.
     */
    private void showEditDialog(final int pos) {
        if (circleDialog != null && circleDialog.isVisible()) {
            circleDialog.dismiss();
        }
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.configTitle(new ConfigTitle() {
            @Override
            public void onConfig(TitleParams params) {
                params.isShowBottomDivider = false;
                params.styleText = Typeface.BOLD;
                params.textSize = 18;
                params.padding = new int[]{12, 12, 12, 0};

            }
        });
        builder.configText(new ConfigText() {
            @Override
            public void onConfig(TextParams params) {
                params.textColor = Color.parseColor("#333333");
                params.textSize = 16;
                params.padding = new int[]{12, 20, 12, 20};
            }
        });
        circleDialog = builder.setTitle("文件名").setCanceledOnTouchOutside(true).setWidth(0.8f).setText("修改视频文件名").setTextColor(requireActivity().getResources().getColor(R.color.color_333333)).configInput(new ConfigInput() {
            @Override
            public void onConfig(InputParams params) {
                params.textSize = 16;
                params.maxLengthType = 1;
                params.maxLen = 8;
            }
        }).setNegative("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).configNegative(new ConfigButton() {
            @Override
            public void onConfig(ButtonParams params) {
                params.textSize = 16;
                params.height = 44;
            }
        }).setPositiveInput("确定", new OnInputClickListener() {
            @Override
            public boolean onClick(String text, View v) {
                // Empty input leaves the file and the row unchanged.
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                AlbumBean bean = beanArrayList.get(pos);
                String path = bean.getPath();
                String name = bean.getName();
                // Names are kept in the form label&rest: the text after the first & is kept and
                // the typed label replaces what came before. For example, typing new on old&clip1
                // gives new&clip1, and on clip1 with no & it also gives new&clip1; chageFileName
                // then appends .mp4.
                if (name.contains("&")) {
                    //保留 & 之后的部分
                    name = name.substring(name.indexOf("&") + 1);
                }
                //修改本地文件名
                String newPath = chageFileName(path, text + "&" + name);
                Log.e("TAG", "onClick: >>>>>>>>>>>>>>" + newPath);
                // Only a non-empty path from chageFileName means the rename succeeded; then the
                // bean, the matching dataList entry and the row are refreshed. Otherwise nothing
                // is updated and no message is shown.
                if (!TextUtils.isEmpty(newPath)) {
                    //通知页面更新
                    bean.setName(text + "&" + name);
                    bean.setPath(newPath);
                    dataList.set(pos, newPath);
                    mNineGridAdapter.notifyItemChanged(pos);
                }
                return true;
            }
        }).configPositive(new ConfigButton() {
            @Override
            public void onConfig(ButtonParams params) {
                params.textColor = Color.parseColor("#45B586");
                params.textSize = 16;
                params.height = 44;
            }
        }).show(getChildFragmentManager());
    }

    /**
     *
     * @param filePath 路径+文件名
     * @param newName 文件名
     * @return 新完整路径+文件名
     */
    public String chageFileName(String filePath, String newName) {
        //修改本地文件名
        File file = new File(filePath);
        // Keeps everything up to and including the last slash, then adds newName and .mp4; for
        // /a/Movies/x.mp4 and new&clip1 that gives /a/Movies/new&clip1.mp4. A path with no slash
        // gives lastIndexOf -1, so the result is just newName plus .mp4.
        String newFileName = filePath.substring(0, filePath.lastIndexOf("/") + 1) + newName + ".mp4";
        Log.e("TAG", "chageFileName: >>>>>>>>>>>>>>>>" + newFileName);
        // File.renameTo returns false on failure instead of throwing; the empty string returned
        // then is what showEditDialog checks for.
        if (file.renameTo(new File(newFileName))) {
            //修改成功
            return newFileName;
        }
        return "";
    }

    /**
     * Asks for confirmation and, on confirm, deletes the file at position and removes it from both
     * lists and the adapter.
     */
    private void showDeleteDialog(final int position) {
        if (circleDialog != null && circleDialog.isVisible()) {
            circleDialog.dismiss();
        }
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.configTitle(new ConfigTitle() {
            @Override
            public void onConfig(TitleParams params) {
                params.isShowBottomDivider = false;
                params.styleText = Typeface.BOLD;
                params.textSize = 18;
                params.padding = new int[]{12, 12, 12, 0};

            }
        });
        builder.configText(new ConfigText() {
            @Override
            public void onConfig(TextParams params) {
                params.textColor = Color.parseColor("#333333");
                params.textSize = 16;
                params.padding = new int[]{12, 20, 12, 20};
            }
        });
        circleDialog = builder.setTitle("提示").setCanceledOnTouchOutside(true).setWidth(0.8f).setText("确定要删除该视频吗？").setTextColor(requireActivity().getResources().getColor(R.color.color_333333)).setNegative("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).configNegative(new ConfigButton() {
            @Override
            public void onConfig(ButtonParams params) {
                params.textSize = 16;
                params.height = 44;
            }
        }).setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was fixed when the dialog opened and indexes beanArrayList as it stood
                // then.
                AlbumBean bean = beanArrayList.get(position);
                String path = bean.getPath();
                bean.getName();
                try {
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        // Only an existing regular file is deleted; an empty path or a path that
                        // is not a file does nothing and shows no message.
                        if (file.isFile() && file.exists()) {
                            if(file.delete()){
                                Toasty.normal(requireActivity(),"删除成功").show();
                                // The same index is removed from beanArrayList and dataList to
                                // keep them aligned, and the bean itself is removed from the
                                // adapter's data.
                                beanArrayList.remove(position);
                                dataList.remove(position);
                                mNineGridAdapter.removeItem(bean);
                                mNineGridAdapter.notifyItemChanged(position);
                                // When the adapter reports no data or zero items, the empty-state
                                // text shows again.
                                if(mNineGridAdapter.getDatas()==null||mNineGridAdapter.getItemCount()==0){
                                    getBinding().tvNoData.setVisibility(View.VISIBLE);
                                }
                            }else {
                                Toasty.normal(requireActivity(),"删除失败").show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the file checks or the deletion, such as a
                    // SecurityException, is printed and reported as a failed delete.
                    e.printStackTrace();
                    Toasty.normal(requireActivity(),"删除失败").show();
                }
            }
        }).configPositive(new ConfigButton() {
            @Override
            public void onConfig(ButtonParams params) {
                params.textColor = Color.parseColor("#45B586");
                params.textSize = 16;
                params.height = 44;
            }
        }).show(getChildFragmentManager());
    }
}

// Stand-in for the photo viewer (com.xiaoguang.widget), not served here: a full-screen dialog
// paging through the config's source list from its chosen image, each page loaded by the image
// loader; a tap closes it, a long press goes to the config's listener.
package com.xiaoguang.widget.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Each show() builds a new pager and dialog from the applied config. It does nothing when there is
 * no config, when the list is empty or while a dialog is still showing. Paging writes the new
 * index back into the config's nowThumbnailIndex.
 */
public class PhotoViewer {
    public interface OnPhotoViewerLongClickListener {
        void onLongClick(FrameLayout fragmentLayout, View clickedView, String url, int nowIndex, TransferConfig config);
    }

    private final Activity activity;
    private TransferConfig config;
    private Dialog dialog;

    private PhotoViewer(Activity activity) {
        this.activity = activity;
    }

    public static PhotoViewer getDefault(Activity activity) {
        return new PhotoViewer(activity);
    }

    public PhotoViewer apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config == null || config.sourceUrlList.isEmpty() || (dialog != null && dialog.isShowing())) return;
        final TransferConfig cfg = config;
        final FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(activity);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (cfg.indexIndicator != null) cfg.indexIndicator.attach(root);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return cfg.sourceUrlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                FrameLayout page = new FrameLayout(activity);
                final ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                final ProgressBar bar = cfg.progressIndicator == null ? null : cfg.progressIndicator.attach(page);
                final String url = cfg.sourceUrlList.get(position);
                if (cfg.imageLoader != null) {
                    cfg.imageLoader.showImage(url, image, cfg.missPlaceHolder, cfg.errorPlaceHolder, new Runnable() {
                        @Override
                        public void run() {
                            if (bar != null) bar.setVisibility(View.GONE);
                        }
                    });
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (cfg.longClickListener == null) return false;
                        cfg.longClickListener.onLongClick(root, v, url, position, cfg);
                        return true;
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                cfg.nowThumbnailIndex = position;
                if (cfg.indexIndicator != null) cfg.indexIndicator.onShow(position, cfg.sourceUrlList.size());
            }
        });
        // The start index is clamped into the list: with 3 sources, an index of 5 gives 2 and -1
        // gives 0.
        int index = Math.max(0, Math.min(cfg.nowThumbnailIndex, cfg.sourceUrlList.size() - 1));
        pager.setCurrentItem(index, false);
        if (cfg.indexIndicator != null) cfg.indexIndicator.onShow(index, cfg.sourceUrlList.size());
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public void destroy() {
        dismiss();
        dialog = null;
        config = null;
    }
}

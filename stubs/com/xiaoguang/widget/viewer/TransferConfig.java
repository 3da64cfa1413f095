// Stand-in for the photo viewer's (com.xiaoguang.widget) settings, not served here: the source
// list, the image shown first, placeholders, indicators, the image loader and the long-click
// listener, gathered by a builder.
package com.xiaoguang.widget.viewer;

import androidx.recyclerview.widget.RecyclerView;

import com.core.glideimageloader.GlideImageLoader;
import com.xiaoguang.widget.style.index.NumberIndexIndicator;
import com.xiaoguang.widget.style.progress.ProgressBarIndicator;

import java.util.ArrayList;
import java.util.List;

public class TransferConfig {
    List<String> sourceUrlList = new ArrayList<>();
    int nowThumbnailIndex;
    int missPlaceHolder;
    int errorPlaceHolder;
    ProgressBarIndicator progressIndicator;
    NumberIndexIndicator indexIndicator;
    GlideImageLoader imageLoader;
    boolean justLoadHitPage;
    boolean dragPause;
    PhotoViewer.OnPhotoViewerLongClickListener longClickListener;
    RecyclerView recyclerView;
    int imageId;

    public static Builder build() {
        return new Builder();
    }

    public void setNowThumbnailIndex(int index) {
        nowThumbnailIndex = index;
    }

    public static class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setSourceUrlList(List<String> urls) {
            config.sourceUrlList = urls == null ? new ArrayList<String>() : urls;
            return this;
        }

        public Builder setMissPlaceHolder(int resId) {
            config.missPlaceHolder = resId;
            return this;
        }

        public Builder setErrorPlaceHolder(int resId) {
            config.errorPlaceHolder = resId;
            return this;
        }

        public Builder setProgressIndicator(ProgressBarIndicator indicator) {
            config.progressIndicator = indicator;
            return this;
        }

        public Builder setIndexIndicator(NumberIndexIndicator indicator) {
            config.indexIndicator = indicator;
            return this;
        }

        public Builder setImageLoader(GlideImageLoader loader) {
            config.imageLoader = loader;
            return this;
        }

        public Builder enableJustLoadHitPage(boolean enable) {
            config.justLoadHitPage = enable;
            return this;
        }

        public Builder enableDragPause(boolean enable) {
            config.dragPause = enable;
            return this;
        }

        public Builder setOnLongClickListener(PhotoViewer.OnPhotoViewerLongClickListener listener) {
            config.longClickListener = listener;
            return this;
        }

        /** The grid whose thumbnails (view id imageId) the viewer opens from; ends the builder. */
        public TransferConfig bindRecyclerView(RecyclerView recyclerView, int imageId) {
            config.recyclerView = recyclerView;
            config.imageId = imageId;
            return config;
        }
    }
}

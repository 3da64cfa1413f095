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
    PhotoViewer.OnPhotoViewerLongClickListener longClickListener;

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

        /** Every page loads as it is built and there is no drag, so these two are not kept. */
        public Builder enableJustLoadHitPage(boolean enable) {
            return this;
        }

        public Builder enableDragPause(boolean enable) {
            return this;
        }

        public Builder setOnLongClickListener(PhotoViewer.OnPhotoViewerLongClickListener listener) {
            config.longClickListener = listener;
            return this;
        }

        /**
         * Ends the builder. The grid and its thumbnails' view id are not kept: the viewer opens
         * full-screen without an animation from the thumbnail.
         */
        public TransferConfig bindRecyclerView(RecyclerView recyclerView, int imageId) {
            return config;
        }
    }
}

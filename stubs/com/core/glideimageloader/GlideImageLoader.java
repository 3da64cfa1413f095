// Stand-in for the photo viewer's Glide image loader (com.core.glideimageloader), not served here:
// loads one image (a URL or a file path) into an ImageView through Glide, with the viewer's
// placeholders, and tells when it is done.
package com.core.glideimageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GlideImageLoader {
    private final Context context;

    private GlideImageLoader(Context context) {
        this.context = context;
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    public void showImage(String url, ImageView view, int missPlaceHolder, int errorPlaceHolder, final Runnable done) {
        Glide.with(context).load(url).placeholder(missPlaceHolder).error(errorPlaceHolder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (done != null) done.run();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (done != null) done.run();
                        return false;
                    }
                })
                .into(view);
    }
}

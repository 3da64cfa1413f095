/*
 * Glide bitmap transformation that center-crops an image to the requested size and then clips it
 * to a rounded rectangle, with the option to keep chosen corners square. transform runs the crop,
 * and roundCrop draws the cropped bitmap through a shader into a fresh ARGB bitmap. The radius and
 * the four corner flags decide the pixels, so they also feed the cache key, equals and hashCode,
 * letting Glide keep differently shaped results apart.
 */
package com.fenlerix.ruilishi.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * 描述：圆角或者局部圆角
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Radius in pixels, converted from dp once in the constructor.
     */
    private float radius;
    /**
     * When a flag is true, roundCrop paints that corner back as a square, so the corner ends up
     * not rounded.
     */
    private boolean exceptLeftTop = false;
    private boolean exceptRightTop = false;
    private boolean exceptLeftBottom = false;
    private boolean exceptRightBottom = false;


    /**
     * Defaults to a 4 dp radius.
     */
    public GlideRoundTransform() {
        this(4);
    }
    /**
     * @param dp 圆角半径
     */
    public GlideRoundTransform( float dp) {
        // Uses the system display density, not that of an app context; with density 3.0 and dp 4
        // the radius is 12 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    /**
     * @description: 是否设置某个圆角
     * @param: [leftTop 左上角, rightTop 右上角, leftBottom 左下角, rightBottom 右下角]
     * @return: void
     */
    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom){
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    /**
     * Returns null for a null source. Otherwise the result has the source's exact size, so the
     * shader maps each source pixel onto the same coordinates.
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle, which is
        // never drawn, stays transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Each corner square is radius by radius and is filled from the same shader, which
        // restores the pixels the rounded rectangle cut away. For a 100×80 bitmap with radius 12,
        // the right-bottom square spans (88,68) to (100,80).
        if (exceptLeftTop) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(canvas.getWidth()-radius,0,canvas.getWidth(),radius,paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0,canvas.getHeight()-radius,radius,canvas.getHeight(),paint);
        }
        if (exceptRightBottom) {
            Log.e("exceptRightBottom",canvas.getWidth()-radius+"--"+(canvas.getHeight()-radius)+"----"+canvas.getWidth()+"------"+canvas.getHeight());
            canvas.drawRect(canvas.getWidth()-radius,canvas.getHeight()-radius,canvas.getWidth(),canvas.getHeight(),paint);
        }

        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The crop happens first, so the corners are rounded on the final output size rather than
        // on the original image.
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    /** The key holds the radius and the four corner flags, so each setting caches apart. */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // With radius 12 and no flags set, the digest input is the class name followed by
        // "12.0falsefalsefalsefalse". setExceptCorner changes this key, so the corners should be
        // set before the transform is handed to Glide.
        messageDigest.update((getClass().getName() + radius + exceptLeftTop + exceptRightTop
                + exceptLeftBottom + exceptRightBottom).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GlideRoundTransform other = (GlideRoundTransform) obj;
        // Equality and hash depend on the radius and the four corner flags.
        return radius == other.radius &&
                exceptLeftTop == other.exceptLeftTop &&
                exceptRightTop == other.exceptRightTop &&
                exceptLeftBottom == other.exceptLeftBottom&&
                exceptRightBottom ==other.exceptRightBottom;
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, so equal transforms share a
        // memory-cache slot.
        return Objects.hash(radius, exceptLeftTop, exceptRightTop, exceptLeftBottom, exceptRightBottom);
    }

}

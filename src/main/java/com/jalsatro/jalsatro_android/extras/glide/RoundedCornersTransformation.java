/*
 * Rounds the top corners of a bitmap for Glide. The result keeps the source size, and inside a
 * margin on every side the source is painted through a shader. A rounded rectangle covers the top
 * band and a plain rectangle covers from its middle down, which squares off its lower corners, so
 * only the top two corners show the radius.
 */
package com.jalsatro.jalsatro_android.extras.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners named by cornerType with radius px, inset by
 * margin px.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * TOP is the only value, and transform draws this shape without reading mCornerType; the value
     * only goes into getId.
     */
    public enum CornerType {
        TOP
    }

    private int mRadius;
    private int mMargin;
    private CornerType mCornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas canvas = new Canvas(result);
        // Example: for a 100x80 source with margin 4 and radius 10, the rounded rect spans y 4 to
        // 24 and the plain rect y 14 to 76, both from x 4 to 96.
        float right = width - mMargin;
        float bottom = height - mMargin;
        // TOP: a rounded rect over the top part, and a square-cornered rect from its middle down.
        canvas.drawRoundRect(new RectF(mMargin, mMargin, right, mMargin + mRadius * 2), mRadius, mRadius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin + mRadius, right, bottom), paint);
        return result;
    }

    @Override
    public String getId() {
        // All three settings go into the id, so Glide keeps results with different settings apart
        // in its cache.
        return "RoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin
                + ", cornerType=" + mCornerType.name() + ")";
    }
}

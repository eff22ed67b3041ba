/*
 * Makes a circular bitmap for Glide. It takes the shorter source side as the diameter and paints
 * the centre square of the source through a bitmap shader. Only a circle is drawn into a square
 * result bitmap.
 */
package com.jalsatro.jalsatro_android.extras.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops the centre square of a bitmap to a circle.
 */
public class CircleTransformation extends BitmapTransformation {

    public CircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 300x200 source gives size 200. outWidth and outHeight are not read, so the
        // output side follows the source.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());

        // A pooled bitmap of this size is reused when the pool has one; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        // The shader is shifted so the centre of the source lands in the circle.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // For 300x200 the shift is -50 on x and 0 on y, so source columns 50 to 249 fill the 200px
        // circle.
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(result);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key; the output depends on no settings, so one fixed
        // string suffices.
        return "CircleTransformation";
    }
}

/*
 * Glide transformation that crops a loaded image to a chat-bubble outline, with the tail on the
 * right for DIRECTION_FROM_ME and on the left for any other value. transform ignores the pool and
 * the target size and hands the bitmap to clip. clip fills the ChatPathCreator path, draws the
 * image over it with SRC_IN so only pixels inside the shape remain, then strokes the shared
 * outline.
 */
package com.jalsatro.jalsatro_android.modules.chat.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ChatBitmapTransformation extends BitmapTransformation {
    public static int DIRECTION_FROM_ME = 0;
    public static int DIRECTION_TO_ME = 1;
    private int direction = DIRECTION_FROM_ME;

    private static Paint mBackgroundPaint;
    private static Paint mForegroundPaint;

    public ChatBitmapTransformation(Context context, int direction) {
        super(context);
        this.direction = direction;

        // The paints are static, so each new instance replaces the paints that every instance
        // uses. Both paints have the same opaque color, and only the foreground paint has the
        // SRC_IN mode.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0xff424242);

        mForegroundPaint = new Paint();
        mForegroundPaint.setColor(0xff424242);
        mForegroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return clip(toTransform);
    }

    /**
     * The id includes the direction, so Glide caches the left and right variants of the same image
     * separately.
     */
    @Override
    public String getId() {
        return "ChatBitmapTransformation(direction=" + direction + ")";
    }

    private Bitmap clip(Bitmap bitmapImg) {
        // The output keeps the source size and uses ARGB_8888, so pixels outside the bubble can
        // stay transparent.
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmapImg.getWidth(), bitmapImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        final int width = bitmapImg.getWidth();
        final int height = bitmapImg.getHeight();
        Rect bitmapImgRect = new Rect(0, 0, width, height);


        canvas.drawARGB(0, 0, 0, 0);

        Path path;
        if (direction == DIRECTION_FROM_ME) {
            path = ChatPathCreator.getRightPath(width, height);
        } else {
            path = ChatPathCreator.getLeftPath(width, height);
        }

        // draw the bubble shape, then keep only the bitmap pixels inside it (SRC_IN)
        canvas.drawPath(path, mBackgroundPaint);

        canvas.drawBitmap(bitmapImg, bitmapImgRect, bitmapImgRect, mForegroundPaint);

        canvas.drawPath(path, ChatPathCreator.getOutlinePaint());

        return canvasBitmap;
    }
}

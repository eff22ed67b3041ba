/*
 * Builds closed rounded-rectangle bubble paths with a triangular tail, using pixel sizes converted
 * from dp once when the class loads. It also holds the one outline paint that both the bubble
 * layout and the bitmap transformation use. getRightPath reserves the tail width on the right edge
 * and getLeftPath reserves it on the left. Each traces the outline clockwise on screen with
 * straight lines and quarter arcs.
 */
package com.jalsatro.jalsatro_android.modules.chat.clipview;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;

public class ChatPathCreator {
    /**
     * These are the corner radius, the tail width, the tail half-height and the gap between the
     * top corner and the tail. The tail covers 2 * dpAngleHeight vertically.
     */
    private static int dpRadius = DpUtils.dp2px(5);
    private static int dpAngleWidth = DpUtils.dp2px(6);
    private static int dpAngleHeight = DpUtils.dp2px(6);
    private static int dpAngleMarginTop = DpUtils.dp2px(4);

    /**
     * Anti-aliased 1dp stroke in the divider color. Stroke style outlines the path without filling
     * it.
     */
    private static Paint mOutlinePaint = new Paint();
    static {
        mOutlinePaint.setAntiAlias(true);
        mOutlinePaint.setColor(App.getCtx().getResources().getColor(R.color.bgDivider));
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(DpUtils.dp2px(1f));
    }

    public static Paint getOutlinePaint() {
        return mOutlinePaint;
    }

    /**
     * Tail on the right: the body spans x from 0 to width - dpAngleWidth, and the tip touches x =
     * width. At density 1 (radius 5, tail 6, margin 4), the tail leaves the edge at y=9, peaks at
     * (width, 15) and returns at y=21. A height below 26 makes the edge run back upward into the
     * bottom corner.
     */
    public static Path getRightPath(int width, int height) {
        Path path = new Path();

        path.moveTo(dpRadius, 0); // top-left

        // top
        path.lineTo(width - dpAngleWidth - dpRadius, 0);

        // top-right
        RectF rectF = new RectF(
                width - dpAngleWidth - dpRadius * 2, 0, width - dpAngleWidth, 0 + dpRadius * 2);
        // Arc angles are in degrees, measured clockwise from the positive x axis. A 90 sweep from
        // 270 runs from the top of the corner oval to its right side.
        path.arcTo(rectF, 270, 90, false);

        // right
        path.lineTo(width - dpAngleWidth, dpRadius + dpAngleMarginTop); // right-before-1

        path.lineTo(width, dpRadius + dpAngleMarginTop + dpAngleHeight); // right-angle-center

        path.lineTo(width - dpAngleWidth, dpRadius + dpAngleMarginTop + dpAngleHeight * 2); // right-before-2

        path.lineTo(width - dpAngleWidth, height - dpRadius);

        // bottom-right
        rectF = new RectF(width - dpAngleWidth - dpRadius * 2, height - dpRadius * 2, width - dpAngleWidth, height);
        path.arcTo(rectF, 0, 90, false);

        // bottom
        path.lineTo(dpRadius, height);

        // bottom-left
        rectF = new RectF(0, height - dpRadius * 2, dpRadius * 2, height);
        path.arcTo(rectF, 90, 90, false);

        // left
        path.lineTo(0, dpRadius);

        // top-left
        rectF = new RectF(0, 0, dpRadius * 2, dpRadius * 2);
        path.arcTo(rectF, 180, 90, false);

        path.close();

        return path;
    }

    public static Path getLeftPath(int width, int height) {
        Path path = new Path();

        // Mirror of getRightPath: the body spans x from dpAngleWidth to width, and the tip touches
        // x = 0 at the same heights.
        path.moveTo(dpAngleWidth + dpRadius, 0); // top-left, where the top-left arc ends
        // top
        path.lineTo(width - dpRadius, 0);
        // top-right
        RectF rectF = new RectF(width - dpRadius * 2, 0, width, 0 + dpRadius * 2);
        path.arcTo(rectF, 270, 90, false);
        // right
        path.lineTo(width, height - dpRadius);
        // bottom-right
        rectF = new RectF(width - dpRadius * 2, height - dpRadius * 2, width, height);
        path.arcTo(rectF, 0, 90, false);
        // bottom
        path.lineTo(dpAngleWidth + dpRadius, height);
        rectF = new RectF(dpAngleWidth, height - dpRadius * 2, dpAngleWidth + dpRadius * 2, height);
        path.arcTo(rectF, 90, 90, false);
        // left

        path.lineTo(dpAngleWidth, dpRadius + dpAngleMarginTop + dpAngleHeight * 2); // left-before-2

        path.lineTo(0, dpRadius + dpAngleMarginTop + dpAngleHeight); // left-center

        path.lineTo(dpAngleWidth, dpRadius + dpAngleMarginTop); // left-before-1

        path.lineTo(dpAngleWidth, dpRadius); // top-left-before
        // top-left
        rectF = new RectF(dpAngleWidth, 0, dpAngleWidth + dpRadius * 2, dpRadius * 2);
        path.arcTo(rectF, 180, 90, false);
        path.close();

        return path;
    }
}

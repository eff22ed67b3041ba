/*
 * LinearLayout that clips its children to a chat-bubble shape and draws a thin outline over them.
 * The bubbleDirection XML attribute sets the direction. A layout built only from code keeps 0,
 * which is the left-tailed shape.
 */
package com.jalsatro.jalsatro_android.modules.chat.clipview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalsatro.jalsatro_android.R;

public class ChatBubbleLinearLayout extends LinearLayout {

    private int mBubbleDirection = 0;

    public ChatBubbleLinearLayout(Context context) {
        super(context);

    }

    public ChatBubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.chatBubble, 0, 0);
        try {
            // 0 means tail on the left, anything else right. This is the reverse of
            // ChatBitmapTransformation, where 0 is right.
            mBubbleDirection = typedArray.getInteger(R.styleable.chatBubble_bubbleDirection, 0);
        } finally {
            typedArray.recycle();
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is sized from the canvas clip bounds on every draw, so a 200x80 clip gives a
        // 200x80 bubble.
        Rect clipBounds = canvas.getClipBounds();
        int width = clipBounds.width();
        int height = clipBounds.height();

        Path chatBubblePath;
        if (mBubbleDirection == 0) {
            chatBubblePath = ChatPathCreator.getLeftPath(width, height);
        } else {
            chatBubblePath = ChatPathCreator.getRightPath(width, height);
        }

        canvas.clipPath(chatBubblePath);
        super.dispatchDraw(canvas);

        // The outline is drawn after the children and stays under the bubble clip, so it sits on
        // top of the child content.
        canvas.drawPath(chatBubblePath, ChatPathCreator.getOutlinePaint());
    }
}

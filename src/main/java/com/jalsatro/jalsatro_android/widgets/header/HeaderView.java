/*
 * Builds a header bar with three slots: a left action with a leading drawable, a centered title
 * with an optional subtitle, and a right action shown as text or as an icon. The two-argument
 * constructor copies styled XML attributes into fields and then calls init. init creates the three
 * container frames and fills them by calling the same public setters that callers use later. Each
 * setter clears its frame before adding a new child, so the most recent call for a slot is the one
 * shown. Text colors are read from the fields when each child is built, so they only affect views
 * created after they are assigned.
 */
package com.jalsatro.jalsatro_android.widgets.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;

public class HeaderView extends FrameLayout {
    /**
     * Applied in init only; a background set here stays 0 unless the attribute constructor
     * assigned it first.
     */
    private int backgroundColor;
    private FrameLayout mLeftFrame;
    private String leftString;
    private String titleString;
    private LinearLayout mTitleFrame;
    private FrameLayout mRightFrame;
    private String rightString;
    private int rightRes;
    /**
     * Stays transparent when the one- or three-argument constructor is used, because only the
     * attribute constructor assigns these colors.
     */
    private int textColorLeft = Color.TRANSPARENT;
    private int textColorTitle = Color.TRANSPARENT;
    private int textColorRight = Color.TRANSPARENT;


    /**
     * Creates the header without attributes, so every slot stays empty and the background is set
     * to color 0.
     */
    public HeaderView(Context context) {
        super(context);
        init();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default style attribute and style resource are both 0, so only the XML attributes and
        // the theme supply values.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.headerView,
                0, 0);
        try {
            // getString returns null when the attribute is absent, and init uses that null to
            // decide whether to create the left slot.
            leftString = a.getString(R.styleable.headerView_hvLeft);
            titleString = a.getString(R.styleable.headerView_hvMidTitle);
            rightString = a.getString(R.styleable.headerView_hvRight);
            rightRes = a.getResourceId(R.styleable.headerView_hvRightIcon, 0);
            int defaultTitleTextColor = context.getResources().getColor(R.color.bcMidBlack);
            int defaultTextColor = context.getResources().getColor(R.color.qrBlue);
            // All three colors read the same hvTextColor attribute, so an explicit value sets
            // left, title and right alike. When it is absent, the title gets its own default color
            // and the two sides share another.
            textColorLeft = a.getColor(R.styleable.headerView_hvTextColor, defaultTextColor);
            textColorTitle = a.getColor(R.styleable.headerView_hvTextColor, defaultTitleTextColor);
            textColorRight = a.getColor(R.styleable.headerView_hvTextColor, defaultTextColor);
            backgroundColor = a.getColor(R.styleable.headerView_hvSurface, context.getResources().getColor(R.color.bc_nav_bg));
        } finally {
            // The TypedArray is recycled in finally so it is released even if a lookup throws.
            a.recycle();
        }
        // init must run after the fields are read, because it uses them to decide what to create.
        init();
    }

    /**
     * Passes the attributes to the superclass but reads none of the header's own attributes here,
     * so the fields keep their defaults.
     */
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        setBackgroundColor(backgroundColor);
        mLeftFrame = new FrameLayout(context);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mLeftFrame, leftParams);

        mTitleFrame = new LinearLayout(context);
        mTitleFrame.setOrientation(LinearLayout.VERTICAL);
        mTitleFrame.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Margins of 100 on each side, converted by DpUtils.dp2px, keep the centered title from
        // overlapping the side frames.
        titleParams.leftMargin = DpUtils.dp2px(100);
        titleParams.rightMargin = DpUtils.dp2px(100);
        titleParams.gravity = Gravity.CENTER;
        addView(mTitleFrame, titleParams);

        mRightFrame = new FrameLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.gravity = Gravity.RIGHT;
        addView(mRightFrame, rightParams);

        // This checks only for null, so an empty left string still shows the arrow drawable. The
        // title and right slots are skipped when their string is empty.
        if (leftString != null) {
            setLeft(leftString, null);
        }
        if (!TextUtils.isEmpty(titleString)) {
            setTitle(titleString);
        }
        if (!TextUtils.isEmpty(rightString)) {
            setRight(rightString, null);
        }
        // Runs after the text branch, and setRight clears the frame, so an icon attribute replaces
        // any right text.
        if (rightRes > 0) {
            setRight(rightRes, null);
        }
    }

    public void setLeft(String leftString, OnClickListener listener) {
        setLeft(R.drawable.left_arrow, leftString, listener);
    }

    public void setLeft(@DrawableRes int drawableLeft, String leftString, OnClickListener listener) {
        // Clearing first means repeated calls replace the old label instead of stacking views.
        mLeftFrame.removeAllViews();
        TextView left = new TextView(getContext());
        left.setTextColor(textColorLeft);
        left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        left.setGravity(Gravity.CENTER);
        left.setText(leftString);
        left.setBackgroundResource(R.drawable.selector_gray);
        left.setPadding(DpUtils.dp2px(15), 0, DpUtils.dp2px(15), 0);
        // A drawableLeft of 0 shows no drawable, so callers can pass 0 to get a text-only left
        // slot.
        left.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
        left.setCompoundDrawablePadding(DpUtils.dp2px(3));
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.gravity = Gravity.CENTER;
        mLeftFrame.addView(left, leftParams);
        if (null != listener) {
            // The listener is attached to the frame, not the label. Passing null leaves any
            // listener from an earlier call in place.
            mLeftFrame.setOnClickListener(v -> listener.onClick(v));
        }
    }

    public void setRight(String rightString, OnClickListener listener) {
        mRightFrame.removeAllViews();
        TextView right = new TextView(getContext());
        right.setTextColor(textColorRight);
        right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        right.setGravity(Gravity.CENTER);
        right.setText(rightString);
        right.setBackgroundResource(R.drawable.selector_gray);
        right.setPadding(DpUtils.dp2px(15), 0, DpUtils.dp2px(15), 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.gravity = Gravity.CENTER;
        mRightFrame.addView(right, rightParams);
        if (null != listener) {
            mRightFrame.setOnClickListener(v -> listener.onClick(v));
        }
    }

    /**
     * Shares the right frame with the text variant, so whichever setRight runs last is what
     * appears.
     */
    public void setRight(@DrawableRes int rightRes, OnClickListener listener) {
        mRightFrame.removeAllViews();
        ImageView right = new ImageView(getContext());
        right.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        right.setImageResource(rightRes);
        right.setBackgroundResource(R.drawable.selector_gray);
        right.setPadding(DpUtils.dp2px(15), 0, DpUtils.dp2px(15), 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.gravity = Gravity.CENTER;
        mRightFrame.addView(right, rightParams);
        if (null != listener) {
            mRightFrame.setOnClickListener(v -> listener.onClick(v));
        }
    }

    /**
     * Uses a 15sp title over a 10sp subtitle, separated by a 2 margin. Both labels are always
     * added, even when subTitleString is null.
     */
    public void setTitle(String titleString, String subTitleString) {
        mTitleFrame.removeAllViews();
        TextView title = new TextView(getContext());
        title.setTextColor(textColorTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setText(titleString);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleFrame.addView(title, titleParams);

        TextView subTitle = new TextView(getContext());
        subTitle.setTextColor(textColorTitle);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        subTitle.setText(subTitleString);
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setMaxLines(1);
        LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subTitleParams.topMargin = DpUtils.dp2px(2);
        mTitleFrame.addView(subTitle, subTitleParams);
    }

    public void setTitle(String titleString) {
        mTitleFrame.removeAllViews();
        TextView title = new TextView(getContext());
        title.setTextColor(textColorTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setText(titleString);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        // A height of MATCH_PARENT fills the vertical frame, so the single 17sp title is centered
        // in the full bar height. The two-line variant uses WRAP_CONTENT instead.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTitleFrame.addView(title, titleParams);
    }
}

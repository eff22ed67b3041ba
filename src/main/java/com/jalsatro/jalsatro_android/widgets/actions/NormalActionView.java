/*
 * Renders one tappable row: an optional icon, a description that fills the spare width, an
 * optional grey comment and a right arrow. init builds these children from the fields set by the
 * five-argument constructor, and a tap parses the action string as a Uri and passes it to
 * Router.handle. The constructors that take only a Context or attributes never call init, so they
 * leave the row empty.
 */
package com.jalsatro.jalsatro_android.widgets.actions;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class NormalActionView extends LinearLayout {
    /**
     * Pixel sizes are converted once, when the class is first loaded, and shared by every row.
     */
    public static final int dp18 = DpUtils.dp2px(18);
    public static final int dp24 = DpUtils.dp2px(24);
    public static final int dp9 = DpUtils.dp2px(9);
    public static final int dp17 = DpUtils.dp2px(17);
    public static final int dp19p5 = DpUtils.dp2px(19.5f);

    private String iconUrl;
    private String desc;
    private String action;
    private String comment;

    public static NormalActionView create(Context context, String iconUrl, String desc, String action, String comment) {
        return new NormalActionView(context, iconUrl, desc, action, comment);
    }

    public NormalActionView(Context context) {
        super(context);
    }

    public NormalActionView(Context context, String iconUrl, String desc, String action, String comment) {
        super(context);
        this.iconUrl = iconUrl;
        this.desc = desc;
        this.action = action;
        this.comment = comment;
        init();
    }

    public NormalActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces icon, description and action but keeps the comment given at construction, then runs
     * init to add children for these values.
     */
    public void setData(String iconUrl, String desc, String action) {
        this.iconUrl = iconUrl;
        this.desc = desc;
        this.action = action;
        init();
    }

    private void init() {

        setBackgroundResource(R.drawable.selector_gray_white_foreground);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp18, 0, dp18, 0);
        setOrientation(HORIZONTAL);

        final Context ctx = getContext();

        // Without an icon URL no image view is added, so the description starts right after the
        // left padding.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageView icon = new ImageView(ctx);
            addView(icon, dp24, dp24);
            Glide.with(ctx).load(BxUtils.resolveImgUri(iconUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).into(icon);

        }


        TextView tvDesc = new TextView(ctx);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tvDesc.setTextColor(getResources().getColor(R.color.bcMidBlack));
        tvDesc.setGravity(Gravity.LEFT);
        tvDesc.setPadding(dp19p5, 0, 0, 0);

        // Width 0 with weight 1 lets the description take the leftover space, which pushes the
        // comment and the arrow to the right edge.
        LayoutParams descParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(tvDesc, descParams);
        tvDesc.setText(desc);

        if (!TextUtils.isEmpty(comment)) {
            TextView tvComment = new TextView(ctx);
            tvComment.setText(comment);
            tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            tvComment.setTextColor(tvComment.getResources().getColor(R.color.bcLightBlack));

            LayoutParams commentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            commentParams.rightMargin = DpUtils.dp2px(23.5f);

            addView(tvComment, commentParams);
        }


        // The arrow is a plain TextView, 9 by 17dp, whose background is the arrow drawable.
        TextView next = new TextView(ctx);
        addView(next, dp9, dp17);
        next.setBackgroundResource(R.drawable.right_arrow);

        // The lambda reads the action field when the row is tapped, so a later setData changes
        // where the tap leads.
        setOnClickListener(view -> Router.handle(ctx, Uri.parse(action)));
    }

}

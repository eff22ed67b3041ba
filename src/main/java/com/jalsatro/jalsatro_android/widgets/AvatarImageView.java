package com.jalsatro.jalsatro_android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.glide.CircleTransformation;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Round avatar; shows the default avatar while loading and when the address is empty or fails.
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads a full or server-relative avatar address.
     */
    public void setAddr(String url) {
        Glide.with(getContext()).load(BxUtils.resolveImgUri(url))
                .placeholder(R.drawable.user_profile_default)
                .error(R.drawable.user_profile_default)
                .transform(new CircleTransformation(getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this);
    }
}

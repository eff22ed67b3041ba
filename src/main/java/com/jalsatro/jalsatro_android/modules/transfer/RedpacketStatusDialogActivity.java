/*
 * Shows a dialog-styled screen describing a red packet's status. onCreate binds the views, reads
 * redpacket_id from the launching URI and requests its status from Api. The response goes through
 * a NetTransformer given "data" and DialogBean, and the subscriber hands the result to setupViews.
 * setupViews swaps the spinner for the content and shows either a button or a tappable row, both
 * of which route the packet's action and then close the screen.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class RedpacketStatusDialogActivity extends BaseActivity {

    private TextView title;
    private TextView desc;
    private TextView button;
    private TextView tvIntent;
    private AvatarImageView avatar;
    private ImageView image;
    private LinearLayout intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_redpacket_status);

        // The spinner's indeterminate drawable is tinted with bcBackground using MULTIPLY, so the
        // colour blends with the drawable's own pixels.
        ProgressBar progressBar = findViewById(R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(
                this.getResources().getColor(R.color.bcBackground),
                PorterDuff.Mode.MULTIPLY);

        // The animated loading image stays visible until the remote image is ready. It is hidden
        // only in onResourceReady below.
        Glide.with(this).load(R.drawable.loading)
            .into((ImageView) findViewById(R.id.loading));

        title = findViewById(R.id.title);
        desc = findViewById(R.id.desc);
        button = findViewById(R.id.button);

        tvIntent = findViewById(R.id.tvIntent);
        avatar = findViewById(R.id.avatar);
        image = findViewById(R.id.image);
        intent = findViewById(R.id.intent);

        // getIntent().getData() must be a URI carrying redpacket_id. The view fields above must
        // already be bound, because the subscriber calls setupViews, which writes into them.
        Api.get().repacketStatus(getIntent().getData().getQueryParameter("redpacket_id"))
            .compose(new NetTransformer<>("data", DialogBean.class))
            .subscribe(new NetSubscriber(o -> setupViews((DialogBean) o)));
    }

    /**
     * The subscriber calls this with the parsed bean. It hides the progress view and reveals the
     * main container before filling in the texts and images.
     */
    public void setupViews(DialogBean data) {
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);

        title.setText(data.title);
        desc.setText(data.desc);
        avatar.setAddr(data.avatar);
        // Both listener callbacks return false, so Glide still does its default handling of the
        // result. If loading fails, the loading view is never hidden.
        Glide.with(this).load(BxUtils.resolveImgUri(data.image))
            .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                    boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model,
                    Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    return false;
                }
            }).into(image);

        // Only "button" and "intent" are handled. Any other style leaves both controls with the
        // visibility set in the layout, with no text or click handler.
        switch (data.action_style) {
            case "button":
                intent.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText(data.action_text);
                // A tap routes the action URI built from data.action and then finishes this
                // dialog, so going back does not return to it.
                button.setOnClickListener(v -> {
                    Router.handle(this, UriCreator.fromAction(data.action));
                    finish();
                });
                break;
            case "intent":
                intent.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                tvIntent.setText(data.action_text);
                intent.setOnClickListener(v -> {
                    Router.handle(this, UriCreator.fromAction(data.action));
                    finish();
                });
                break;
        }
    }

    /**
     * Holds the status payload, and setupViews reads every field. action_style selects between the
     * button and intent layouts, and action_text labels whichever one is shown.
     */
    public static class DialogBean {
        public String action_style;
        public String title;
        public String desc;
        public String action;
        public String action_text;
        public String avatar;
        public String image;
    }
}

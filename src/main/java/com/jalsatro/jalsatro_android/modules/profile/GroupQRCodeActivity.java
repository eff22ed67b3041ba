/*
 * Displays a group's QR code image, loaded from the img_url query parameter of the launching
 * intent's data URI, and lets the user save it or share it into a conversation. Sharing opens
 * ContactSelectActivity for a result. When the picker returns OK, the chosen id and conversation
 * type are passed to MsgSender together with the stored groupId. In onCreate the QR holder is
 * sized to the screen, and a loading animation stays visible until Glide reports the QR image
 * ready.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.message.MsgSender;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.modules.contact.ContactSelectActivity;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GroupQRCodeActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from the contact picker.
     */
    private static final int REQ_SHARE = 200;
    private HeaderView mHeaderView;
    /**
     * Read from the group_id query parameter in onCreate and kept so onActivityResult can include
     * it in the shared message.
     */
    private String groupId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode);
        View qrHolder = findViewById(R.id.qrHolder);

        // resize the qr holder according to the actual screen width.
        ViewGroup.LayoutParams params = qrHolder.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Leaves a 30dp margin on each side. For example, on a 1080px-wide screen where dp2px(30)
        // gives 90, the width is 1080 - 180 = 900px.
        params.width = metrics.widthPixels - DpUtils.dp2px(30) * 2;
        // Keeps a 350:450 width-to-height ratio, using float division so the scale is not
        // truncated. For example, 900 / 350 * 450 = 1157.14, which the cast turns into 1157px.
        params.height = (int) (params.width / 350f * 450f);
        qrHolder.requestLayout();

        Glide.with(this).load(R.drawable.loading).into((ImageView) findViewById(R.id.loading));
        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), v -> finish());
        mHeaderView.setTitle(getString(R.string.group_qrcode));
        mHeaderView.setRight(getString(R.string.share), v -> {
            Intent i = new Intent(this, ContactSelectActivity.class);
            // Tells the picker that the content being shared is an image.
            i.putExtra("type", ContentType.IMAGE.toString());
            startActivityForResult(i, REQ_SHARE);

        });
        // get url from intent
        String url = getIntent().getData().getQueryParameter("img_url");
        groupId = getIntent().getData().getQueryParameter("group_id");
        //load to imageview.
        Glide.with(this).load(BxUtils.resolveImgUri(url)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide continue with its default failure handling; the
                // loading view is left untouched.
                return false;
            }

            // When the QR image is ready, the loading view's drawable is cleared and the view is
            // hidden. Returning false lets Glide still set the drawable into the qrcode ImageView.
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ((ImageView) findViewById(R.id.loading)).setImageResource(0);
                findViewById(R.id.loading).setVisibility(View.GONE);
                return false;
            }
        }).into((ImageView) findViewById(R.id.qrcode));

        // save the qr img to the gallery.
        findViewById(R.id.action).setOnClickListener(v -> {
            BxUtils.saveImageToGallery(this, url);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed so that a cancelled picker, or a result for another request code,
        // sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_SHARE) {
            String id = data.getStringExtra("user_id");
            ConversationType conversationType = ConversationType.parse(data.getStringExtra("user_conv_type"));
            MsgSender.getInstance().sendGroupQR(id, conversationType, groupId);
        }
    }
}

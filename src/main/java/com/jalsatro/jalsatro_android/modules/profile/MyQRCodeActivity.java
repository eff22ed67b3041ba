/*
 * Shows the signed-in user's QR code with their avatar set in its center. onCreate shows a loading
 * image, then fetches the profile; on success it stores the QR text and starts a Glide load of the
 * avatar into avatarTarget. When the avatar bitmap is ready, avatarTarget builds the logo and
 * encodes the QR code on a new thread, then shows the result on the main thread. A failed profile
 * fetch or a failed encode clears the image, and the encode failure also shows a toast.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.user.MyProfileBean;
import com.jalsatro.jalsatro_android.extras.glide.CircleTransformation;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyQRCodeActivity extends BaseActivity {
    private static final String TAG = "MyQRCode";
    ImageView imgQRcode;
    /**
     * Text to encode, taken from the profile response; it must be set before avatarTarget fires,
     * because the encoding step reads it.
     */
    String qrString;
    /**
     * Glide asks for a 100dp by 100dp drawable, so the logo built from it is about 120dp once the
     * border is added.
     */
    private SimpleTarget avatarTarget = new SimpleTarget<GlideBitmapDrawable>(DpUtils.dp2px(100), DpUtils.dp2px(100)) {
        @Override
        public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation glideAnimation) {

            // Building the logo and encoding the QR code run on a new thread; only the finished
            // bitmap is handed to the main thread for the ImageView.
            Subscription subscription = Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    Bitmap resourceBitmap = resource.getBitmap();
                    // With a 10dp border on each side, a 100dp avatar gives a 120dp square logo.
                    int borderWidth = DpUtils.dp2px(10);
                    // Avatar on a light circular background, used as the QR code's center logo
                    Bitmap dst = Bitmap.createBitmap(resourceBitmap.getWidth() + borderWidth * 2, resourceBitmap.getHeight() + borderWidth * 2, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(dst);
                    Paint paint = new Paint();
                    paint.setColor(0xfffefefe);
                    // The radius is half the logo width, so the light circle fills the logo edge
                    // to edge and leaves a 10dp ring around the circle-cropped avatar.
                    canvas.drawCircle(dst.getWidth() / 2, dst.getHeight() / 2, dst.getWidth() / 2, paint);
                    canvas.drawBitmap(resourceBitmap, borderWidth, borderWidth, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();

                    // The 200dp code uses the bcBlue colour on white with the logo in its center;
                    // a 120dp logo covers a large share of that width.
                    Bitmap qrBitmap = QRCodeEncoder.syncEncodeQRCode(qrString, DpUtils.dp2px(200), getResources().getColor(R.color.bcBlue), Color.WHITE, dst);
                        subscriber.onNext(qrBitmap);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                                imgQRcode.setImageBitmap(bitmap);
                            },
                            throwable -> {
                                // Resource id 0 removes the loading image so it does not stay on
                                // screen after a failure.
                                imgQRcode.setImageResource(0);
                                Toast.makeText(MyQRCodeActivity.this, R.string.error_generate_qrcode, Toast.LENGTH_SHORT).show();
                            });
            manage(subscription);

        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // An avatar that can't be loaded gives way to the default profile image as the logo.
            loadAvatarAndId(null, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqrcode);
        HeaderView header = findViewById(R.id.header);
        header.setLeft(getString(R.string.back), v -> finish());
        findViewById(R.id.rl_scan_qrcode).setOnClickListener(view -> Router.handle(this, UriCreator.qrScanner()));
        findViewById(R.id.rl_receive_money).setOnClickListener(view -> Router.handle(this, UriCreator.receiveBTC()));

        imgQRcode = findViewById(R.id.img_qrcode);
        Glide.with(this).load(R.drawable.loading).into(imgQRcode);
        // The profile request is registered through manage, like the encode subscription.
        manage(Api.get().getMyProfile().compose(new NetTransformer<>("me", MyProfileBean.class))
                .subscribe(new NetSubscriber(o -> {
                    MyProfileBean profile = (MyProfileBean) o;
                    BxUtils.syncProfile(profile.user);
                    // The text is stored before loadAvatarAndId, because the avatar target encodes
                    // it as soon as the image loads.
                    qrString = profile.id_qrcode_url;
                    loadAvatarAndId(profile.user.id, profile.user.avatar_url);
                }, e -> {
                    imgQRcode.setImageResource(0);
                })));
    }

    /**
     * Both branches circle-crop the image and deliver it to avatarTarget, so each path ends in QR
     * encoding.
     */
    private void loadAvatarAndId(String id, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(R.drawable.user_profile_default).transform(new CircleTransformation(this)).into(avatarTarget);
        } else {
            // On a failed load, onLoadFailed ignores the error drawable and calls this method
            // again with a null avatar, which loads the default image as a bitmap.
            Glide.with(this).load(BxUtils.resolveImgUri(avatar)).transform(new CircleTransformation(this)).error(R.drawable.user_profile_default).into(avatarTarget);

        }
    }

}

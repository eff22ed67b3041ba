/*
 * Shows one image full screen with zoom, opened through the Intent that create() builds with the
 * full image URI and the thumbnail URI as extras. onCreate starts an animated loading indicator,
 * loads the thumbnail into its own view when its URI is non-empty, then loads the full image,
 * resolving both URIs through BxUtils. When the full image is ready, the indicator is hidden and
 * the thumbnail is cleared. A tap on the root view, on the photo, outside the photo or anywhere on
 * the view finishes the activity.
 */
package com.jalsatro.jalsatro_android.modules.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenImageActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGE_URI = "imageUri";
    private static final String EXTRA_THUMB_IMAGE_URI = "thumbUri";
    private PhotoView mImage;
    private ImageView mProgress;
    private ImageView mThumbImage;

    /**
     * onCreate reads the thumb extra and skips the thumbnail when it is null or empty, but it
     * loads the full image URI in every case.
     */
    public static Intent create(@NonNull Context context, String uri, @NonNull String thumb) {
        Intent intent = new Intent(context, FullScreenImageActivity.class);
        intent.putExtra(EXTRA_IMAGE_URI, uri);
        intent.putExtra(EXTRA_THUMB_IMAGE_URI, thumb);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        findViewById(R.id.main).setOnClickListener(v -> finish());
        mProgress = findViewById(R.id.progress);
        mThumbImage = findViewById(R.id.thumb);
        mImage = findViewById(R.id.view_image_image);
        mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Glide plays the loading drawable in the progress view until the target in loadImg hides
        // it.
        Glide.with(this)
                .load(R.drawable.loading)
                .into(mProgress);
        Log.d("##","### thum:" +getIntent().getStringExtra(EXTRA_THUMB_IMAGE_URI)+"  imag:"+getIntent().getStringExtra(EXTRA_IMAGE_URI));
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_THUMB_IMAGE_URI))) {
            loadThumb();
        }
        loadImg();

        mImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            public void onOutsidePhotoTap() {
                finish();
            }
        });
        mImage.setOnViewTapListener((view, x, y) -> finish());
    }

    /**
     * Both loads use DiskCacheStrategy.ALL, so Glide writes both the source data and the
     * transformed result to its disk cache.
     */
    private void loadThumb() {
        Glide.with(this)
                .load(BxUtils.resolveImgUri(getIntent().getStringExtra(EXTRA_THUMB_IMAGE_URI)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mThumbImage);
    }

    private void loadImg() {
        Glide.with(this)
                .load(BxUtils.resolveImgUri(getIntent().getStringExtra(EXTRA_IMAGE_URI)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new GlideDrawableImageViewTarget(mImage) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        // After the super call puts the drawable into the PhotoView, the indicator
                        // and the thumbnail underneath are blanked and their fields are set to
                        // null. No other code in this activity reads those fields after this
                        // point.
                        super.onResourceReady(resource, animation);
                        mProgress.setVisibility(View.GONE);
                        mProgress.setImageResource(0);
                        mProgress = null;

                        mThumbImage.setImageResource(0);
                        mThumbImage = null;
                    }
                });
    }
}

/*
 * Turns a link received as intent data into one chat action, chosen by the link's host: send an
 * event message, open the image picker, or open the camera. Query parameters name the target and
 * conversation type, may carry an input type that is posted on a bus, and may ask for cropping.
 * Picker or camera results are either sent straight away as image messages through MsgSender or
 * first cropped to a square in a cache file and then sent. The camera's output location survives
 * recreation through saved state. The screen finishes after sending, cancelling, a crop error or a
 * failed check.
 */
package com.jalsatro.jalsatro_android.modules.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.bus.InputTypeBus;
import com.jalsatro.jalsatro_android.extras.bus.InputTypeEvent;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.message.MsgSender;
import com.jalsatro.jalsatro_android.global.utils.RealPathUtil;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionWrapperActivity extends BaseActivity {
    /**
     * Key for the camera output location, so a camera result that arrives after the screen is
     * recreated can still find its file.
     */
    private static final String SIS_PHOTO_LOCATION = "sis:photoLocation";
    /**
     * Request codes that onActivityResult uses to tell picker and camera results apart.
     */
    private static final int REQ_PICK_IMAGE = 542;
    private static final int REQ_TAKE_PHOTO = 543;
    /**
     * Crop results arrive with the crop library's own request code, so that code is reused here
     * for matching.
     */
    private static final int REQ_CROP = Crop.REQUEST_CROP;

    /**
     * Set by createImageFile and handed to the camera as its output; cleared after an uncropped
     * photo is sent.
     */
    private Uri mPhotoLocation;
    /**
     * Where the crop writes its result; it is a cache file named with the creation time.
     */
    private Uri mImageCroppedUri;
    private String mTargetId;
    private ConversationType mConversationType;
    /**
     * Only null is checked: a link with a crop parameter crops the image, and a link without one
     * sends it directly.
     */
    private String mCropQueryParams;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_wrapper);

        // Restored before handle runs, so a camera result after recreation still knows where the
        // photo is.
        if (savedInstanceState != null) {
            mPhotoLocation = savedInstanceState.getParcelable(SIS_PHOTO_LOCATION);
        }

        final Uri uri = getIntent().getData();
        // fresh is true only on first creation, so a recreated screen does not reopen the picker
        // or camera.
        handle(uri, savedInstanceState == null);

        // Any file left with the same timestamped name is deleted, so the crop starts from no
        // existing file.
        final File croppedImage = new File(getCacheDir(), "crop_cache" + System.currentTimeMillis());
        if (croppedImage.exists()) croppedImage.delete();
        mImageCroppedUri = Uri.fromFile(croppedImage);
    }

    /**
     * A screen recreated (e.g. on rotation) while its picker or camera is open reads its link again
     * but does not start its action a second time.
     */
    private void handle(final Uri uri, final boolean fresh) {
        // The input type is posted before the target check, so it goes out even when the link is
        // then rejected.
        if (!TextUtils.isEmpty(uri.getQueryParameter("input"))) {
            InputTypeBus.getInstance().post(new InputTypeEvent(uri.getQueryParameter("input")));
        }

        // On failure the check has already shown a toast and finished.
        if (!checkTargetAndConversationTypeIsNotNull(uri)) {
            finish();
        } else {
            if (fresh) {
                // A host other than these three starts nothing.
                switch (uri.getHost()) {
                    case "postevent":
                        sendAPostMsg(uri);
                        break;
                    case "photo":
                        openPicSelectFlow();
                        break;
                    case "camera":
                        openCameraFlow();
                        break;
                }
            }
            // Read on every creation, because this field is not kept in saved state.
            mCropQueryParams = uri.getQueryParameter("crop");
        }
    }

    /**
     * 发送事件型消息.
     */
    private void sendAPostMsg(final Uri uri) {
        // "text" and "event" are passed on unchanged as the short and full forms of the event
        // message.
        final String justText = uri.getQueryParameter("text");
        final String fullText = uri.getQueryParameter("event");
        MsgSender.getInstance().sendEventMsg(mTargetId, mConversationType, justText, fullText);
        finish();
    }

    /**
     * 跳转至系统图库.
     */
    private void openPicSelectFlow() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_PICK_IMAGE);
    }

    /**
     * 跳转至系统相机.
     */
    private void openCameraFlow() {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app can take the photo, so a toast is shown and the screen closes.
        if (photoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // The file is made before the permission check, so a granted permission runs this
                // method again and makes a new file.
                createImageFile();
            } catch (IOException e) {
                Log.e("ChatActivity", "Unable to create photo file", e);
                return;
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The flow continues in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ChatActivity.PERMISSIONS_REQUEST_CAMERA);
            } else {
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoLocation);
                startActivityForResult(photoCaptureIntent, REQ_TAKE_PHOTO);
            }
        } else {
            ToastUtils.showShort(getString(R.string.error_no_camera));
            finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQ_PICK_IMAGE && resultCode == RESULT_OK && data.getData() != null) {
            if (mCropQueryParams != null) {
                Crop.of(data.getData(), mImageCroppedUri).asSquare().start(this);
            } else {
                final String path = RealPathUtil.getRealPath(this, data.getData());
                MsgSender.getInstance().sendImgMsg(mTargetId, mConversationType, path);
                finish();
            }

        } else if (requestCode == REQ_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera returns no data URI here; the photo is at mPhotoLocation, which was given
            // as its output.
            if (mCropQueryParams != null) {
                Crop.of(mPhotoLocation, mImageCroppedUri).asSquare().start(this);
            } else {
                final String path = RealPathUtil.getRealPath(this, mPhotoLocation);
                MsgSender.getInstance().sendImgMsg(mTargetId, mConversationType, path);
                mPhotoLocation = null;
                finish();
            }

        } else if (requestCode == REQ_CROP && resultCode == RESULT_OK) {
            // The crop wrote its result to mImageCroppedUri.
            final String path = RealPathUtil.getRealPath(this, mImageCroppedUri);
            MsgSender.getInstance().sendImgMsg(mTargetId, mConversationType, path);
            finish();
        }

        // A cancel or crop error closes the screen whatever the request code.
        if (resultCode == RESULT_CANCELED || resultCode == Crop.RESULT_ERROR) {
            finish();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + "_bx.jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile puts random digits between the prefix and the ".jpg" suffix, so the name
        // ends in "_bx.jpg", digits and ".jpg".
        File image = File.createTempFile(imageFileName, /* suffix */ ".jpg", storageDir /* directory */);

        // Callers read the location from this field, not from the returned file.
        mPhotoLocation = Uri.fromFile(image);
        return image;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the photo location is saved; the target, conversation type and crop flag are read
        // from the link again.
        outState.putParcelable(SIS_PHOTO_LOCATION, mPhotoLocation);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ChatActivity.PERMISSIONS_REQUEST_CAMERA) {
            // An empty result array, as from an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraFlow();
            } else {
                ToastUtils.showShort(getString(R.string.error_no_camera));
                finish();
            }
        }
    }

    /**
     * Returns false after a toast and finish when target_id is empty or conv_type parses to
     * UNKNOWN; on success both fields are set for the later sends.
     */
    private boolean checkTargetAndConversationTypeIsNotNull(Uri uri) {
        //targetID
        mTargetId = uri.getQueryParameter("target_id");
        if (TextUtils.isEmpty(mTargetId)) {
            ToastUtils.showShort(getString(R.string.error_no_uid));
            finish();
            return false;
        }
        //ConversationType
        mConversationType = ConversationType.parse(uri.getQueryParameter("conv_type"));
        boolean isContinue = true;
        // Types are compared by their value() numbers.
        if (mConversationType.value() == ConversationType.UNKNOWN.value()) {
            ToastUtils.showShort(getString(R.string.error_no_conv_type));
            finish();
            isContinue = false;
        }
        return isContinue;
    }
}

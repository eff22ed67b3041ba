/*
 * Time helpers built on a local-zone offset captured once when the class loads. getCurrTimestamp
 * shifts the current time back by that offset, and chatDurationToNow and durationToNow add it back
 * before comparing with the clock. isoToUnix parses server timestamps with a fixed pattern. The
 * rest are small helpers: copying a profile into UserMyself, a divider view, UUIDs, resolving
 * image addresses, and saving a Glide-loaded bitmap to external storage and the media store.
 */
package com.jalsatro.jalsatro_android.global.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.netmodels.user.MyProfileBean;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class BxUtils {
    private static final String TAG = "BxUtils";
    /**
     * Offset of the default zone in milliseconds at class load, for example 28,800,000 for UTC+8.
     * The -1 initializer is overwritten by the static block, and the value stays fixed for the
     * life of the process.
     */
    static private long mLocal2UTCOffset = -1;
    static private SimpleDateFormat mServerDateParser;
    static private SimpleDateFormat mInDayFormatter;
    static private SimpleDateFormat mInWeekFormatter;
    static private SimpleDateFormat mInYearFormatter;
    static private SimpleDateFormat mOutYearFormatter;

    static {
        mLocal2UTCOffset = getLocalToUtcOffset();
        // parse(String) reads only the leading text that fits this pattern, so anything after the
        // literal dot is ignored. The fields are read in the default time zone.
        mServerDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
        mInDayFormatter = new SimpleDateFormat("HH:mm");
        mInWeekFormatter = new SimpleDateFormat("E HH:mm");
        mInYearFormatter = new SimpleDateFormat("MM/dd HH:mm");
        mOutYearFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    }

    public static long getCurrTimestamp() {
        // For example, with an offset of 28,800,000, a clock reading of X returns X − 28,800,000.
        return System.currentTimeMillis() - mLocal2UTCOffset;
    }

    /**
     * Any parse failure, including null input, is logged and returns 0.
     */
    public static long isoToUnix(String iso){
        try {
            return mServerDateParser.parse(iso).getTime();
        } catch (Exception ex){
            Log.e(TAG, "isoToUnix ex");
            return 0;
        }
    }

    /**
     * Cut-offs, traced: a delta of 3 hours gives "HH:mm", 3 days gives weekday plus time, 30 days
     * gives month/day, and 400 days gives the full year. A timestamp in the future gives a
     * negative delta and lands in the first branch.
     */
    public static String chatDurationToNow(long timestamp){
        timestamp += mLocal2UTCOffset;
        long delta = System.currentTimeMillis() - timestamp;

        // within a day
        if(delta < 1000 * 60 * 60 * 24){
            return mInDayFormatter.format(timestamp);
        }

        // The later bounds use long arithmetic because 365 days is 31,536,000,000 ms, which
        // overflows an int. The one-day bound of 86,400,000 ms fits in an int.
        if(delta < 1000L * 60 * 60 * 24 * 7){
            return mInWeekFormatter.format(timestamp);
        }

        if(delta < 1000L * 60 * 60 * 24 * 365) {
            return mInYearFormatter.format(timestamp);
        }
        return mOutYearFormatter.format(timestamp);
    }


    public static String durationToNow(long timestamp){
        // Works in whole seconds with truncating division. For example, 7,200 s becomes 7200 /
        // 3600 = 2 and the hour label, and 119 s gives 1 and the minute label. Under 60 s,
        // including negative values, only the seconds label is shown, with no number.
        long duration = (System.currentTimeMillis() - mLocal2UTCOffset - timestamp) / 1000;
        String result;
        // within a min
        if(duration < 60){
            result = App.getCtx().getString(com.jalsatro.jalsatro_android.R.string.time_sencond_before);
        } else if(duration < 3600) {
            // within an hour
            duration = duration / 60;
            result = duration + " " + App.getCtx().getString(com.jalsatro.jalsatro_android.R.string.time_min_before);
        } else if(duration < 86400) {
            // within a day
            duration = duration / 3600;
            result = duration + " " + App.getCtx().getString(com.jalsatro.jalsatro_android.R.string.time_hour_before);
        } else {
            duration = duration / 86400;
            result = duration + " " + App.getCtx().getString(com.jalsatro.jalsatro_android.R.string.time_day_before);
        }
        return result;
    }


    /**
     * Includes any daylight-saving shift at the current instant and is positive east of UTC.
     */
    public static long getLocalToUtcOffset(){
        TimeZone tz = TimeZone.getDefault();
        Date currDate = new Date();
        return tz.getOffset(currDate.getTime());
    }

    /**
     * Copies four fields from the bean into UserMyself; a null bean throws NullPointerException.
     */
    public static void syncProfile(MyProfileBean.UserBean userBean) {
        UserMyself.setAvatar(userBean.avatar_url);
        UserMyself.setName(userBean.name);
        UserMyself.setNickName(userBean.nickname);
        UserMyself.setUserId(userBean.id);
    }

    public static View acquireADividerView(Context context) {
        View divide = new View(context);
        divide.setBackgroundResource(com.jalsatro.jalsatro_android.R.color.bgDivider);
        return divide;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static String resolveImgUri(String uriString) {
        return TextUtils.isEmpty(uriString)
                ? null : (uriString.startsWith("http") || uriString.startsWith("file://")) ? uriString : Api.getHost() + uriString;
    }

    /**
     * Same as the three-argument form with the success toast enabled.
     */
    public static void saveImageToGallery(final Context context, String imgUrl){
        saveImageToGallery(context, imgUrl, true);
    }


    /**
     * Returns at once. All file work happens in onResourceReady once Glide has the bitmap, and a
     * failed load does nothing here.
     */
    public static void saveImageToGallery(final Context context, String imgUrl, final boolean tips) {
        Glide.with(context)
                .load(imgUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // 首先保存图片
                        File appDir = new File(Environment.getExternalStorageDirectory(), "jalsatro/jalsatro_pics");
                        if (!appDir.exists()) {
                            // The result of mkdirs is not checked; if the directory cannot be
                            // made, the FileOutputStream below fails with FileNotFoundException.
                            appDir.mkdirs();
                        }
                        String fileName = System.currentTimeMillis() + ".jpg";
                        File file = new File(appDir, fileName);
                        // A file that can't be written ends the save: nothing to insert, no toast.
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            // A false return from compress is turned into an IOException so it
                            // takes the same early return as a write failure. JPEG quality is 100.
                            if (!resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                throw new IOException("compress failed");
                            }
                            fos.flush();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // 其次把文件插入到系统图库
                        try {
                            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                    file.getAbsolutePath(), fileName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // 最后通知图库更新
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                        // Shown whenever tips is true and the file was written. Errors from the
                        // insert are only printed.
                        if(tips){
                            ToastUtils.showShort(App.getCtx().getString(com.jalsatro.jalsatro_android.R.string.save_succ));
                        }
                    }
                });
    }

}

/*
 * Image message body exchanged as JSON through the app's shared Gson, holding a full image URL, a
 * thumbnail URL and the thumbnail's size. Each URL getter falls back to the other URL when its own
 * is empty, so a message with only one URL still gives a usable address for both.
 */
package com.jalsatro.jalsatro_android.data.models.chat.content;

import android.text.TextUtils;

import com.jalsatro.jalsatro_android.global.App;
import com.google.gson.annotations.SerializedName;

public class ImageMsg {
    @SerializedName("thumb_width")  //缩略图的宽
    private int thumbWidth = 0;
    @SerializedName("thumb_height")   //缩略图的高
    private int thumbHeight = 0;
    @SerializedName("image_url")   //图片url
    private String imageUrl;
    @SerializedName("thumb_url")  //图片缩略图url
    private String thumbnailUrl;

    public ImageMsg(String imageUrl, String thumbnailUrl, int thumbWidth, int thumbHeight) {
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public String getImgUrl() {
        // Example: imageUrl "" and thumbnailUrl "t.jpg" returns "t.jpg"; if both are empty the
        // empty thumbnail value is returned.
        return TextUtils.isEmpty(imageUrl) ? thumbnailUrl : imageUrl;
    }

    public String getThumbUrl() {
        return TextUtils.isEmpty(thumbnailUrl) ? imageUrl : thumbnailUrl;
    }

    /**
     * Thumbnail URL is empty, so getThumbUrl() returns imageUrl; sizes are -1 rather than the
     * field default 0.
     */
    public ImageMsg(String imageUrl) {
        this(imageUrl, "", -1, -1);
    }

    public static ImageMsg fromJson(String str) {
        return App.gson.fromJson(str, ImageMsg.class);
    }

    @Override
    public String toString() {
        // JSON uses the @SerializedName keys, so fromJson(toString()) rebuilds an equal message.
        return App.gson.toJson(this);
    }
}

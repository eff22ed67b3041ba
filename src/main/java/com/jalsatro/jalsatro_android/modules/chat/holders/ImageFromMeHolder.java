/*
 * Binds an outgoing image message into a chat row. It parses the message content as an image
 * payload and sizes the image view from the thumbnail's dimensions. It then loads the thumbnail
 * through Glide with a bubble-shaped transformation and shows a send-status icon and the current
 * user's avatar. onBind resets the tap handlers on every bind, while bindGlobalListener adds the
 * long-press callback separately. The transformation field is static, so each new holder replaces
 * the instance that all holders of this class share.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.ImageMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.modules.chat.FullScreenImageActivity;
import com.jalsatro.jalsatro_android.modules.chat.clipview.ChatBitmapTransformation;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageFromMeHolder extends BaseMsgHolder {

    private static final String TAG = "ImageFromMeHolder";

    private Context mContext;
    /**
     * Longest side of the image in pixels, computed once from 130dp when the class loads and
     * shared by every instance.
     */
    private static int dpMax = DpUtils.dp2px(130);
    private ImageView mIvImage;
    private static ChatBitmapTransformation mChatBitmapTransformation;
    private ImageView mIvNotifyIcon;
    private AvatarImageView mIvAvatar;

    public ImageFromMeHolder(View itemView) {
        super(itemView);
        mIvImage = itemView.findViewById(R.id.ivImage);
        mContext = itemView.getContext();
        // Assigning to the static field here means the most recently constructed holder's context
        // backs the transformation used by all holders.
        mChatBitmapTransformation = new ChatBitmapTransformation(mContext, ChatBitmapTransformation.DIRECTION_FROM_ME);
        mIvNotifyIcon = itemView.findViewById(R.id.ivNotifyIcon);
        mIvAvatar = itemView.findViewById(R.id.ivAvatar);
    }

    @Override
    public void onBind(MsgHolderModel msgHolder) {

        SentStatus status = msgHolder.getSentStatus();

        ImageMsg msg = ImageMsg.fromJson(msgHolder.getContent());

        ViewGroup.LayoutParams params = mIvImage.getLayoutParams();
        // Fits the thumbnail so its longer side equals dpMax and keeps the aspect ratio. For
        // example, a 200x400 thumbnail with dpMax of 390px gives height 390 and width 390/400*200
        // = 195. Equal sides take the else branch and become a dpMax square, and a width of zero
        // or less falls back to a fixed 50dp square.
        if (msg.getThumbWidth() > 0) {
            if (msg.getThumbHeight() > msg.getThumbWidth()) {
                params.height = dpMax;
                params.width = (int) ((((float) dpMax) / msg.getThumbHeight()) * msg.getThumbWidth());
            } else {
                params.width = dpMax;
                params.height = (int) ((((float) dpMax) / msg.getThumbWidth()) * msg.getThumbHeight());
            }
        } else {
            params.height = DpUtils.dp2px(50);
            params.width = DpUtils.dp2px(50);
        }
        // The params object was changed in place, so a relayout is needed or a recycled view could
        // keep the previous message's size.
        mIvImage.requestLayout();

        // DiskCacheStrategy.ALL keeps both the downloaded source and the transformed result on
        // disk.
        Glide.with(mContext).load(BxUtils.resolveImgUri(msg.getThumbUrl()))
                .transform(mChatBitmapTransformation)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIvImage);



        // Opens the full-screen viewer with both the full image URL and the thumbnail URL.
        mIvImage.setOnClickListener(view -> mContext.startActivity(FullScreenImageActivity.create(mContext, msg.getImgUrl(), msg.getThumbUrl())));

        // status must be non-null, because a switch on a null enum throws NullPointerException.
        switch (status) {
            case FAILED:
                mIvNotifyIcon.setVisibility(View.VISIBLE);
                mIvNotifyIcon.setImageResource(R.drawable.msg_failed);
                break;
            case SENDING:
                mIvNotifyIcon.setVisibility(View.VISIBLE);
                // The loading drawable is loaded through Glide rather than setImageResource.
                Glide.with(itemView.getContext()).load(R.drawable.loading).into(mIvNotifyIcon);
                break;
            case SENT:
                mIvNotifyIcon.setVisibility(View.GONE);
                break;
        }

        // 头像
        mIvAvatar.setAddr(UserMyself.getAvatar());
        mIvAvatar.setOnClickListener(v-> Router.handle(itemView.getContext(), UriCreator.profile(UserMyself.getUserId())));
    }

    @Override
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {
        // The listener's boolean result becomes the long-click return value, which decides whether
        // the press counts as consumed.
        mIvImage.setOnLongClickListener(view -> onItemClickListener.onItemLongClick(view, msg));
    }
}

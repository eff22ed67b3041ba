/*
 * Binds an incoming image message into a chat row. It uses the same thumbnail-based sizing as the
 * outgoing holder and loads the thumbnail with a transformation for the opposite bubble direction.
 * In group conversations it also shows the sender's nickname. The avatar and its profile link come
 * from the message's sender rather than the current user. conversationType is inherited from
 * BaseMsgHolder and is read during binding.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.ImageMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.modules.chat.FullScreenImageActivity;
import com.jalsatro.jalsatro_android.modules.chat.clipview.ChatBitmapTransformation;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.bumptech.glide.Glide;

public class ImageToMeHolder extends BaseMsgHolder {

    private ImageView mIvImage;
    private static int dpMax = DpUtils.dp2px(130);
    private Context context;
    /**
     * Unlike the outgoing holder, each instance owns its own transformation, built for the
     * incoming direction.
     */
    private ChatBitmapTransformation mChatBitmapTransformation;
    private AvatarImageView mAvatar;
    private TextView name;

    public ImageToMeHolder(View itemView) {
        super(itemView);
        mIvImage = itemView.findViewById(R.id.ivImage);
        name = itemView.findViewById(R.id.name);
        context = itemView.getContext();
        mAvatar = itemView.findViewById(R.id.ivAvatar);
        mChatBitmapTransformation = new ChatBitmapTransformation(context, ChatBitmapTransformation.DIRECTION_TO_ME);
    }

    @Override
    public void onBind(MsgHolderModel msgHolder) {

        // Only group conversations set and reveal the name here; in other conversation types the
        // view is left as it is.
        if (conversationType == ConversationType.GROUP) {
            name.setText(msgHolder.getSenderUser().getNickname());
            name.setVisibility(View.VISIBLE);
        }

        ImageMsg msg = ImageMsg.fromJson(msgHolder.getContent());

        ViewGroup.LayoutParams params = mIvImage.getLayoutParams();
        // For example, a 300x150 landscape thumbnail takes the else branch: width becomes dpMax
        // and height becomes dpMax/300*150, which is half of dpMax.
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
        // A relayout is needed because the params were mutated in place rather than reassigned.
        mIvImage.requestLayout();

        // No disk cache strategy is given here, so Glide's default applies.
        Glide.with(itemView.getContext()).load(BxUtils.resolveImgUri(msg.getThumbUrl())).transform(mChatBitmapTransformation).into(mIvImage);

        mAvatar.setAddr(msgHolder.getSenderUser().getAvatarUrl());

        mIvImage.setOnClickListener(view -> context.startActivity(FullScreenImageActivity.create(context, msg.getImgUrl(), msg.getThumbUrl())));

        // The profile route uses the message's sender id, so tapping opens the other participant's
        // profile.
        mAvatar.setOnClickListener(view -> Router.handle(itemView.getContext(), UriCreator.profile(msgHolder.getSenderId())));
    }

    @Override
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {
        mIvImage.setOnLongClickListener(view -> onItemClickListener.onItemLongClick(view, msg));
    }
}

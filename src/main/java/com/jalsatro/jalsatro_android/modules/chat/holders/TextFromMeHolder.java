/*
 * Renders a text message sent by the current user. onBind shows the parsed text, takes the avatar
 * from the locally stored own profile rather than from the message, routes an avatar tap to the
 * own profile, and shows the sending state in a status icon. bindGlobalListener separately wires a
 * long press on the text to the shared item listener.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.bumptech.glide.Glide;

public class TextFromMeHolder extends BaseMsgHolder {

    private TextView mTvText;
    private ImageView mIvNotifyIcon;
    private AvatarImageView mIvAvatar;

    public TextFromMeHolder(View itemView) {
        super(itemView);
        mTvText = itemView.findViewById(R.id.tvText);
        mIvNotifyIcon = itemView.findViewById(R.id.ivNotifyIcon);
        mIvAvatar = itemView.findViewById(R.id.ivAvatar);
    }

    @Override
    public void onBind(final MsgHolderModel msg) {
        mTvText.setText(TextMsg.fromJson(msg.getContent()).getText());

        // no action on a plain tap
        mTvText.setOnClickListener(v -> {
        });

        mIvAvatar.setAddr(UserMyself.getAvatar());
        mIvAvatar.setOnClickListener(v->{
            Router.handle(itemView.getContext(), UriCreator.profile(UserMyself.getUserId()));
        });

        // With no sent status the method returns here, leaving the status icon untouched.
        if (msg.getSentStatus() == null) {
            return;
        }
        // FAILED shows the failure drawable, SENDING shows the loading drawable loaded through
        // Glide, and SENT hides the icon. Each visible case sets visibility explicitly because an
        // earlier bind may have hidden the view.
        switch (msg.getSentStatus()) {
            case FAILED:
                mIvNotifyIcon.setVisibility(View.VISIBLE);
                mIvNotifyIcon.setImageResource(R.drawable.msg_failed);
                break;
            case SENT:
                mIvNotifyIcon.setVisibility(View.GONE);
                break;
            case SENDING:
                mIvNotifyIcon.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(R.drawable.loading).into(mIvNotifyIcon);
                break;
        }
    }

    @Override
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {
        // The listener's boolean result is returned, so the listener decides whether the long
        // press is consumed.
        mTvText.setOnLongClickListener(view -> {
            return onItemClickListener.onItemLongClick(view,msg);
        });
    }
}

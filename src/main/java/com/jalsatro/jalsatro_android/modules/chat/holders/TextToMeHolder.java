/*
 * Renders a text message received from another user. onBind sets the parsed text and the sender's
 * avatar, and routes a tap on the avatar to the sender's profile. In group conversations it also
 * shows the sender's nickname. bindGlobalListener forwards a long press on the text to the shared
 * item listener.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;

public class TextToMeHolder extends BaseMsgHolder {

    private TextView messageText;
    private TextView name;
    private AvatarImageView avatar;

    public TextToMeHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.tvText);
        name = itemView.findViewById(R.id.name);
        avatar = itemView.findViewById(R.id.ivAvatar);
    }

    @Override
    public void onBind(final MsgHolderModel msg) {
        // conversationType is inherited. Outside group conversations the name view is left as is,
        // keeping whatever visibility the layout or an earlier bind gave it.
        if(conversationType == ConversationType.GROUP) {
            name.setText(msg.getSenderUser().getNickname());
            name.setVisibility(View.VISIBLE);
        }

        messageText.setText(TextMsg.fromJson(msg.getContent()).getText());

        // no action on a plain tap
        messageText.setOnClickListener(v -> {
        });

        avatar.setAddr(msg.getSenderUser().getAvatarUrl());

        avatar.setOnClickListener(v->{
            Router.handle(itemView.getContext(), UriCreator.profile(msg.getSenderId()));
        });
    }

    @Override
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {
        // Returns the listener's result, so the listener decides whether the press is consumed.
        messageText.setOnLongClickListener(view -> {
            return onItemClickListener.onItemLongClick(view,msg);
        });
    }

}

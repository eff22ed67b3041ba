/*
 * Renders a transfer message card with a title, description, comment and avatar. Despite the class
 * name, onBind branches on getFromMe, so it also handles received transfers. Tapping the bubble
 * routes to the transfer's own action through UriCreator.fromAction. Tapping the avatar opens the
 * profile of whichever side sent the message.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.TransferMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.modules.chat.clipview.ChatBubbleLinearLayout;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;

public class TransferFromMeHolder extends BaseMsgHolder {

    private ChatBubbleLinearLayout mChatBubbleLinearLayout;
    private TextView mTitle;
    private TextView mDesc;
    private TextView mComment;
    private AvatarImageView mAvatar;
    private TextView name;

    public TransferFromMeHolder(@NonNull View itemView) {
        super(itemView);
        mChatBubbleLinearLayout=itemView.findViewById(R.id.bubble);
        mTitle=itemView.findViewById(R.id.title);
        mDesc=itemView.findViewById(R.id.desc);
        name=itemView.findViewById(R.id.name);
        mComment=itemView.findViewById(R.id.comment);
        mAvatar=itemView.findViewById(R.id.ivAvatar);
    }

    @Override
    public void onBind(final MsgHolderModel msg) {
        // The nickname is shown only for received transfers in group chats; otherwise the name
        // view keeps its current visibility.
        if(! msg.getFromMe() && conversationType == ConversationType.GROUP){
            name.setText(msg.getSenderUser().getNickname());
            name.setVisibility(View.VISIBLE);
        }
        TransferMsg transferMsg= TransferMsg.fromJson(msg.getContent());
        // The title view may be absent from the inflated layout, so it is set only when
        // findViewById found it.
        if(mTitle!=null){
            // The title wording follows the direction: transfer_to_him for outgoing transfers and
            // transfer_to_me for incoming ones.
            if(msg.getFromMe()){
                mTitle.setText(R.string.transfer_to_him);
            } else {
                mTitle.setText(R.string.transfer_to_me);
            }
        }
        mDesc.setText(transferMsg.getDesc());
        mComment.setText(transferMsg.getComment());

        mChatBubbleLinearLayout.setOnClickListener(o->{
            Router.handle(itemView.getContext(),
                    UriCreator.fromAction(transferMsg.getAction()));
        });
        mAvatar.setOnClickListener(o->{
            Router.handle(itemView.getContext(),
                    UriCreator.profile( msg.getFromMe() ? UserMyself.getUserId() :
                            msg.getSenderId())
                    );
        });

        // The avatar source follows the same rule as the avatar tap: the own stored avatar when
        // the current user sent the message, otherwise the sender user's URL.
        String s=msg.getFromMe() ? UserMyself.getAvatar() : msg.getSenderUser().getAvatarUrl();
        mAvatar.setAddr(s);
    }

}

/*
 * Binds a compact article card for a message received from another user. It reads the article from
 * the message's JSON content like the outgoing card, but uses the sender's avatar and profile. In
 * group conversations, as recorded in the shared BaseMsgHolder.conversationType, the sender's
 * nickname is shown as well. A tap routes to the sender's profile or to the article's action, and
 * bindGlobalListener adds the long-press separately.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.ArticleMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ArticleMiniToMeHolder extends BaseMsgHolder {

    private TextView mTitle;
    private TextView name;
    private TextView mDesc;
    private LinearLayout mArticle;
    private AvatarImageView mAvatar;
    private ImageView mImage;

    public ArticleMiniToMeHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.title);
        name = itemView.findViewById(R.id.name);
        mDesc = itemView.findViewById(R.id.desc);
        mArticle = itemView.findViewById(R.id.article);
        mAvatar = itemView.findViewById(R.id.ivAvatar);
        mImage = itemView.findViewById(R.id.image);
    }

    @Override
    public void onBind(MsgHolderModel msg) {
        // conversationType is static, so this reads whichever type was last set for all holders;
        // for other conversation types the name view's text and visibility are not touched here.
        if (conversationType==ConversationType.GROUP){
            name.setText(msg.getSenderUser().getNickname());
            name.setVisibility(View.VISIBLE);
        }
        ArticleMsg articleMsg = ArticleMsg.fromJson(msg.getContent());
        Glide.with(itemView.getContext()).load(BxUtils.resolveImgUri(articleMsg.getBackground())).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImage);
        mTitle.setText(articleMsg.getTitle());
        mDesc.setText(articleMsg.getDesc());
        // Both values come from the message: the avatar URL from the sender user object, and the
        // profile id from getSenderId.
        mAvatar.setAddr(msg.getSenderUser().getAvatarUrl());
        mAvatar.setOnClickListener(v -> Router.handle(itemView.getContext(), UriCreator.profile(msg.getSenderId())));
        mArticle.setOnClickListener(view -> Router.handle(itemView.getContext(), UriCreator.fromAction(articleMsg.getAction())));
    }

    @Override
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {
        // The long-press is attached to the card only and passes this bound message to the shared
        // listener.
        mArticle.setOnLongClickListener(v -> onItemClickListener.onItemLongClick(v, msg));
    }
}

/*
 * Binds a compact article card for a message the current user sent. The article fields are parsed
 * from the message's JSON content, and the card shows the background image, title and description,
 * with the user's own avatar beside it. A tap on the avatar opens the user's own profile and a tap
 * on the card routes to the article's action. A separate call to bindGlobalListener adds the
 * long-press that hands the message back to the list's listener, and a status icon shows whether
 * the message is sending, failed or sent.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.ArticleMsg;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ArticleMiniFromMeHolder extends BaseMsgHolder {

    private TextView mTitle;
    private TextView mDesc;
    /**
     * Shows the send state; it is changed only by the status switch in onBind.
     */
    private ImageView mIvNotifyIcon;
    private LinearLayout mArticle;
    private AvatarImageView mAvatar;
    private ImageView mImage;

    public ArticleMiniFromMeHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.title);
        mDesc = itemView.findViewById(R.id.desc);
        mIvNotifyIcon = itemView.findViewById(R.id.ivNotifyIcon);
        mArticle = itemView.findViewById(R.id.article);
        mAvatar = itemView.findViewById(R.id.ivAvatar);
        mImage = itemView.findViewById(R.id.image);
    }

    @Override
    public void onBind(MsgHolderModel msg) {
        // Content is parsed again on every bind, so a recycled view gets the fields of the message
        // now bound, and the click listeners below capture this parsed object.
        ArticleMsg articleMsg = ArticleMsg.fromJson(msg.getContent());
        Glide.with(itemView.getContext()).load(BxUtils.resolveImgUri(articleMsg.getBackground())).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImage);
        mTitle.setText(articleMsg.getTitle());
        mDesc.setText(articleMsg.getDesc());
        // The avatar comes from the signed-in user's data rather than from the message.
        mAvatar.setAddr(UserMyself.getAvatar());
        mAvatar.setOnClickListener(v -> Router.handle(itemView.getContext(), UriCreator.profile(UserMyself.getUserId())));
        mArticle.setOnClickListener(view -> Router.handle(itemView.getContext(), UriCreator.fromAction(articleMsg.getAction())));
        // Only the status icon depends on the sent status; with a null status it is left untouched.
        if (msg.getSentStatus() != null) {
            switch (msg.getSentStatus()) {
                case FAILED: // 发送失败
                    mIvNotifyIcon.setVisibility(View.VISIBLE);
                    mIvNotifyIcon.setImageResource(R.drawable.msg_failed);
                    break;
                case SENDING: // 发送中
                    mIvNotifyIcon.setVisibility(View.VISIBLE);
                    // The loading drawable is loaded through Glide, not set with setImageResource
                    // like the failed icon.
                    Glide.with(itemView.getContext()).load(R.drawable.loading).into(mIvNotifyIcon);
                    break;
                case SENT: // 已发送
                    // GONE rather than INVISIBLE, so the icon takes no space once the message is
                    // sent.
                    mIvNotifyIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {
        // The long-press goes on the card view only, not the whole row, and the listener's return
        // value tells Android whether the press was consumed.
        mArticle.setOnLongClickListener(v -> onItemClickListener.onItemLongClick(v, msg));
    }
}

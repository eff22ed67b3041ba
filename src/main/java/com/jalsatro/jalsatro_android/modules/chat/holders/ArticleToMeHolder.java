/*
 * Binds a full-size article card for an incoming message, with the background image cropped and
 * rounded along its top edge, a title, a description and a relative time. The whole row is the tap
 * target that opens the article's action. Once bindGlobalListener runs, the whole row also reports
 * long-presses.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.ArticleMsg;
import com.jalsatro.jalsatro_android.extras.glide.RoundedCornersTransformation;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class ArticleToMeHolder extends BaseMsgHolder {

    private ImageView mImage;
    private TextView mTitle;
    private TextView mTime;
    private TextView mDesc;

    public ArticleToMeHolder(View itemView) {
        super(itemView);
        mImage = itemView.findViewById(R.id.image);
        mTitle = itemView.findViewById(R.id.title);
        mTime = itemView.findViewById(R.id.time);
        mDesc = itemView.findViewById(R.id.desc);
    }

    @Override
    public void onBind(MsgHolderModel msg) {
        ArticleMsg articleMsg = ArticleMsg.fromJson(msg.getContent());
        // CenterCrop runs before the rounding transform, so the corners are cut from the already
        // cropped bitmap. DpUtils.dp2px(9) turns the 9 dp radius into pixels, and CornerType.TOP
        // rounds only the upper corners.
        Glide.with(itemView.getContext()).load(BxUtils.resolveImgUri(articleMsg.getBackground())).bitmapTransform(
                new CenterCrop(itemView.getContext()),
                new RoundedCornersTransformation(
                        itemView.getContext(),
                        DpUtils.dp2px(9),
                        0,
                        RoundedCornersTransformation.CornerType.TOP
                )
        ).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImage);
        mTitle.setText(articleMsg.getTitle());
        // The relative time is computed once, here, from getCreatedAt, so it changes only when the
        // row is bound again.
        mTime.setText(BxUtils.chatDurationToNow(msg.getCreatedAt()));
        mDesc.setText(articleMsg.getDesc());

        // Unlike the compact holders, the click goes on itemView, so a tap anywhere on the row
        // opens the article's action.
        itemView.setOnClickListener(v -> Router.handle(itemView.getContext(), UriCreator.fromAction(articleMsg.getAction())));
    }

    @Override
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {
        // The long-press also covers the whole row and passes this bound message to the shared
        // listener.
        itemView.setOnLongClickListener(v -> onItemClickListener.onItemLongClick(v, msg));
    }

}

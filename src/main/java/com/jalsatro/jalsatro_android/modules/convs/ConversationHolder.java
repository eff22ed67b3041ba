/*
 * Fills a conversation row from a ConvBean: avatar, title, last-message text, time since the last
 * message, unread badge and mute icon. Each bind sets the content or visibility of every view, so
 * nothing left from a recycled row shows through.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import android.view.View;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvBean;
import com.jalsatro.jalsatro_android.extras.recycler.BindableViewHolder;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;

public class ConversationHolder extends BindableViewHolder<ConvBean> {
    private AvatarImageView mAvatar;
    private TextView mUnreadCount;
    private TextView mTitle;
    private TextView mLastMessageTime;
    private TextView mText;
    private TextView mIconMute;

    public ConversationHolder(View itemView) {
        super(itemView);

        mAvatar = itemView.findViewById(R.id.conversation_photo);
        mUnreadCount = itemView.findViewById(R.id.conversation_unread_count);
        mTitle = itemView.findViewById(R.id.conversation_name);
        mText = itemView.findViewById(R.id.conversation_last_message);
        mLastMessageTime = itemView.findViewById(R.id.conversation_last_message_time);
        mIconMute = itemView.findViewById(R.id.icon_mute);

    }

    @Override
    public void bind(ConvBean convBean) {
        mAvatar.setAddr(convBean.avatar_url);
        mTitle.setText(convBean.title);
        // The badge is hidden at zero or below. Otherwise it shows the count as a plain decimal
        // string.
        if (convBean.unread_count > 0) {
            mUnreadCount.setText(convBean.unread_count + "");
            mUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mUnreadCount.setVisibility(View.GONE);
        }
        mText.setText(convBean.desc);
        // The ISO time is turned into Unix time and then shown relative to now, so the text is
        // fixed when bound and only changes on a rebind.
        mLastMessageTime.setText(BxUtils.durationToNow(BxUtils.isoToUnix(convBean.time)));
        if (convBean.is_mute) {
            mIconMute.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the layout stays the same for muted and unmuted
            // rows.
            mIconMute.setVisibility(View.INVISIBLE);
        }
    }
}

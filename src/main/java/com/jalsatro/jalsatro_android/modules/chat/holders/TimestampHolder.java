/*
 * Shows a time marker row: each bind looks up the time TextView and fills it with the message's
 * creation time, formatted by BxUtils.chatDurationToNow.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;

public class TimestampHolder extends BaseMsgHolder {
    public TimestampHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(MsgHolderModel msg) {
        ((TextView)(itemView.findViewById(R.id.time))).setText(BxUtils.chatDurationToNow(msg.getCreatedAt()));
    }
}

/*
 * Renders an incoming message that carries a prompt text and a list of options. onBind parses the
 * JSON content into a SelectMsg, rebuilds the menu container with one tappable TextView per
 * option, separates the options with thin dividers, and shows the sender's avatar. Tapping an
 * option parses that option's action string as a Uri and hands it to Router.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.SelectMsg;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;

public class SelectToMeHolder extends BaseMsgHolder {

    /**
     * Pixel sizes for the option height and the divider thickness. They are static, so every
     * construction recomputes them from the same dp values and all instances share the result.
     */
    private static int dp30;
    private static int dp0p5;
    private LinearLayout mMenuLinearLayout;
    private TextView mText;
    private AvatarImageView mAvatar;
    private Context mCtx;

    public SelectToMeHolder(View itemView) {
        super(itemView);
        mMenuLinearLayout=itemView.findViewById(R.id.menu);
        mText=itemView.findViewById(R.id.text);
        mAvatar=itemView.findViewById(R.id.ivAvatar);
        dp30=DpUtils.dp2px(30);
        dp0p5=DpUtils.dp2px(0.5f);
        mCtx=itemView.getContext();
    }

    @Override
    public void onBind(MsgHolderModel msgHolder) {
        SelectMsg msg=SelectMsg.fromJson(msgHolder.getContent());

        // Holders are reused for other messages, so the previous options are cleared first;
        // without this, each bind would add to the old buttons.
        mMenuLinearLayout.removeAllViews();

        mText.setText(msg.getText());

        int cnt=msg.getSelect().size();

        // An empty option list leaves the menu with no children.
        for (int i=0;i<cnt;i++) {
            TextView selectItem=new TextView(mCtx);
            SelectMsg.SelectBean selectBean=msg.getSelect().get(i);
            selectItem.setText(selectBean.getDesc());
            selectItem.setTextColor(selectItem.getResources().getColor(R.color.qrBlue));
            selectItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            selectItem.setGravity(Gravity.CENTER);
            selectItem.setBackgroundResource(R.drawable.selector_gray);
            // The lambda captures this iteration's entry, so each button routes to its own
            // action.
            selectItem.setOnClickListener((v -> {
                Router.handle(itemView.getContext(), Uri.parse(selectBean.getAction()));
            }));
            mMenuLinearLayout.addView(selectItem, LinearLayout.LayoutParams.MATCH_PARENT,dp30);

            // Dividers go only between options: with three options, dividers follow items 0 and 1,
            // giving five children in total.
            if (i<cnt-1) {
                View divider=new View(mCtx);
                divider.setBackgroundResource(R.color.bgDivider);
                mMenuLinearLayout.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT,dp0p5);
            }
        }

        mAvatar.setAddr(msgHolder.getSenderUser().getAvatarUrl());

    }
}

/*
 * Binds one contact row in a recycled list: it sizes a divider above the row as a 20dp text
 * header, a 0.5dp line or nothing, and shows or hides a marker for pinned contacts. Phone book
 * entries show a default avatar and an invite button, and a click opens the messaging app with a
 * prefilled invitation. App users show their avatar and nickname, and a click routes to a
 * conversation with them. A holder is reused for many items, so each call to bind sets every
 * view's visibility again.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.data.models.contact.PhoneBookModel;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    private AvatarImageView ivAvatar;
    private TextView tvName;
    private Button btnInvite;
    private TextView tvDivider;
    private TextView tvNext;

    /**
     * Pixel heights for the two visible divider kinds, computed once per holder so repeated binds
     * do not convert again.
     */
    private int dp20 = DpUtils.dp2px(20);
    private int dp0P5 = DpUtils.dp2px(0.5f);

    public ContactViewHolder(View itemView) {
        super(itemView);
        ivAvatar = this.itemView.findViewById(R.id.iv_avatar);
        tvName = this.itemView.findViewById(R.id.tv_name);
        btnInvite = this.itemView.findViewById(R.id.btn_invite);
        tvDivider = this.itemView.findViewById(R.id.tvDivider);
        tvNext = this.itemView.findViewById(R.id.next);
    }

    private MsgUserDbHandler mMsgUserDbHandler = new MsgUserDbHandler();

    public void bind(ContactItemModel contact) {
        // The layout params object is changed in place, and requestLayout after each height change
        // makes the new height take effect.
        ViewGroup.LayoutParams params = tvDivider.getLayoutParams();
        // Reset to visible first, because a recycled holder may still be GONE from a row that had
        // no divider.
        tvDivider.setVisibility(View.VISIBLE);
        switch (contact.dividerType) {
            case ContactItemModel.TYPE_DIVIDER_TEXT:
                params.height = dp20;
                tvDivider.requestLayout();
                tvDivider.setText(contact.index);
                tvDivider.setBackgroundColor(0xffdddddd);
                break;
            case ContactItemModel.TYPE_DIVIDER_DIVIDER:
                params.height = dp0P5;
                tvDivider.requestLayout();
                tvDivider.setText("");
                tvDivider.setBackgroundResource(R.color.bgDivider);
                break;
            default:
                tvDivider.setVisibility(View.GONE);
                break;
        }
        // Both branches are needed, since a reused holder keeps the visibility it was given for
        // its previous item.
        if (contact.isPinned) {
            tvNext.setVisibility(View.VISIBLE);
        } else {
            tvNext.setVisibility(View.GONE);
        }
        switch (contact.type) {
            case "phonebook":
                ivAvatar.setImageResource(R.drawable.user_profile_default);
                PhoneBookModel phonebook = contact.phonebook;
                tvName.setText(phonebook.name);
                btnInvite.setVisibility(View.VISIBLE);
                // The invite button forwards to the row's click, so the button and the row send
                // the same SMS invitation.
                btnInvite.setOnClickListener(v -> {
                    itemView.performClick();
                });
                itemView.setOnClickListener(view -> {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("sms://" + phonebook.phonenum));
                    String installUrlSite = "https://download.example";
                    // The invite string resource is filled in order with the contact's name, the
                    // user's own nickname and the install site.
                    String message = String.format(App.getCtx().getString(R.string.sms_invite),
                            phonebook.name, UserMyself.getNickName(), installUrlSite);
                    intent.putExtra("sms_body", message);
                    view.getContext().startActivity(intent);
                });
                break;
            case "jalsatro":
                MsgUserModel jalsatroUser = contact.jalsatro;
                ivAvatar.setAddr(jalsatroUser.getAvatarUrl());
                tvName.setText(jalsatroUser.getNickname());
                btnInvite.setVisibility(View.GONE);
                itemView.setOnClickListener(view -> {
                    // The route call runs on an io scheduler thread. The emitted value is ignored,
                    // and the captured user supplies the id and conversation type. Any error is
                    // only printed.
                    Observable.just(jalsatroUser)
                            .subscribeOn(Schedulers.io())
                            .subscribe(userModel -> {
                                Router.handle(view.getContext(),
                                        UriCreator.conversation(jalsatroUser.getId(), jalsatroUser.getConvType()));
                            }, throwable -> {
                                throwable.printStackTrace();
                            });
                });
                break;

        }
    }
}

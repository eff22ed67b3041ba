/*
 * Shows a profile for the target id taken from the launching intent's data URI, optionally scoped
 * by a conversation type. Each time the activity starts, it requests the profile first from the
 * HTTP cache and then from the network. Every delivered ProfileBean replaces the held one and
 * rebuilds the header, avatar, name, gender icon, action list, optional member list and optional
 * bottom button. Toggling a switch in the action list reloads everything. The bottom button either
 * routes its action URI or, for a group exit, may ask for confirmation, calls a URL and finishes
 * with the EXIT result code.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.netmodels.user.GroupMemberBean;
import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;
import com.jalsatro.jalsatro_android.data.netmodels.user.ProfileBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.jalsatro.jalsatro_android.widgets.actions.ActionListView;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.google.gson.JsonObject;

import rx.Subscription;

public class ProfileActivity extends BaseActivity {
    /**
     * Result code passed to setResult just before finishing, once an exit action has completed.
     */
    public static final int EXIT = 599;
    private HeaderView mHeaderView;
    private ImageView ivGender;
    private ActionListView mActionListView;
    /**
     * Any switch toggle reloads the whole profile instead of patching one row, so the list is
     * rebuilt from the server's answer.
     */
    private ActionListView.OnSwitchCallback mOnSwitchCallback = (sw, checked) -> getData();

    private ProfileBean profileBean;
    private String mTargetId;
    private ConversationType mConversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_user);

        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), v -> finish());

        ivGender = findViewById(R.id.gender);
        aivAvatar = findViewById(R.id.ivAvatar);
        mActionListView = findViewById(R.id.actionMenu);
        mActionListView.setOnSwitchCallback(mOnSwitchCallback);

        Uri uri = getIntent().getData();
        mTargetId = uri.getQueryParameter("target_id");
        // conv_type is parsed only when present and non-empty; otherwise mConversationType stays
        // null and is passed to getProfile as null.
        if (!TextUtils.isEmpty(uri.getQueryParameter("conv_type"))) {
            mConversationType = ConversationType.parse(uri.getQueryParameter("conv_type"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate means the profile is fetched again whenever the
        // activity returns to the foreground, for example after leaving the member list.
        getData();
    }

    private void getData() {
        // The first request accepts only a cached response, however stale, so a stored copy can
        // render at once; refreshWith adds the network request. Each ProfileBean delivered reruns
        // setupViews.
        Subscription details = CacheOb.create(Api.get().getProfile("only-if-cached, max-stale=" + Integer.MAX_VALUE, mTargetId, mConversationType))
                .refreshWith(Api.get().getProfile(Api.NETWORK_VALUE, mTargetId, mConversationType))
                .compose(new NetTransformer<>("details", ProfileBean.class))
                .subscribe(new NetSubscriber<ProfileBean>(o -> {
                    profileBean = o;
                    setupViews();
                }));
        manage(details);
    }

    private AvatarImageView aivAvatar;

    private void setupViews() {
        // An empty title leaves whatever title the header already shows.
        if (!TextUtils.isEmpty(profileBean.title)) {
            mHeaderView.setTitle(profileBean.title);
        }
        aivAvatar.setAddr(profileBean.user.avatar_url);
        ((TextView) findViewById(R.id.tvName)).setText(profileBean.user.name);
        ((TextView) findViewById(R.id.tvNickname)).setText(profileBean.user.nickname);

        String gender = profileBean.user.gender;
        // An empty gender hides the icon. A value other than "female" or "male" shows the icon
        // with its previous image unchanged.
        if (TextUtils.isEmpty(gender)) {
            ivGender.setVisibility(View.GONE);
        } else {
            ivGender.setVisibility(View.VISIBLE);
            if ("female".equals(gender)) {
                ivGender.setImageResource(R.drawable.gender_female);
            } else if ("male".equals(gender)) {
                ivGender.setImageResource(R.drawable.gender_male);
            }
        }

        mActionListView.setData(profileBean.actions);
        // The member section is touched only when the list is non-empty; otherwise it keeps its
        // layout visibility.
        if (profileBean.members != null && profileBean.members.size() > 0) {
            findViewById(R.id.llMembers).setVisibility(View.VISIBLE);
            findViewById(R.id.showAllMember).setOnClickListener(v -> Router.handle(ProfileActivity.this, UriCreator.groupMemberList(mTargetId)));
            LinearLayout list = findViewById(R.id.memberList);
            LayoutInflater inflater = LayoutInflater.from(this);
            // setupViews can run several times, so old rows are cleared first; without this, every
            // reload would append a duplicate set of members.
            list.removeAllViews();

            for (GroupMemberBean groupMemberBean : profileBean.members) {
                View view = inflater.inflate(R.layout.item_group_member, list, false);
                // The row's own divider is hidden, and a half-dp divider view is added after each
                // row instead, the last row included.
                view.findViewById(R.id.tvDivider).setVisibility(View.GONE);
                MsgUserBean userBean = groupMemberBean.user;

                ((AvatarImageView) view.findViewById(R.id.iv_avatar)).setAddr(userBean.avatar_url);
                ((TextView) view.findViewById(R.id.tv_name)).setText(userBean.nickname);

                // userBean is captured per iteration, so each row opens the profile of its own
                // member.
                view.setOnClickListener(v -> Router.handle(ProfileActivity.this, UriCreator.profile(userBean.id)));
                list.addView(view);

                View divider = BxUtils.acquireADividerView(this);
                list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dp2px(0.5f)));
            }
        }

        if (!TextUtils.isEmpty(profileBean.action_text)) {
            findViewById(R.id.exit).setVisibility(View.VISIBLE);
            // Only actions containing /group/exit go through the confirm-and-exit path; any other
            // action is handed straight to the router.
            if (profileBean.action.contains("/group/exit")) {
                findViewById(R.id.exit).setOnClickListener(v -> {
                    Uri uri = UriCreator.fromAction(profileBean.action);
                    handleExitInit(uri);
                });
            } else {
                findViewById(R.id.exit).setOnClickListener(v -> Router.handle(ProfileActivity.this, UriCreator.fromAction(profileBean.action)));
            }

        }
    }

    private void handleExitInit(Uri uri) {
        // A non-empty alert parameter asks for confirmation first; the negative button only
        // dismisses the dialog.
        if (!TextUtils.isEmpty(uri.getQueryParameter("alert"))) {
            new AlertDialog.Builder(this)
                    .setMessage(uri.getQueryParameter("alert"))
                    .setPositiveButton(getString(R.string.positive_button), (dialog, which) -> handleExitUrl(uri))
                    .setNegativeButton(getString(R.string.negative_button), null)
                    .create()
                    .show();
        } else {
            handleExitUrl(uri);
        }
    }

    private void handleExitUrl(Uri uri) {
        // With a url parameter, EXIT is set and the activity finishes inside the subscriber's
        // callback, so nothing closes until the response arrives.
        if (!TextUtils.isEmpty(uri.getQueryParameter("url"))) {
            Api.get().get(Api.NETWORK_VALUE, uri.getQueryParameter("url"))
                    .compose(new NetTransformer<>(JsonObject.class))
                    .subscribe(new NetSubscriber(o -> {
                        setResult(EXIT);
                        finish();
                    }));
        } else {
            // Without a url, the exit is purely local: the result is set and the screen closes at
            // once.
            setResult(EXIT);
            finish();
        }
    }
}

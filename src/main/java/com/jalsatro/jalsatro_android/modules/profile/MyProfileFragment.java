/*
 * Shows the signed-in user's profile header and a menu of actions. Each time the fragment starts,
 * it subscribes to a CacheOb built on the cached profile call and refreshed with the network call.
 * The result passes through a NetTransformer given the key "me" and MyProfileBean.class. Each
 * emitted bean is first synced into the local profile. The header fields are then filled from
 * UserMyself, and the action list from the bean.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.netmodels.user.MyProfileBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseFragment;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.jalsatro.jalsatro_android.widgets.actions.ActionListView;

import rx.Subscription;

public class MyProfileFragment extends BaseFragment {
    private TextView mNickName;
    private TextView mName;
    private AvatarImageView mAvatar;
    private LinearLayout mModify;
    private ActionListView mActionListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        mNickName = rootView.findViewById(R.id.tvNickname);
        mName = rootView.findViewById(R.id.tvName);
        mAvatar = rootView.findViewById(R.id.ivAvatar);
        mModify = rootView.findViewById(R.id.tvModify);
        mActionListView = rootView.findViewById(R.id.ll_menu);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing in onStart rather than onCreateView reloads the profile every time the
        // fragment returns to the foreground. The subscription is handed to the base class through
        // manage().
        Subscription subscription = CacheOb.create(Api.get().getMyProfileCache())
                .refreshWith(Api.get().getMyProfile())
                .compose(new NetTransformer<MyProfileBean>("me", MyProfileBean.class))
                .subscribe(new NetSubscriber<>(myProfileBean -> {
                    // Must run before updateMyInfo, which reads name, nickname and avatar from
                    // UserMyself rather than from the bean; reordering these calls would show the
                    // values from before the sync.
                    BxUtils.syncProfile(myProfileBean.user);
                    updateMyInfo(myProfileBean);
                    mActionListView.setData(myProfileBean.actions);
                }));
        manage(subscription);
    }

    private void updateMyInfo(MyProfileBean myProfileBean) {
        // The listener is replaced on every emission, so the modify button routes to the action of
        // the most recent bean.
        mModify.setOnClickListener(v -> Router.handle(getActivity(), UriCreator.fromAction(myProfileBean.action)));
        mAvatar.setAddr(UserMyself.getAvatar());
        mName.setText(UserMyself.getName());
        mNickName.setText(UserMyself.getNickName());
    }

    @Override
    protected String getPageName() {
        // Fixed name this fragment reports to its base class as the page name.
        return "MyProfileFragment";
    }
}

/*
 * Hosts the four main tabs: a ViewPager whose adapter fills the shared fragments list and also
 * listens for page changes to clear badges on the tab indicator. A layout listener hides the
 * indicator while the soft keyboard is open. On creation the screen also binds the push alias to
 * the user id and checks the server for an app upgrade. A back press is first offered to every tab
 * fragment.
 */
package com.jalsatro.jalsatro_android.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.base.BaseFragment;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.modules.contact.ContactUserFragment;
import com.jalsatro.jalsatro_android.modules.convs.ConversationFragment;
import com.jalsatro.jalsatro_android.modules.discover.DiscoverFragment;
import com.jalsatro.jalsatro_android.modules.profile.MyProfileFragment;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private AlphaTabsIndicator alphaTabsIndicator;
    private View parent;

    /**
     * Filled only by MainAdapter's constructor. The order of the list is the tab order, and
     * onPageSelected depends on positions 0 to 3.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.viewPager);
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainAdapter);
        // The same adapter object serves as both the page source and the page-change listener.
        viewPager.addOnPageChangeListener(mainAdapter);
        alphaTabsIndicator = findViewById(R.id.alphaIndicator);
        alphaTabsIndicator.setViewPager(viewPager);

        parent = findViewById(R.id.parent);
        // hide the tab bar while the soft keyboard takes up the screen
        parent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // When the keyboard opens, the parent shrinks while the root view keeps its height.
            // For example, if dp2px(128) is 384, a root of 1920 and a parent of 1200 differ by
            // 720, so the bar is hidden.
            int heightDiff = parent.getRootView().getHeight() - parent.getHeight();

            if (heightDiff > DpUtils.dp2px(128)) {
                alphaTabsIndicator.setVisibility(View.GONE);
            } else {
                alphaTabsIndicator.setVisibility(View.VISIBLE);
            }
        });

        // The alias is the user id, the same value that SignOutUtils unbinds on sign-out.
        PushManager.getInstance().bindAlias(this, UserMyself.getUserId());

        handleUpgradeDialog();
    }

    private void handleUpgradeDialog() {
        Api.get().upgrade()
                .compose(new NetTransformer<>(JsonObject.class))
                .subscribe(new NetSubscriber<>(o -> {
                    JsonObject bean = o;

                    // The response must hold an "upgrade" object with should_upgrade, alert_title,
                    // alert_desc, download_url and force_upgrade.
                    JsonObject upgradeObj = bean.get("upgrade").getAsJsonObject();

                    if (upgradeObj.get("should_upgrade").getAsBoolean()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(upgradeObj.get("alert_title").getAsString());
                        builder.setMessage(upgradeObj.get("alert_desc").getAsString());

                        builder.setPositiveButton(getString(R.string.positive_button), (dialog, which) -> {
                            Uri uri = Uri.parse(upgradeObj.get("download_url").getAsString());
                            // Passes download_url to whatever app handles ACTION_VIEW for that
                            // URI.
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        });

                        if (!upgradeObj.get("force_upgrade").getAsBoolean()) {
                            builder.setNegativeButton(getString(R.string.negative_button), null);
                        } else {
                            // A forced upgrade has no negative button and cannot be dismissed by
                            // back or an outside touch, so the positive button is the only choice.
                            builder.setCancelable(false);
                        }

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // Fragments are asked in tab order, including tabs that are not on screen. The first
        // fragment that returns true consumes the press.
        for (BaseFragment fragment : fragments) {
            if (fragment.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Creating this adapter fills the fragments list, so it must be built before getItem, getCount
     * or onBackPressed depend on that list.
     */
    private class MainAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public MainAdapter(FragmentManager fm) {
            super(fm);

            fragments.add(new ConversationFragment());
            fragments.add(new ContactUserFragment());
            fragments.add(new DiscoverFragment());
            fragments.add(new MyProfileFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the conversations tab lowers its badge by one each time, down to 0. Discover
            // removes the current tab's mark, and profile calls removeAllBadge.
            if (position == 0) {
                alphaTabsIndicator.getTabView(0).showNumber(
                        Math.max(0, alphaTabsIndicator.getTabView(0).getBadgeNumber() - 1)
                );
            } else if (2 == position) {
                alphaTabsIndicator.getCurrentItemView().removeShow();
            } else if (3 == position) {
                alphaTabsIndicator.removeAllBadge();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

/*
 * setViewPager treats the first getCount() children as tabs in page order, so the XML must hold
 * that many AlphaTabView children. During a swipe the two neighbouring tabs split the highlight:
 * at offset 0.3 they get 0.7 and 0.3.
 */
package com.yinglan.alphatabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AlphaTabs library (not served here): a bottom tab bar whose AlphaTabView
 * children (one per ViewPager page, laid out in XML) switch the pager when tapped and fade their
 * highlight with the pager's scroll.
 */
public class AlphaTabsIndicator extends LinearLayout {

    private final List<AlphaTabView> mTabViews = new ArrayList<>();
    private ViewPager mViewPager;

    public AlphaTabsIndicator(Context context) {
        this(context, null);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabViews.clear();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            AlphaTabView tab = (AlphaTabView) getChildAt(i);
            final int position = i;
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position, false));
            tab.setIconAlpha(i == viewPager.getCurrentItem() ? 1f : 0f);
            mTabViews.add(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset > 0) {
                    mTabViews.get(position).setIconAlpha(1 - positionOffset);
                    mTabViews.get(position + 1).setIconAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTabViews.size(); i++) {
                    mTabViews.get(i).setIconAlpha(i == position ? 1f : 0f);
                }
            }
        });
    }

    public AlphaTabView getTabView(int position) {
        return mTabViews.get(position);
    }

    public AlphaTabView getCurrentItemView() {
        return mTabViews.get(mViewPager.getCurrentItem());
    }

    public void removeAllBadge() {
        for (AlphaTabView tab : mTabViews) {
            tab.removeShow();
        }
    }
}

/*
 * Popup menu, 150dp wide, built from PopmenuBean entries, with an icon and text on each row and
 * thin dividers between rows. Each row carries its action string as its view tag. One shared click
 * listener turns that tag into a Uri with UriCreator.fromAction, hands it to Router, and dismisses
 * the popup. setMenuItems can be called again, since it clears earlier rows first.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.PopmenuBean;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class MenuPopwindow extends PopupWindow {

    private Context mCtx;
    private LinearLayout mList;
    /**
     * Shared by all rows. The tag must be the String set in setMenuItems or the cast fails.
     */
    private View.OnClickListener onMenuItemClickListener = view
            -> {
        String uriString = (String) view.getTag();
        Uri uri = UriCreator.fromAction(uriString);
        Router.handle(mList.getContext(), uri);
        dismiss();

    };

    public MenuPopwindow(Context context) {
        super(context);
        mCtx = context;
        // Focusable and outside-touchable with a background drawable set, so a tap outside the
        // popup closes it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(DpUtils.dp2px(150));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        mList = new LinearLayout(mCtx);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundResource(R.drawable.popmenu_bg);
        setContentView(mList);
        setAnimationStyle(R.style.AnimHead);

    }

    public void setMenuItems(List<PopmenuBean> menu) {
        LayoutInflater inflater = LayoutInflater.from(mList.getContext());
        // Clears the previous rows so repeated calls do not stack menus.
        mList.removeAllViews();
        final int count = menu.size();
        for (int i = 0; i < count; i++) {
            View menuItem = inflater.inflate(R.layout.item_title_popup, mList, false);
            PopmenuBean menuBean = menu.get(i);
            Glide.with(mCtx).load(BxUtils.resolveImgUri(menuBean.icon_url)).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) menuItem.findViewById(R.id.icon));
            ((TextView) menuItem.findViewById(R.id.txt_title)).setText(menuBean.desc);
            menuItem.setTag(menuBean.action);
            menuItem.setOnClickListener(onMenuItemClickListener);
            mList.addView(menuItem);
            // Dividers go only between rows: 3 items get 2 dividers, and 1 item gets none.
            if (i < count - 1) {
                View v = BxUtils.acquireADividerView(mList.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dp2px(0.5f));
                // The left margin is 44 − 22.5 = 21.5dp, converted to pixels.
                lp.leftMargin = DpUtils.dp2px(44 - 22.5f);
                mList.addView(v, lp);
            }

        }

    }
}

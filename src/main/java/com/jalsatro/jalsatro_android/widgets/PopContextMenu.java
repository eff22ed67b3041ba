/*
 * A full-screen popup with one row for each enum constant given at construction, labelled by its
 * toString and tagged with the constant. Each show call binds a data item, makes visible only the
 * rows whose constants are in the given array, and centres the popup. Tapping a row passes its
 * constant and the bound item to the callback and then dismisses. Tapping the backdrop only
 * dismisses.
 */
package com.jalsatro.jalsatro_android.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;

/**
 * T is the item handed back to the callback; C is the enum whose constants become the menu rows.
 */
public class PopContextMenu<T, C extends Enum> extends PopupWindow {
    private LinearLayout mList;
    private Callback<T, C> mCallback;
    /**
     * Set by show and cleared in dismiss, so it is only meaningful while the popup is open.
     */
    private T menuData;

    public PopContextMenu(Context context, C[] menu, Callback<T, C> callback) {
        super(context);
        mCallback = callback;

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.widget_popup_context_menu, null);
        v.setOnClickListener(view -> dismiss());

        mList = v.findViewById(R.id.menuList);
        int count = menu.length;

        for (int i = 0; i < count; i++) {
            View view = inflater.inflate(R.layout.widget_popup_context_menu_item, mList, false);
            TextView text = view.findViewById(R.id.text);
            text.setText(menu[i].toString());
            // The tag on the text lets the click listener know which constant was chosen; the tag
            // on the row is what show reads to decide visibility.
            text.setTag(menu[i]);
            text.setOnClickListener(mOnMenuClickListener);
            // The last row's divider starts hidden; show recomputes every divider each time it
            // opens.
            if (i == count - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            view.setTag(menu[i]);
            mList.addView(view);
        }

        this.setTouchable(true);
        this.setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_context_menu_bg)));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(v);

        setAnimationStyle(R.style.AnimPopContextMenu);
    }


    public void show(View decor, T messageEntity, C[] shows) {
        this.menuData = messageEntity;
        int showLastOneCount = shows.length;
        int alreadyShowCount = 0;
        int count = mList.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mList.getChildAt(i);
            if (findShows(shows, (C) v.getTag())) {
                v.setVisibility(View.VISIBLE);
                alreadyShowCount++;
            } else {
                v.setVisibility(View.GONE);
            }
            // A row's divider stays visible while fewer than shows.length rows have been made
            // visible. For example, with two matching rows the first keeps its divider, and the
            // second and every row after it lose theirs.
            if(alreadyShowCount < showLastOneCount){
                v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }else {
                v.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }
        // Zero offsets with CENTER; because the popup is MATCH_PARENT in both directions, it
        // covers the window that decor belongs to.
        this.showAtLocation(decor, Gravity.CENTER, 0, 0);
    }

    public interface Callback<T, C> {
        void onSelect(C ms, T data);
    }

    private final View.OnClickListener mOnMenuClickListener = v -> {
        C select = (C) v.getTag();
        mCallback.onSelect(select, menuData);
        dismiss();
    };

    private boolean findShows(C[] shows, C id) {
        boolean found = false;
        for (C menu : shows) {
            // Comparing references is enough because each enum constant exists only once.
            if (id == menu) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void dismiss() {
        // The row click listener calls onSelect before dismiss, so the callback still receives the
        // item before it is cleared here.
        menuData = null;
        super.dismiss();
    }
}

/*
 * Builds a vertical list of action rows from a list of ActionModel entries, choosing a tappable
 * link row or a toggle row from each entry's type. All toggle rows report changes through one
 * shared listener, which forwards to an optional callback. Each row is full width and 40dp tall,
 * and rows are split either by a thin divider or by a 25dp gap.
 */
package com.jalsatro.jalsatro_android.widgets.actions;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;

import java.util.List;

public class ActionListView extends LinearLayout {

    public interface OnSwitchCallback {
        void onSwitch(SwitchCompat sc, boolean isOn);
    }

    private OnSwitchCallback mOnSwitchCallback;

    private List<ActionModel> mDataSet;

    /**
     * Reads mOnSwitchCallback only when a switch fires, so setOnSwitchCallback may be called after
     * setData; with no callback set the event is dropped.
     */
    private SwitchActionView.OnSwitchListener mSwitchClickListener = (sc, isOn) -> {
        if (mOnSwitchCallback != null) {
            mOnSwitchCallback.onSwitch(sc, isOn);
        }
    };

    public void setOnSwitchCallback(OnSwitchCallback onSwitchCallback) {
        this.mOnSwitchCallback = onSwitchCallback;
    }

    public ActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ActionListView(Context context) {
        super(context);

        init();
    }

    public ActionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void setData(List<ActionModel> dataList) {
        // A null list leaves the rows already shown in place, while an empty list clears them.
        if (dataList == null) return;

        removeAllViews();

        mDataSet = dataList;

        final int count = mDataSet.size();

        for (int i = 0; i < count; i++) {
            View menuItem = null;
            ActionModel actionsModel = mDataSet.get(i);
            if ("normal".equals(actionsModel.type)) {
                menuItem = NormalActionView.create(getContext(), actionsModel.icon_url, actionsModel.desc, actionsModel.action, actionsModel.comment);
            } else if ("switch".equals(actionsModel.type)) {
                SwitchActionView switchActionView = SwitchActionView.create(getContext(), actionsModel.icon_url, actionsModel.desc, actionsModel.is_on, actionsModel.on, actionsModel.off, actionsModel.alert_title, actionsModel.alert_desc);
                switchActionView.setOnSwitchListener(mSwitchClickListener);
                menuItem = switchActionView;
            } else {
                // Entries whose type is neither normal nor switch get no row and no divider.
                continue;
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DpUtils.dp2px(40));

            if (actionsModel.separator) {
                params.topMargin = DpUtils.dp2px(25);
            } else {
                // Rows that do not start a separator group get a 0.5dp divider above them, except
                // at data index 0; the index counts data entries, so a skipped first entry still
                // leaves a divider above the next row.
                if (i - 1 >= 0) {
                    View divider = BxUtils.acquireADividerView(getContext());
                    addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dp2px(0.5f));
                }
            }

            addView(menuItem, params);
        }
    }
}

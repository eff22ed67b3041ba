/*
 * Shows AdapterDataModel entries as rows, each row being a NormalActionView created in code rather
 * than inflated. onCreateViewHolder makes a full-width row 40dp tall. onBindViewHolder passes the
 * entry's icon URL, description and action to the view's setData.
 */
package com.jalsatro.jalsatro_android.modules.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.actions.NormalActionView;

import java.util.List;

public class DiscoverListAdapter extends RecyclerView.Adapter<DiscoverListAdapter.DiscoverListViewHolder> {

    private List<AdapterDataModel> mDatas;

    public DiscoverListAdapter(final List<AdapterDataModel> datas) {
        mDatas = datas;
    }

    @Override
    public DiscoverListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final NormalActionView normalActionView = new NormalActionView(parent.getContext());
                              // RecyclerView.LayoutParams is needed because the row's parent is
                              // the RecyclerView; the height is fixed at 40dp whatever the
                              // content.
                              normalActionView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dp2px(40)));

        return new DiscoverListViewHolder(normalActionView);
    }

    @Override
    public void onBindViewHolder(final DiscoverListViewHolder holder, final int position) {
        final AdapterDataModel dataModel = mDatas.get(position);
        // The cast holds because onCreateViewHolder only ever creates NormalActionView items.
        final NormalActionView normalActionView = (NormalActionView) holder.itemView;

        normalActionView.setData(dataModel.iconUrl, dataModel.desc, dataModel.action);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Needs no fields, because itemView is itself the NormalActionView that binding writes to.
     */
    public static class DiscoverListViewHolder extends RecyclerView.ViewHolder {
        public DiscoverListViewHolder(final View itemView) {
            super(itemView);
        }

    }
}

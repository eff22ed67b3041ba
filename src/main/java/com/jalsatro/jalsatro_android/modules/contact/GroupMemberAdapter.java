/*
 * Feeds a RecyclerView with group-member rows of a single view type, from a list given through
 * setDatas. onBindViewHolder picks each row's divider style by comparing the row's index letter
 * with the row before, writes it onto the model, and passes the model, this adapter and the
 * position to GroupMemberViewHolder.bind. scrollToPosition uses the same index letters to jump to
 * a row, through the RecyclerView given to the constructor, whose layout manager must be a
 * LinearLayoutManager. setDatas must run before the RecyclerView asks for a count, because
 * getItemCount reads mDatas without a null check.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.data.models.contact.GroupMemberItemModel;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberViewHolder> {

    private static final int CONTACT_VIEW_TYPE = 101;
    /**
     * Held by reference, and bind writes dividerType and showBox back onto its items, so the
     * caller's list sees those changes.
     */
    private List<GroupMemberItemModel> mDatas; // 完整数据源
    private RecyclerView mRecyclerView;
    private View.OnClickListener mItemClickListener;

    public GroupMemberAdapter(RecyclerView rvContacts, View.OnClickListener itemClickListener) {
        this.mRecyclerView = rvContacts;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_view_holder, parent, false), mItemClickListener);
    }

    @Override
    public void onBindViewHolder(GroupMemberViewHolder holder, final int position) {
        GroupMemberItemModel groupMemberItemModel = mDatas.get(position);

        // Example: indexes A, A, B give a text divider at 0, a plain line at 1, and a text divider
        // at 2 unless item 2 is pinned.
        if (position == 0) {
            // 第一项总是显示带索引的分割线
            groupMemberItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_TEXT;

        } else if (position > 0 && !mDatas.get(position).index.equals(mDatas.get(position - 1).index) && !mDatas.get(position).isPinned) {
            // 索引与上一项不同且未置顶时，显示带索引的分割线
            groupMemberItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_TEXT;

        } else {
            // Reached when the index matches the previous item or the item is pinned, so a pinned
            // item after the first never gets a letter header.
            groupMemberItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_DIVIDER;
        }
        holder.bind(groupMemberItemModel, GroupMemberAdapter.this, position);
    }

    @Override
    public int getItemViewType(int position) {
        // One constant type, so every row shares the same pool of holders.
        return CONTACT_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setDatas(List<GroupMemberItemModel> data) {
        // Swaps the reference and refreshes everything, with no item animations.
        this.mDatas = data;
        notifyDataSetChanged();
    }

    /**
     * 滚动到第一个与传入的首字母索引相同的位置
     */
    public void scrollToPosition(String index) {
        // Linear scan that stops at the first match. If no item has this index nothing scrolls. A
        // null index throws when equals is called on it.
        for (int i=0; i<mDatas.size(); i++) {
            if (index.equals(mDatas.get(i).index)) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Offset 0 puts the matching row at the top edge instead of just making it
                // visible.
                layoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }
}

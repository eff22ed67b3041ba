/*
 * Shows ContactItemModel rows in ContactViewHolder and filters them by name. setContacts keeps two
 * private copies: mContacts, the rows on screen, and mCopyContacts, the full set the filter
 * searches, so filtering can shrink and regrow the visible list without touching the caller's
 * list. Each row's divider is decided at bind time from its position, whether a click listener is
 * set, index changes and pinning, and is written back into the model. scrollToPosition jumps to
 * the first visible row with a given index.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Filterable {

    private static final int CONTACT_VIEW_TYPE = 101;
    private List<ContactItemModel> mContacts;
    private List<ContactItemModel> mCopyContacts;
    private RecyclerView mRecyclerView;
    /**
     * When set, row 0 gets a text divider, and each row view is tagged with its model and forwards
     * its clicks here.
     */
    private View.OnClickListener onItemClickListener;

    public ContactListAdapter(RecyclerView rvContacts) {
        mRecyclerView = rvContacts;
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener){
        onItemClickListener  = onClickListener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_view_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Divider rules, by example with indexes A, A, B and no listener: row 0 gets none, row 1 a
        // plain divider, row 2 a text divider because its index differs from row 1. A pinned row
        // past position 0 never gets a text divider. The result is stored in the model, so it is
        // recomputed from the current position each time the row is bound.
        ContactItemModel contactItemModel = mContacts.get(position);

        // handle divider text
        if (position == 0 && onItemClickListener==null) {
            // set index divider
            contactItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_NONE;
        } else if(position == 0 && onItemClickListener!=null){
            // set index divider 通讯录标题显示
            contactItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_TEXT;
        } else if (position > 0 && !mContacts.get(position).index
                .equals(mContacts.get(position - 1).index) && !mContacts.get(position).isPinned ) {
            // set index divider when the index changes
            contactItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_TEXT;

        } else {
            // set none divider
            contactItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_DIVIDER;
        }

        holder.bind(contactItemModel);

        if(onItemClickListener!=null){
            // The tag lets the one shared listener tell which row was clicked.
            holder.itemView.setTag(contactItemModel);
            holder.itemView.setOnClickListener((view)->{
                onItemClickListener.onClick(view);
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type.
        switch (position) {
            default:
                return CONTACT_VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    //设置数据
    public void setContacts(List<ContactItemModel> data) {
        // Both are fresh copies, so the filter can clear mContacts without emptying the caller's
        // list or the full set.
        mContacts = new ArrayList<>(data);
        mCopyContacts = new ArrayList<>(mContacts);
        this.notifyDataSetChanged();
    }

    //设置数据
    public void setContacts(List<ContactItemModel> contacts, String filterStr) {
        setContacts(contacts);
        // Filter runs performFiltering off the UI thread and publishes later, so the unfiltered
        // list shows first.
        getFilter().filter(filterStr);
    }

    @Override
    public Filter getFilter() {
        return new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
                // An empty or null constraint restores the full copy. Otherwise matching is a
                // case-insensitive substring test on the nickname for jalsatro rows and on the
                // phonebook name for phonebook rows, so li matches Lily. Rows of any other type
                // are dropped.
                if (constraint != null && constraint.length() != 0) {
                    // 判断条件
                    ArrayList<ContactItemModel> newValues = new ArrayList();
                    // This searches the full copy, so a shorter query widens the list
                    // again.
                    for (ContactItemModel value : mCopyContacts) {
                        switch (value.type){
                            case "jalsatro":
                                if(value.jalsatro.getNickname().toUpperCase().contains(constraint.toString().toUpperCase())){
                                    newValues.add(value);
                                }

                                break;
                            case "phonebook":
                                if(value.phonebook.name.toUpperCase().contains(constraint.toString().toUpperCase())){
                                    newValues.add(value);
                                }
                                break;
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();

                }else{
                    results.values = mCopyContacts; results.count = mCopyContacts.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                //通知更新数据
                mContacts.clear();
                mContacts.addAll((List<ContactItemModel>) filterResults.values);
                // count is 0 only when nothing matched a non-empty query, which shows an empty
                // list, or when the full set is empty, which resets both lists from the copy.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                }else if(constraint.length()!=0){
                    notifyDataSetChanged();
                }else{
                    setContacts(mCopyContacts);
                }
            }
        };
    }

    /**
     * Jump to specific position when user start to drag the side bar
     * @param index index of first word of user's name
     */
    public void scrollToPosition(String index) {
        // Searches the displayed list, so an index hidden by the filter does not scroll; offset 0
        // puts the matched row at the top.
        for (int i = 0; i < mContacts.size(); i++) {
            if (index.equals(mContacts.get(i).index)) {
                ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }
}

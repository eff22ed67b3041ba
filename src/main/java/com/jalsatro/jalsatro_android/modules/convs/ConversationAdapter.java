/*
 * Lists conversations, with an optional warning row on top. When the warning is shown it takes
 * adapter position 0 and every conversation moves down one, and getDataPositionOfView and update
 * translate between adapter and list positions. warningState adds or removes that row with an
 * insert or remove notification, while setConversations replaces the list and refreshes all rows.
 * Taps and long taps reach the OnItemClickListener with the ConvBean under the row.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvBean;
import com.jalsatro.jalsatro_android.extras.recycler.BindableViewHolder;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<BindableViewHolder> {
    public static final int VIEWTYPE_WARNING = 1000;
    public static final int VIEWTYPE_CONV = 2000;
    private List<ConvBean> mConvs;
    /**
     * When true, adapter position 0 is the warning row, not a conversation.
     */
    private boolean mShowWarning = false;
    private String mWarningMsg;
    private OnItemClickListener<ConvBean> onItemClickListener;

    public ConversationAdapter(OnItemClickListener<ConvBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setConversations(List<ConvBean> conversations) {
        mConvs = conversations;
        notifyDataSetChanged();
    }

    @Override
    public BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns these two types.
        if (viewType == VIEWTYPE_CONV) {
            return new ConversationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_conversation, parent, false));
        } else if (viewType == VIEWTYPE_WARNING) {
            return new WarningHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_conversation_warning, parent, false));
        }
        return null;

    }

    @Override
    public void onBindViewHolder(BindableViewHolder holder, final int position) {
        // The warning row gets no click listeners.
        if (mShowWarning && position == 0) {
            holder.bind(mWarningMsg);
        } else {
            // The row's position and the warning flag are both read when the click happens, since
            // the warning row can come or go without rebinding this row.
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, mConvs.get(getDataPositionOfView(holder.getAdapterPosition()))));
            holder.itemView.setOnLongClickListener(v -> onItemClickListener.onItemLongClick(v, mConvs.get(getDataPositionOfView(holder.getAdapterPosition()))));
            // Example: with the warning shown, adapter position 3 binds mConvs index 2.
            holder.bind(mConvs.get(getDataPositionOfView(position)));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero, so the adapter can be attached before setConversations.
        int c = mConvs == null ? 0 : mConvs.size();
        return mShowWarning ? c + 1 : c;
    }

    @Override
    public int getItemViewType(int position) {
        return mShowWarning && position == 0 ? VIEWTYPE_WARNING : VIEWTYPE_CONV;
    }

    public void warningState(boolean showWarning, String msg) {
        Log.d("####", "Adapter origin showwaing:" + mShowWarning + "  now:" + showWarning);
        // Acts only when the flag changes. A call with the same flag and new text leaves the old
        // message in place.
        if (showWarning != mShowWarning) {
            mShowWarning = showWarning;
            mWarningMsg = msg;
            if (mShowWarning) {
                // Insert and remove at 0 shift the conversation rows by one, with animation and no
                // full rebind.
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    public void update(ConvBean convBean) {
        String targetId = convBean.peer.id;
        String convType = convBean.conv_type;
        final int count = mConvs.size();
        for (int i = 0; i < count; i++) {
            ConvBean conv = mConvs.get(i);
            // Rows match on peer id and conv_type, and every match is refreshed, not just the
            // first. mConvs must already be set.
            if (conv.peer.id.equals(targetId) && conv.conv_type.equals(convType)) {
                // 显示警告项时，视图位置比数据位置多一
                notifyItemChanged(mShowWarning ? i + 1 : i);
            }
        }
    }

    public int getDataPositionOfView(int pos) {
        // Example: with the warning shown, adapter position 0 maps to -1, which is no list index,
        // so only conversation rows should be passed in.
        return mShowWarning ? pos - 1 : pos;
    }
}

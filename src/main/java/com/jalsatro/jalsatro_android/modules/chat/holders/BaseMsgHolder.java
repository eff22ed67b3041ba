/*
 * Base for chat message view holders. The generic bind from BindableViewHolder forwards to onBind,
 * which each message type implements. bindGlobalListener is an optional hook for list-wide
 * listeners such as long-press.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.recycler.BindableViewHolder;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;

public abstract class BaseMsgHolder extends BindableViewHolder<MsgHolderModel> {
    // Type of the conversation being shown, shared by all message holders
    public static ConversationType conversationType;
    public BaseMsgHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MsgHolderModel item) {
        onBind(item);
    }

    public abstract void onBind(MsgHolderModel msg);

    /**
     * Does nothing by default; subclasses override it to attach the listener to the view that
     * should react.
     */
    public void bindGlobalListener(MsgHolderModel msg, OnItemClickListener<MsgHolderModel> onItemClickListener) {

    }
}

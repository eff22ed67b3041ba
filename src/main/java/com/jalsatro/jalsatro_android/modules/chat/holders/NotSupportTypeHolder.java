/*
 * Stands in for message types that no other holder renders. Its onBind ignores the model, so the
 * row shows only its inflated layout.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;

public class NotSupportTypeHolder extends BaseMsgHolder  {
    public NotSupportTypeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(MsgHolderModel msg) {

    }

}

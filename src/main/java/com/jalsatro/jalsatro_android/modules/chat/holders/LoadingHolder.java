/*
 * Displays a row whose only job is a loading indicator. Binding ignores the message model and
 * loads the loading drawable into the row's image view through Glide.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.view.View;
import android.widget.ImageView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.bumptech.glide.Glide;

public class LoadingHolder extends BaseMsgHolder {
    private ImageView mIvLoading;

    public LoadingHolder(View itemView) {
        super(itemView);
        mIvLoading = itemView.findViewById(R.id.ivLoading);
    }

    @Override
    public void onBind(MsgHolderModel msg) {
        Glide.with(itemView.getContext()).load(R.drawable.loading).into(mIvLoading);
    }
}

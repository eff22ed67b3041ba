/*
 * Binds the warning row that ConversationAdapter shows at position 0, setting the message passed
 * to warningState as its text.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import android.view.View;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.recycler.BindableViewHolder;

public class WarningHolder extends BindableViewHolder<String> {
    private TextView mWarningText;

    public WarningHolder(View itemView) {
        super(itemView);
        mWarningText = itemView.findViewById(R.id.warning_text);
    }

    @Override
    public void bind(String msg) {
        mWarningText.setText(msg);
    }
}

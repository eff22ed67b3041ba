/*
 * Builds the text input bar of a chat screen. newInstance packs the target id, the conversation
 * type and three visibility flags into the fragment arguments, and onCreateView reads them back
 * before init wires up the views. A text watcher swaps the send icon between enabled and disabled
 * as the field gains or loses text, and it keeps that state in the send button's tag. Taps go to
 * onClick, which sends the typed text through MsgSender, asks the listener to switch input panels,
 * or routes the camera, photo, sendRedpacket and transferUsingId URIs. onClick does nothing until
 * setSwitchListener has supplied a listener.
 */
package com.jalsatro.jalsatro_android.modules.chat.input;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.message.MsgSender;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;

public class InputFragment extends Fragment implements View.OnClickListener {

    private static final int REQ_TRANSFER = 0x220;

    private String mTargetId;
    private ConversationType mConversationType;

    private EditText mInputText;
    private ImageView mSendButton;

    private ImageView mActionSwitch;
    private ImageView mActionTakePhoto;
    private ImageView mActionAttachPhoto;
    private ImageView mActionTransfer;
    private ImageView mActionRedpacket;

    private boolean mShowSwitcher, mShowTransfer, mShowRedpacket;

    private long mLastOnTypingNotification;

    /**
     * Set from outside through setSwitchListener; while it is null, onClick ignores every tap,
     * including send.
     */
    private OnSwitchListener mSwitchListener;

    /**
     * Stores the conversation type as its int value, which onCreateView turns back with
     * ConversationType.ofValue, so the type must not be null here; both sides must use the same
     * string keys.
     */
    public static InputFragment newInstance(String targetId,
                                            ConversationType conversationType,
                                            boolean showSwitcher,
                                            boolean showTransfer,
                                            boolean showRedpacket) {
        InputFragment fragment = new InputFragment();
        Bundle b = new Bundle();
        b.putBoolean("showSwitcher", showSwitcher);
        b.putBoolean("showTransfer", showTransfer);
        b.putBoolean("showRedpacket", showRedpacket);

        b.putString("targetId", targetId);
        b.putInt("ConversationType", conversationType.value());
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_chat_input, container, false);

        // The arguments come from newInstance; building the fragment any other way leaves them
        // null, and these reads then fail.
        Bundle b = getArguments();
        mShowSwitcher = b.getBoolean("showSwitcher");
        mShowTransfer = b.getBoolean("showTransfer");
        mShowRedpacket = b.getBoolean("showRedpacket");

        mTargetId = b.getString("targetId");
        mConversationType = ConversationType.ofValue(b.getInt("ConversationType"));

        init(inflate);
        return inflate;
    }

    private void init(View v) {
        mInputText = v.findViewById(R.id.chatTextInput_editText);
        mSendButton = v.findViewById(R.id.chatTextInput_send);
        // The tag holds the send button's enabled state as a Boolean. It must be set before the
        // watcher runs, because the watcher unboxes it and a null tag would throw.
        mSendButton.setTag(false);

        mActionSwitch = v.findViewById(R.id.action_switch);
        mActionTakePhoto = v.findViewById(R.id.action_takePhoto);
        mActionAttachPhoto = v.findViewById(R.id.action_attachPhoto);

        mActionRedpacket = v.findViewById(R.id.action_attachRedpacket);
        mActionTransfer = v.findViewById(R.id.action_transfer);

        mSendButton.setOnClickListener(this);
        mActionSwitch.setOnClickListener(this);
        mActionTakePhoto.setOnClickListener(this);
        mActionAttachPhoto.setOnClickListener(this);
        mActionRedpacket.setOnClickListener(this);
        mActionTransfer.setOnClickListener(this);

        // Each flag can only turn its button visible; when a flag is false, the button keeps the
        // visibility set in the layout.
        if (mShowSwitcher) mActionSwitch.setVisibility(View.VISIBLE);
        if (mShowTransfer) mActionTransfer.setVisibility(View.VISIBLE);
        if (mShowRedpacket) mActionRedpacket.setVisibility(View.VISIBLE);

        mInputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(s == null) return;

                long now = SystemClock.elapsedRealtime(); // milliseconds
                long duration = now - mLastOnTypingNotification;

                if (mSwitchListener != null) {
                    // A new stamp is recorded only for non-empty text when more than 2000 ms have
                    // passed since the previous one. With a stamp at 0, edits at 1000 and 2500 ms
                    // record only the second.
                    if (s.length() > 0 && duration > 2000) {
                        mLastOnTypingNotification = SystemClock.elapsedRealtime();
                    }
                }

                boolean hasText = s.length() > 0;
                // Returns early when the icon already matches the text state, so the image is
                // swapped only when the field crosses between empty and non-empty: typing "a" then
                // "ab" enables the icon once, and the second edit stops here.
                if ((hasText && (Boolean) mSendButton.getTag()) || (!hasText && !(Boolean) mSendButton.getTag())) {
                    return;
                }

                if (hasText) {
                    mSendButton.setImageResource(R.drawable.send_enabled);
                    mSendButton.setTag(true);
                } else {
                    mSendButton.setImageResource(R.drawable.send_disabled);
                    mSendButton.setTag(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mSwitchListener == null) return;
        switch (v.getId()) {
            case R.id.chatTextInput_send:
                // Empty text sends nothing. The text is read for sending before the field is
                // cleared, and clearing fires the watcher, which disables the send icon again.
                if (!TextUtils.isEmpty(mInputText.getText())) {
                    MsgSender.getInstance().sendTxtMsg(mTargetId, mConversationType, mInputText.getText().toString());
                    mInputText.setText("", TextView.BufferType.EDITABLE);
                }
                break;
            case R.id.action_switch:
                // Passes INPUT_FRAGMENT_TYPE_NORMAL with the root view; VendorInputFragment passes
                // INPUT_FRAGMENT_TYPE_VENDOR for its own switch button.
                mSwitchListener.onInputSwitch(getView(), OnSwitchListener.INPUT_FRAGMENT_TYPE_NORMAL);
                break;
            case R.id.action_takePhoto:
                Router.handle(getActivity(), UriCreator.camera(mTargetId, mConversationType));
                break;
            case R.id.action_attachPhoto:
                Router.handle(getActivity(), UriCreator.photo(mTargetId, mConversationType));
                break;
            case R.id.action_attachRedpacket:
                Router.handle(getActivity(), UriCreator.sendRedpacket(mTargetId, mConversationType));
                break;
            case R.id.action_transfer:
                Router.handle(getActivity(), UriCreator.transferUsingId(mTargetId, mConversationType));
                break;
        }
    }

    public void setSwitchListener(OnSwitchListener mSwitchListener) {
        this.mSwitchListener = mSwitchListener;
    }

}

/*
 * Lets the user choose who to send BTC to: by scanning a QR code, by picking a contact, or by
 * typing an address. Scanning is routed directly and gets no result back. The contact and address
 * pickers are started for a result, and onActivityResult turns that result into a transfer route
 * and closes this screen.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.modules.contact.ContactSelectActivity;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;

public class SendBtcActivity extends BaseActivity {

    /**
     * These request codes tell onActivityResult which child screen returned, so they must stay
     * distinct.
     */
    private static final int REQ_INPUT = 989;
    private static final int REQ_CONTACT = 990;
    private HeaderView mHeaderView;
    private LinearLayout mScan;
    private LinearLayout mContact;
    private LinearLayout mInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendbtc);

        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), v -> {
            SendBtcActivity.this.finish();
        });

        mHeaderView.setTitle(getString(R.string.send_btc),
            getString(R.string.jalsatro_security_transfer));

        mScan = findViewById(R.id.fromScanner);

        mContact = findViewById(R.id.fromContact);

        mInput = findViewById(R.id.fromAddr);

        mScan.setOnClickListener(v -> Router.handle(this, UriCreator.qrScanner()));

        mContact.setOnClickListener(v ->
        {
            Intent intent_contact = new Intent(this, ContactSelectActivity.class);
            // The type extra tells the contact picker that the selection is for a transfer.
            intent_contact.putExtra("type", ContentType.TRANSFER.toString());
            startActivityForResult(intent_contact, REQ_CONTACT);
        });

        mInput.setOnClickListener(v ->
        {
            Intent intent_input = new Intent(this, InputSingleActivity.class);
            startActivityForResult(intent_input, REQ_INPUT);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A cancelled pick matches neither branch and leaves
        // this screen open.
        if (requestCode == REQ_INPUT && resultCode == Activity.RESULT_OK) {
            // The typed text from the "content" extra is passed on as a BTC address, always with a
            // PRIVATE conversation type.
            Router.handle(this, UriCreator.transferUsingBtcAddr(data.getStringExtra("content"),
                ConversationType.PRIVATE));
            this.finish();
        } else if (requestCode == REQ_CONTACT && resultCode == Activity.RESULT_OK) {
            // The contact picker returns user_id together with a conversation type string, which
            // is parsed here before building the transfer route.
            ConversationType type = ConversationType.parse(data.getStringExtra("user_conv_type"));

            Router.handle(this, UriCreator
                .transferUsingId(data.getStringExtra("user_id"), type));
            this.finish();
        }
    }
}

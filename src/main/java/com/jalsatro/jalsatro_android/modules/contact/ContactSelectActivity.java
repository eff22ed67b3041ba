/*
 * Lets the user pick one contact and returns that contact's id and conversation type to the
 * calling activity as a result. onCreate builds the header, the RecyclerView with its adapter and
 * the side index bar, then calls loadData with the type given in the starting intent. Each list
 * response rebuilds the shared mContacts list from its recent and target users, sorts it and
 * redraws the adapter. Tapping a row finishes with RESULT_OK and the result extras, while the
 * header's back action finishes with RESULT_CANCELED.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;
import com.jalsatro.jalsatro_android.global.utils.pinyin.CharacterParser;
import com.jalsatro.jalsatro_android.global.utils.pinyin.ContactItemModelComparator;
import com.jalsatro.jalsatro_android.widgets.SideBarView;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSelectActivity extends BaseActivity {
    /**
     * Read in loadData and passed unchanged to both contact list requests; if the caller leaves it
     * out, getStringExtra gives null and that is what gets sent.
     */
    public static final String EXTRA_TYPE = "type";

    /**
     * Keys under which the chosen contact's id and conversation type are put into the result
     * intent.
     */
    public static final String RESULT_USER_ID = "user_id";
    public static final String RESULT_USER_CONV_TYPE = "user_conv_type";

    private HeaderView mHeaderView;
    private RecyclerView rvContacts;
    private ContactListAdapter adapter;
    /**
     * Created once, handed to the adapter while still empty, and refilled in place on each
     * response, so the list shows nothing until the first response arrives.
     */
    private List<ContactItemModel> mContacts = new ArrayList<>();
    private SideBarView sideBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);

        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        mHeaderView.setTitle(getString(R.string.contacts), getString(R.string.select_contact));

        rvContacts = findViewById(R.id.rv_contacts);
        rvContacts.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvContacts.setLayoutManager(llm);
        adapter = new ContactListAdapter(rvContacts);
        adapter.setOnItemClickListener(onAdapterItemClickListener);
        adapter.setContacts(mContacts);
        rvContacts.setAdapter(adapter);

        sideBar = findViewById(R.id.side_bar);
        sideBar.setTextView(findViewById(R.id.sideBarIndex));
        sideBar.setOnSelectIndexItemListener((index) -> {
            adapter.scrollToPosition(index);
        });
        // Called last, so the adapter and side bar exist before any response can touch them.
        loadData();
    }

    /**
     * The clicked view's tag is cast to the row's ContactItemModel. The conversation type is sent
     * as its toString() text, so the receiver has to turn that string back into a type.
     */
    private View.OnClickListener onAdapterItemClickListener = (v) -> {
        ContactItemModel contactItemModel = (ContactItemModel) v.getTag();
        Intent intent = new Intent();
        intent.putExtra(RESULT_USER_ID, contactItemModel.jalsatro.getId());
        intent.putExtra(RESULT_USER_CONV_TYPE, contactItemModel.jalsatro.getConvType().toString());
        setResult(RESULT_OK, intent);
        finish();

    } ;

    private void loadData() {
        final String type = getIntent().getStringExtra(EXTRA_TYPE);
        // Show the cached list first, then refresh it from the network
        CacheOb.create(Api.get().forwardContactList("only-if-cached, max-stale=" + Integer.MAX_VALUE, type))
                .refreshWith(Api.get().forwardContactList(Api.NETWORK_VALUE, type))
                .compose(new NetTransformer<>("data", ContactSelectBean.class))
                .subscribe(new NetSubscriber<>(res -> {
                    ContactSelectBean contactSelectBean = res;
                    Log.d("##", "###:" + App.gson.toJson(contactSelectBean));
                    // The subscriber can run once for the cached response and again for the
                    // network one, so clearing first stops the second response from appending its
                    // rows after the first.
                    mContacts.clear();
                    // Every recent user gets the same index label, the recent-contact string,
                    // which groups them under one section. They are not checked against
                    // target_list, so a user in both lists shows up twice.
                    for (MsgUserBean msgUserBean : contactSelectBean.recent_list) {
                        ContactItemModel contactItemModel = new ContactItemModel();
                        contactItemModel.index = getString(R.string.recent_contact);
                        contactItemModel.type = "jalsatro";
                        contactItemModel.isPinned = false;
                        contactItemModel.jalsatro = ParserUtil.msgUser(msgUserBean);
                        mContacts.add(contactItemModel);
                    }

                    for (MsgUserBean msgUserBean : contactSelectBean.target_list) {
                        ContactItemModel contactItemModel = new ContactItemModel();
                        MsgUserModel msgUserModel = ParserUtil.msgUser(msgUserBean);
                        // The index is the first character of the nickname's spelling as given by
                        // CharacterParser, which puts each target user under a letter section for
                        // the side bar.
                        contactItemModel.index = CharacterParser.getInstance().getSpellingFirstChar(msgUserModel.getNickname());
                        contactItemModel.type = "jalsatro";
                        contactItemModel.isPinned = false;
                        contactItemModel.jalsatro = msgUserModel;
                        mContacts.add(contactItemModel);
                    }

                    // Sorting after both loops orders recent entries and letter sections together,
                    // so where the recent group lands depends on ContactItemModelComparator.
                    Collections.sort(mContacts, new ContactItemModelComparator());

                    adapter.setContacts(mContacts);
                    adapter.notifyDataSetChanged();
                }));
    }



    /**
     * Shape of the "data" field that NetTransformer pulls out of the list response.
     */
    public static class ContactSelectBean {
        public List<MsgUserBean> recent_list;
        public List<MsgUserBean> target_list;
    }
}

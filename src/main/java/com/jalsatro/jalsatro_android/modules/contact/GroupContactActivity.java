/*
 * Lets the user view or pick members of a group. Every query parameter of the launching URI is
 * sent to the group member endpoint, first as a cache-only request and then refreshed from the
 * network. Each response rebuilds and sorts the shared member list, builds the list views and
 * stores the users locally. Unless "for" is "list", the header shows a done button with the number
 * of checked editable members. Pressing it posts the checked ids to the response's action URL, and
 * for "create" it then opens the new group's conversation.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.contact.GroupMemberItemModel;
import com.jalsatro.jalsatro_android.data.netmodels.user.GroupMemberBean;
import com.jalsatro.jalsatro_android.data.netmodels.user.GroupMemberListBean;
import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;
import com.jalsatro.jalsatro_android.global.utils.pinyin.CharacterParser;
import com.jalsatro.jalsatro_android.global.utils.pinyin.ContactItemModelComparator;
import com.jalsatro.jalsatro_android.widgets.SideBarView;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 群联系人选择页面
 */
public class GroupContactActivity extends BaseActivity {

    private HeaderView mHeaderView;
    /**
     * Target of the done POST, taken from the latest response; it stays null until one arrives.
     */
    private String mActionUrl;
    /**
     * Every query parameter of the launching URI, including "for", passed unchanged to the member
     * request.
     */
    private HashMap<String, String> queryMap;
    /**
     * Shared by the adapter and both listeners, which read the showBox flags from these items.
     */
    private List<GroupMemberItemModel> mDatas = new ArrayList<>();
    /**
     * Value of the "for" query parameter: "list" makes the screen read-only and "create" opens a
     * conversation after saving; null when absent.
     */
    private String forX;

    private GroupMemberAdapter adapter;
    private SideBarView sideBar;
    private RecyclerView rv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_contact);
        // Must run before the request below, because it fills queryMap and forX.
        handleIntentData();
        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // The Cache-Control value accepts a cached response of any age without touching the
        // network, and refreshWith then queries the network. This callback can therefore run once
        // per response.
        CacheOb.create(Api.get().groupMember("only-if-cached, max-stale=" + Integer.MAX_VALUE, queryMap))
                .refreshWith(Api.get().groupMember(Api.NETWORK_VALUE, queryMap))
                .compose(new NetTransformer<>("data", GroupMemberListBean.class))
                .subscribe(new NetSubscriber<GroupMemberListBean>(bean -> {
                    mHeaderView.setTitle(bean.title);
                    mActionUrl = bean.action_url;
                    // Cleared so that a later response replaces the list instead of appending
                    // duplicates.
                    mDatas.clear();
                    List<MsgUserModel> msgUserModels = new ArrayList<>();
                    for (GroupMemberBean groupMemberBean : bean.member_list) {
                        GroupMemberItemModel groupMemberItemModel = new GroupMemberItemModel();
                        // The section key comes from the nickname; the comparator below and the
                        // side bar index work on it.
                        groupMemberItemModel.index = CharacterParser.getInstance()
                                .getSpellingFirstChar(groupMemberBean.user.nickname);
                        groupMemberItemModel.type = "jalsatro";
                        groupMemberItemModel.isPinned = false;
                        MsgUserModel msgUserModel = ParserUtil.msgUser(groupMemberBean.user);
                        groupMemberItemModel.jalsatro = msgUserModel;
                        msgUserModels.add(msgUserModel);
                        // "selected" starts checked and "none" unchecked; any other status leaves
                        // showBox at the model's default.
                        switch (groupMemberBean.status) {
                            case "none":
                                groupMemberItemModel.showBox = false;
                                break;
                            case "selected":
                                groupMemberItemModel.showBox = true;
                                break;
                        }
                        if ("list".equals(forX)) {
                            groupMemberItemModel.canModify = false;
                        } else {
                            groupMemberItemModel.canModify = true;
                        }
                        mDatas.add(groupMemberItemModel);
                    }
                    Collections.sort(mDatas, new ContactItemModelComparator());
                    setupViews();
                    // Users are written to the local database after the views are built.
                    new MsgUserDbHandler().insertOrUpdate(msgUserModels);
                }));
    }

    private void handleIntentData() {
        Uri data = getIntent().getData();
        forX = data.getQueryParameter("for");
        queryMap = new HashMap<>();
        Set<String> queryParameterNames = data.getQueryParameterNames();
        for (String queryName : queryParameterNames) {
            // For a name that repeats in the URI, getQueryParameter gives only its first value.
            queryMap.put(queryName, data.getQueryParameter(queryName));
        }
    }

    /**
     * Collects every checked id, whether or not the item can be modified. For example, with A
     * checked and editable and B checked but read-only, the button shows 1 while [A, B] is posted.
     */
    private View.OnClickListener rightHeaderClickListener = (v) -> {
        JsonArray jsonElements = new JsonArray();
        for (GroupMemberItemModel groupMemberItemModel : mDatas) {
            if (groupMemberItemModel.showBox) {
                jsonElements.add(groupMemberItemModel.jalsatro.getId());
            }
        }
        Api.get().post(mActionUrl, jsonElements)
                .compose(new NetTransformer<>(JsonObject.class))
                .subscribe(new NetSubscriber<>((o) -> {
                    JsonObject bean = o;
                    // A missing "for" becomes "" and goes to the default branch, which only closes
                    // the screen.
                    switch (forX != null ? forX : "") {
                        case "create":
                            // The new group from the "group" object is stored synchronously, so it
                            // is in the database before its conversation opens.
                            MsgUserBean userBean = App.gson.fromJson(bean.get("group").getAsJsonObject(), MsgUserBean.class);
                            MsgUserModel msgUserModel = ParserUtil.msgUser(userBean);
                            new MsgUserDbHandler().insertOrUpdateSync(msgUserModel);
                            Router.handle(this, UriCreator.conversation(msgUserModel.getId(), msgUserModel.getConvType()));
                            finish();
                            break;
                        default:
                            finish();
                            break;
                    }

                }));

    };

    /**
     * Ignores the clicked view and recounts the whole list, so it also works when called with
     * null.
     */
    private View.OnClickListener itemClickListener = (v) -> {
        if (!"list".equals(forX)) {
            int count = 0;
            for (GroupMemberItemModel groupMemberItemModel : mDatas) {
                if (groupMemberItemModel.canModify && groupMemberItemModel.showBox) {
                    count++;
                }
            }
            mHeaderView.setRight(String.format(getString(R.string.done), count), rightHeaderClickListener);
        }
    };

    private void setupViews() {
        if (!"list".equals(forX)) {
            // Runs once at setup so the done button appears with the count of preselected members
            // before any tap.
            itemClickListener.onClick(null);
        }
        rv = findViewById(R.id.rv_contacts);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        // The adapter receives the listener and calls it on item clicks, which keeps the done
        // count current.
        adapter = new GroupMemberAdapter(rv, itemClickListener);
        adapter.setDatas(mDatas);
        rv.setAdapter(adapter);
        sideBar = findViewById(R.id.side_bar);
        sideBar.setTextView(findViewById(R.id.sideBarIndex));
        // Choosing a letter in the side bar scrolls the list through the adapter to the matching
        // index.
        sideBar.setOnSelectIndexItemListener((index) -> {
            adapter.scrollToPosition(index);
        });
    }
}

/*
 * Shows the user's contacts, pinned entries first and the rest sorted by spelling index, with a
 * header menu that narrows the list to all, jalsatro or phonebook entries and remembers the choice
 * in preferences. Each start loads the list from the HTTP cache and then from the network,
 * rebuilds the item models and stores every jalsatro user through MsgUserDbHandler. A search box
 * filters through the adapter, and a side bar scrolls to an index but hides while the keyboard is
 * up. While the upload flag is still true, creating the view asks for READ_CONTACTS, reads every
 * phone row and posts it to the server.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.data.models.contact.GroupMemberItemModel;
import com.jalsatro.jalsatro_android.data.models.contact.PhoneBookModel;
import com.jalsatro.jalsatro_android.data.netmodels.contact.ContactListBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseFragment;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.AppPreference;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;
import com.jalsatro.jalsatro_android.global.utils.pinyin.CharacterParser;
import com.jalsatro.jalsatro_android.global.utils.pinyin.PinyinComparator;
import com.jalsatro.jalsatro_android.widgets.PopContextMenu;
import com.jalsatro.jalsatro_android.widgets.SideBarView;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class ContactUserFragment extends BaseFragment {

    private EditText etSearch;
    private RecyclerView rvContacts;
    private ContactListAdapter adapter;
    private SideBarView sideBar;
    /**
     * Unfiltered copy of the last loaded list, which the menu callback filters; it stays null
     * until the first load finishes, so a menu choice made before then only saves the preference
     * and updates the header.
     */
    private List<ContactItemModel> mContactMeta;
    private HeaderView mHeaderView;

    /**
     * Preference key for the upload flag; an absent value reads as true, so the upload is tried on
     * each creation until the flag is set false.
     */
    public static final String SP_SHOULD_UPLOAD_PHONEBOOK = "should_upload_phone";
    /**
     * Holds the chosen menu item as its toString text, read back through ContactMenu.parse.
     */
    public static final String SP_SHOW_TYPE = "contact_show_type";
    /**
     * The same list object handed to the adapter in initView; each load clears and refills it.
     */
    private List<ContactItemModel> mContacts = new ArrayList<>();
    private View rootView, parent;
    private AppCompatActivity activity;

    private PopContextMenu<GroupMemberItemModel, ContactMenu> mPopMenu;
    /**
     * Saves the choice, relabels the header and re-feeds the adapter from mContactMeta with the
     * current search text, so filtering never shrinks the full list.
     */
    private PopContextMenu.Callback<GroupMemberItemModel, ContactMenu> mPopMenuCallback = (tag, data) -> {
        AppPreference.getInstance().setString(SP_SHOW_TYPE, tag.toString());
        mHeaderView.setLeft(0, tag.toString(), this.mHeaderLeftAction);
        if (mContactMeta != null) {
            if (tag == ContactMenu.ALL) {
                adapter.setContacts(mContactMeta, etSearch.getText().toString());
            } else {
                ArrayList<ContactItemModel> newContactList = new ArrayList<>();
                for (ContactItemModel model : mContactMeta) {
                    // A contact with both a jalsatro user and a phonebook entry appears under both
                    // JALSATRO and PHONE.
                    switch (tag) {
                        case JALSATRO:
                            if (model.jalsatro != null) {
                                newContactList.add(model);
                            }
                            break;
                        case PHONE:
                            if (model.phonebook != null) {
                                newContactList.add(model);
                            }
                            break;
                    }
                }
                adapter.setContacts(newContactList, etSearch.getText().toString());
            }
        }
    };
    /**
     * Opens the menu over the window's decor view, offering every ContactMenu value.
     */
    private View.OnClickListener mHeaderLeftAction = v -> mPopMenu.show(getActivity().getWindow().getDecorView(), null, ContactMenu.values());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contact_user_fragment, container, false);
        mHeaderView = rootView.findViewById(R.id.header);
        mHeaderView.setRight(getString(R.string.add), v -> Router.handle(getActivity(), UriCreator.addContact()));

        activity = (AppCompatActivity) getActivity();

        // Runs before initView, but the permission reply and the upload come back later.
        if (AppPreference.getInstance().getBoolean(SP_SHOULD_UPLOAD_PHONEBOOK, true))
            uploadLocalContacts();

        initView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads on every start, after onCreateView has built the header, the adapter and the menu
        // that the result handler uses.
        loadContacts();
    }

    private void loadContacts() {
        // The cache request accepts a stored response of any age; the network request then
        // refreshes it.
        Subscription subscribe = CacheOb.<ContactListBean>create(Api.get().listContact("only-if-cached, max-stale=" + Integer.MAX_VALUE))
                .refreshWith(Api.get().listContact(Api.NETWORK_VALUE))
                .compose(new NetTransformer<>(ContactListBean.class))
                .subscribe(new NetSubscriber<>(bean -> handleContactListBean(bean)));

        manage(subscribe);
    }

    private void handleContactListBean(ContactListBean contactListBean) {
        // Cleared first, so a later result replaces the list instead of appending to it.
        mContacts.clear();

        CharacterParser characterParser = CharacterParser.getInstance();

        List<MsgUserModel> msgUserModels = new ArrayList<>();
        // Pinned entries go in server order and are never sorted, so they stay at the top.
        for (ContactListBean.PinnedBean pinnedBean : contactListBean.pinned) {

            ContactItemModel contactItemModel = new ContactItemModel();
            contactItemModel.isPinned = true;
            //set index
            switch (pinnedBean.type) {
                case "jalsatro":
                    contactItemModel.index = characterParser.getSpellingFirstChar(pinnedBean.jalsatro.nickname);
                    break;
                case "phonebook":
                    contactItemModel.index = characterParser.getSpellingFirstChar(pinnedBean.phonebook.name);
                    break;
            }

            contactItemModel.type = pinnedBean.type;
            //设置mPinned的bixin
            MsgUserModel msgUserModel = ParserUtil.msgUser(pinnedBean.jalsatro);
            contactItemModel.jalsatro = msgUserModel;
            if (msgUserModel != null)
                msgUserModels.add(msgUserModel);
            //设置mPinned的phonebook
            contactItemModel.phonebook = pinnedBean.phonebook;

            mContacts.add(contactItemModel);
        }


        //set index
        for (ContactListBean.ContactsBean contactsBean : contactListBean.contacts) {
            switch (contactsBean.type) {
                case "jalsatro":
                    contactsBean.index = characterParser.getSpellingFirstChar(contactsBean.jalsatro.nickname);
                    break;
                case "phonebook":
                    contactsBean.index = characterParser.getSpellingFirstChar(contactsBean.phonebook.name);
                    break;
            }
        }

        // Only the non-pinned contacts are sorted.
        Collections.sort(contactListBean.contacts, new PinyinComparator());

        for (ContactListBean.ContactsBean contactsBean : contactListBean.contacts) {
            ContactItemModel contactItemModel = new ContactItemModel();
            contactItemModel.isPinned = false;
            contactItemModel.type = contactsBean.type;
            //设置非mPinned的bixin
            MsgUserModel msgUserModel = ParserUtil.msgUser(contactsBean.jalsatro);
            contactItemModel.jalsatro = msgUserModel;
            if (msgUserModel != null)
                msgUserModels.add(msgUserModel);
            //设置非mPinned的phonebook
            contactItemModel.phonebook = contactsBean.phonebook;
            contactItemModel.index = contactsBean.index;

            mContacts.add(contactItemModel);
        }

        // A new list, so later refills of mContacts leave this one intact.
        mContactMeta = new ArrayList<>(mContacts);
        ContactMenu showType = ContactMenu.parse(AppPreference.getInstance().getString(SP_SHOW_TYPE));
        mHeaderView.setLeft(0, showType.toString(), mHeaderLeftAction);
        // Calling the callback directly applies the saved filter exactly as a menu choice would,
        // which also writes the preference back.
        mPopMenuCallback.onSelect(showType, null);

        // Jalsatro users from both pinned and ordinary entries are written together in one call.
        new MsgUserDbHandler().insertOrUpdate(msgUserModels);
    }

    private void uploadLocalContacts() {
        // The phone book is read once the user allows it; onRequestPermissionsResult goes on.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under this request code.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            resolvePhoneBookUpload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If any permission is denied, nothing is read and the flag stays true, so the next
        // creation asks again.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            List<String> deniedPermission = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    deniedPermission.add(permissions[i]);
            }

            // An empty grantResults also leaves the list empty and goes on to read the phone book.
            if (deniedPermission.size() == 0) {
                resolvePhoneBookUpload();
            }
        }
    }

    private void resolvePhoneBookUpload() {
        Observable.create(new Observable.OnSubscribe<List<PhoneBookModel>>() {
            @Override
            public void call(Subscriber<? super List<PhoneBookModel>> subscriber) {
                Cursor c;
                // If the query throws, the call returns without emitting or completing, so nothing
                // is posted for that attempt.
                try {
                    c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }


                // One model per phone row, so a contact with two numbers yields two entries with
                // the same name.
                ArrayList<PhoneBookModel> phoneModels = new ArrayList<>();
                while (c.moveToNext()) {
                    String contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String phNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    PhoneBookModel phoneBookModel = new PhoneBookModel(contactName, phNumber);
                    phoneModels.add(phoneBookModel);
                }
                c.close();

                subscriber.onNext(phoneModels);
                subscriber.onCompleted();
            }
        }).flatMap(phoneModels -> {
            JsonArray arr = new JsonArray();
            for (PhoneBookModel phoneModel : phoneModels) {
                JsonObject obj = new JsonObject();
                // Each entry is a one-key object from name to number; a row named A with number
                // 5551234 becomes {"A":"5551234"}.
                obj.addProperty(phoneModel.name, phoneModel.phonenum);
                arr.add(obj);
            }

            JsonObject postData = new JsonObject();
            postData.add("phonebook", arr);
            return Api.get().phoneBookUpload(postData);
        }).compose(new NetTransformer<>())
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribe(new NetSubscriber(() -> AppPreference.getInstance().setBoolean(SP_SHOULD_UPLOAD_PHONEBOOK, false)));
    }

    private void initView() {
        rvContacts = rootView.findViewById(R.id.rv_contacts);
        rvContacts.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvContacts.setLayoutManager(llm);

        // The adapter takes the RecyclerView itself, which it scrolls for the side bar.
        adapter = new ContactListAdapter(rvContacts);
        adapter.setContacts(mContacts);
        rvContacts.setAdapter(adapter);

        //筛选
        sideBar = rootView.findViewById(R.id.side_bar);
        sideBar.setTextView(rootView.findViewById(R.id.sideBarIndex));
        // The selected index text is handed to the adapter, which finds the position to scroll to.
        sideBar.setOnSelectIndexItemListener(s -> adapter.scrollToPosition(s));

        etSearch = rootView.findViewById(R.id.input_search_query);
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change re-runs the adapter's filter on the current list.
                adapter.getFilter().filter(s);
            }
        });

        /**
         *  当k键盘弹起，隐藏侧边栏
         */
        parent = rootView.findViewById(R.id.parent);
        // A gap between the root view and this layout larger than 128dp is taken as the keyboard
        // being open; with a 1920px root, a 1100px parent and 3x density, 820 exceeds 384, so the
        // bar is hidden.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = parent.getRootView().getHeight() - parent.getHeight();
            if (heightDiff > DpUtils.dp2px(128))
                sideBar.setVisibility(View.GONE);
            else
                sideBar.setVisibility(View.VISIBLE);
        });

        // Built after the header exists, and before onStart can set mHeaderLeftAction, which calls
        // show on this menu.
        mPopMenu = new PopContextMenu<>(getContext(), ContactMenu.values(), mPopMenuCallback);
    }

    /**
     * Matched against requestCode in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    @Override
    protected String getPageName() {
        // Name returned to BaseFragment for this page.
        return "ContactUserFragment";
    }
}

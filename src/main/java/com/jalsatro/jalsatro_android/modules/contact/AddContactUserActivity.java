/*
 * Runs a debounced server user search as the user types and shows the results through a
 * ContactListAdapter. onCreate wires the views, then addSearchAction subscribes mSearchSubscriber
 * to mSearchObservable, whose OnSubscribe sends an empty query and attaches a text watcher that
 * feeds each edit into the stream. Each result replaces the row list, which the adapter copies.
 * Tapping a row reads its ContactItemModel from the view tag and, by its type string, either opens
 * an SMS invite for a phonebook row or stores a jalsatro user locally and then routes to that
 * user's profile.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.data.models.contact.PhoneBookModel;
import com.jalsatro.jalsatro_android.data.netmodels.user.UserSearchBean;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Search screen for adding contacts. Results come from the server. Tapping a phonebook row opens
 * an SMS invite, and tapping a jalsatro row saves that user locally before opening their profile.
 */
public class AddContactUserActivity extends BaseActivity {


    private EditText inputSearchEdit;
    private RecyclerView recyclerViewList;
    private ContactListAdapter adapter;
    /**
     * Rebuilt by mSearchSubscriber on each result; the adapter works on its own copy, so changes
     * here show only after setContacts.
     */
    private List<ContactItemModel> mContacts = new ArrayList<>();
    private MsgUserDbHandler mMsgUserDbHandler = new MsgUserDbHandler();
    private TextView myJalsatroId;
    private ImageView progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_user);

        inputSearchEdit = findViewById(R.id.input_search_query);
        recyclerViewList = findViewById(R.id.list);
        myJalsatroId = findViewById(R.id.myJalsatroId);

        ((HeaderView)findViewById(R.id.header)).setLeft(getString(R.string.back), (view1) -> finish());

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewList.setLayoutManager(llm);
        // The listener set below makes the adapter give row 0 a text divider and tag every row
        // view with its model.
        adapter = new ContactListAdapter(recyclerViewList);

        adapter.setContacts(mContacts);
        // The adapter sets each row view's tag to its ContactItemModel before forwarding the
        // click, which is how the clicked row is found here. A type other than the two strings
        // does nothing.
        adapter.setOnItemClickListener((view)->{
            ContactItemModel  contactItemModel = (ContactItemModel) view.getTag();
            switch (contactItemModel.type){
                case "phonebook":
                    PhoneBookModel phonebook = contactItemModel.phonebook;
                    // The sms URI prefills the recipient, and the sms_body extra below prefills
                    // the message text.
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("sms://" + phonebook.phonenum));


                    String installUrlSite = "https://dl.app-download.example";
                    // The invite format string is filled with the contact's name, this user's
                    // nickname and the install site, in that order.
                    String message = String.format(getString(R.string.sms_invite), phonebook.name, UserMyself.getNickName(), installUrlSite);
                    it.putExtra("sms_body", message);
                    view.getContext().startActivity(it);
                    break;
                case "jalsatro":
                    MsgUserModel jalsatroUser = contactItemModel.jalsatro;
                    // The local insert runs on the io scheduler; with no observeOn after it, the
                    // routing callback runs on that io thread too and uses the id of the model the
                    // handler returns. On an error the trace is only printed and no profile opens.
                    Observable.just(jalsatroUser)
                            .map(userModel -> mMsgUserDbHandler.insertOrUpdateSync(userModel))
                            .subscribeOn(Schedulers.io())
                            .subscribe(userModel -> Router.handle(view.getContext(), UriCreator.profile(userModel.getId())),
                            throwable -> throwable.printStackTrace());
                    break;

            }

        });

        recyclerViewList.setAdapter(adapter);

        // Must follow the findViewById calls, because subscribing runs the OnSubscribe, which
        // attaches the watcher to inputSearchEdit.
        addSearchAction();

        myJalsatroId.setText(UserMyself.getName());
        findViewById(R.id.ll_myid).setOnClickListener((v)-> Router.handle(this, UriCreator.myQRCode()));

        progress = findViewById(R.id.progress);
        // The animated loading drawable fills progress, which is shown while a search is pending.
        Glide.with(this)
                .load(R.drawable.loading)
                .into(progress);

    }







    private void addSearchAction() {
        // A failed search ends only its own request (see mSearchObservable). Should the stream
        // itself fail, resubscribing re-runs the OnSubscribe, which sends another empty query and
        // adds a further text watcher.
        mSearchObservable.onErrorResumeNext(throwable -> mSearchObservable)
                .subscribe(mSearchSubscriber);
    }

    /**
     * Built when the activity is constructed but does nothing until subscribed. Each subscription
     * emits an empty query first, so the screen searches once on open, then once per text change
     * after the debounce.
     */
    private Observable<List<UserSearchBean>> mSearchObservable = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(Subscriber<? super String> subscriber) {
            subscriber.onNext("");
            AddContactUserActivity.this.inputSearchEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    subscriber.onNext(editable.toString());


                    // Empty text shows the own-id panel with a 4dp top margin on mainFrame; any
                    // text hides it and uses 30dp.
                    if(TextUtils.isEmpty(editable)){
                        AddContactUserActivity.this.findViewById(R.id.ll_myinfo).setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) AddContactUserActivity.this.findViewById(R.id.mainFrame).getLayoutParams();
                        layoutParams.topMargin= DpUtils.dp2px(4.0F);
                        AddContactUserActivity.this.findViewById(R.id.mainFrame).requestLayout();
                    }else {
                        AddContactUserActivity.this.findViewById(R.id.ll_myinfo).setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) AddContactUserActivity.this.findViewById(R.id.mainFrame).getLayoutParams();
                        layoutParams.topMargin= DpUtils.dp2px(30.0F);
                        AddContactUserActivity.this.findViewById(R.id.mainFrame).requestLayout();
                    }
                    // The list stays hidden behind the progress image until mSearchSubscriber
                    // receives a result.
                    recyclerViewList.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.VISIBLE);
                }
            });
        }
    })
            .debounce(200, TimeUnit.MILLISECONDS)
            // A failed search shows no suggestions and ends only itself, so the next text searches
            // again.
            .switchMap(s -> Api.get().userSearch(s)
                    .compose(new NetTransformer<List<UserSearchBean>>("suggestions", new TypeToken<List<UserSearchBean>>() {}.getType()))
                    .onErrorReturn(throwable -> new ArrayList<>()));

    /**
     * Replaces all rows with one per suggestion. Each row gets an empty index and is unpinned, so
     * in the adapter every row after the first has the same index as the one above and gets a
     * plain divider, while row 0 gets a text divider because a click listener is set.
     */
    private Subscriber<List<UserSearchBean>> mSearchSubscriber = new NetSubscriber<List<UserSearchBean>>(bean -> {
        mContacts.clear();
        for (UserSearchBean suggestion:bean) {
            ContactItemModel contactItemModel = new ContactItemModel();
            contactItemModel.index = "";
            contactItemModel.isPinned = false;
            contactItemModel.dividerType = ContactItemModel.TYPE_DIVIDER_DIVIDER;
            contactItemModel.type = suggestion.type;
            contactItemModel.phonebook=suggestion.phonebook;
            // Both phonebook and jalsatro are copied whatever the type, and the type decides which
            // one a click uses.
            contactItemModel.jalsatro=ParserUtil.msgUser(suggestion.jalsatro);
            mContacts.add(contactItemModel);
        }

        // Reverses the loading state that afterTextChanged set.
        recyclerViewList.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
        adapter.setContacts(mContacts);
        adapter.notifyDataSetChanged();
        // Scrolls to the top so a new result list starts at its first row.
        recyclerViewList.scrollToPosition(0);
    });


}

/*
 * Shows one conversation. It reads the target id and conversation type from the launching Intent's
 * URI, builds the message list and header, and on each start loads the peer's record from the
 * local database to set the title and choose an input panel. The normal and vendor input panels
 * are swapped through the switch listener or through InputTypeBus events. Long-pressing a message
 * opens a context menu that copies text, saves an image, or starts a contact picker to forward an
 * article, and the picked contact is handled in onActivityResult. init runs on creation and again
 * for every new Intent, rebuilding the adapter, menu and bus subscription.
 */
package com.jalsatro.jalsatro_android.modules.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.dao.MsgUserModelDao;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.ArticleMsg;
import com.jalsatro.jalsatro_android.data.models.chat.content.ImageMsg;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.bus.InputTypeBus;
import com.jalsatro.jalsatro_android.extras.bus.InputTypeEvent;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.ActivityLifecycleCallback;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.message.MsgSender;
import com.jalsatro.jalsatro_android.global.push.PushManager;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.AppPreference;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.modules.chat.input.InputFragment;
import com.jalsatro.jalsatro_android.modules.chat.input.OnSwitchListener;
import com.jalsatro.jalsatro_android.modules.chat.input.VendorInputFragment;
import com.jalsatro.jalsatro_android.modules.contact.ContactSelectActivity;
import com.jalsatro.jalsatro_android.modules.profile.ProfileActivity;
import com.jalsatro.jalsatro_android.widgets.PopContextMenu;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatActivity extends BaseActivity {

  public static final String TAG = "ChatActivity";
  public static final int PERMISSIONS_REQUEST_CAMERA = 200;
  /**
   * Request codes let onActivityResult tell the contact picker (REQ_FORWARD) apart from the
   * profile screen opened through Router (REQ_PROFILE).
   */
  private static final int REQ_FORWARD = 2000;
  private static final int REQ_PROFILE = 2001;
  //data
  private String mTargetId = null;
  /**
   * Set from the conv_type query parameter, with UNKNOWN replaced by PRIVATE; it stays null if the
   * first Intent has no target id.
   */
  private ConversationType mConversationType;
  //view
  private HeaderView mHeaderView;
  private RecyclerView mChatList;
  private ChatAdapter mChatListAdapter;
  /**
   * Both panels are created in initTargetInfo; vendorInputFragment is only assigned when the
   * peer's menu qualifies, and replaceInputFragment swaps whichever one is needed into the input
   * frame.
   */
  private InputFragment inputFragment;
  private VendorInputFragment vendorInputFragment;
  /**
   * Holds the long-pressed message across the round trip to the contact picker, so the REQ_FORWARD
   * result knows what to send.
   */
  private MsgHolderModel mMsgHolderModelForward;

  //RxJava subscription
  private Subscription mInputTypeEventSubscription;

  /**
   * Passed to the adapter. A tap only logs, and a long press chooses which context menu entries to
   * offer based on the message's content type.
   */
  private OnItemClickListener<MsgHolderModel> onItemClickNormalListener = new OnItemClickListener<MsgHolderModel>() {
    @Override
    public void onItemClick(View v, MsgHolderModel data) {
      Log.e(TAG, "onItemClick");
    }

    @Override
    public boolean onItemLongClick(View v, MsgHolderModel data) {
      // Each handled type gets one entry: TEXT offers COPY, ARTICLE and ARTICLE_MINI offer
      // FORWARD, and IMAGE offers SAVE. Any other type shows no menu, but the method still returns
      // true.
      switch (data.getContentType()) {
        case TEXT:
          mPopContextMenu.show(ActivityLifecycleCallback.getActivity()
                  .getWindow().getDecorView(), data,
                  new ContextMenu[]{ContextMenu.COPY});
          break;
        case ARTICLE:
        case ARTICLE_MINI:
          mPopContextMenu.show(ActivityLifecycleCallback.getActivity()
                  .getWindow().getDecorView(), data,
                  new ContextMenu[]{ContextMenu.FORWARD});
          break;
        case IMAGE:
          mPopContextMenu.show(ActivityLifecycleCallback.getActivity()
                  .getWindow().getDecorView(), data,
                  new ContextMenu[]{ContextMenu.SAVE});
          break;
        default:
          break;
      }
      return true;
    }
  };

  /**
   * Built in init with every ContextMenu value; each show call limits the visible entries to the
   * array it is given.
   */
  private PopContextMenu<MsgHolderModel, ContextMenu> mPopContextMenu;
  private PopContextMenu.Callback<MsgHolderModel, ContextMenu> mPopContextMenuCallback = (tag, data) -> {
    switch (tag) {
      case COPY:
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // COPY only acts on TEXT content; the text is parsed out of the message's JSON content and
        // placed on the clipboard with an empty label.
        switch (data.getContentType()) {
          case TEXT:
            TextMsg textMsg = TextMsg.fromJson(data.getContent());
            String content = textMsg.getText();
            cmb.setPrimaryClip(ClipData.newPlainText("", content));
            break;
        }
        break;
      case SAVE:
        // The message content is parsed as ImageMsg, and its image URL is handed to
        // BxUtils.saveImageToGallery.
        ImageMsg imageMsg = ImageMsg.fromJson(data.getContent());
        BxUtils.saveImageToGallery(ChatActivity.this, imageMsg.getImgUrl());
        break;
      case FORWARD:
        // The message must be stored before the picker launches because the chosen contact arrives
        // later in onActivityResult; the picker is told the type ARTICLE_MINI.
        mMsgHolderModelForward = data;
        Intent intent = new Intent(ChatActivity.this, ContactSelectActivity.class);
        intent.putExtra("type", ContentType.ARTICLE_MINI.toString());
        startActivityForResult(intent, REQ_FORWARD);
        break;
      default:
        break;
    }
  };

  /**
   * Toggles the panel: a NORMAL source switches to VENDOR, and any other source switches to
   * NORMAL; for example, the switch from the vendor panel brings back the normal one.
   */
  private OnSwitchListener mInputSwitchListener = (inputFragmentView, inputFragmentType) -> {
    replaceInputFragment(inputFragmentType == OnSwitchListener.INPUT_FRAGMENT_TYPE_NORMAL
            ? OnSwitchListener.INPUT_FRAGMENT_TYPE_VENDOR : OnSwitchListener.INPUT_FRAGMENT_TYPE_NORMAL);
  };


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that are not OK are ignored, except a REQ_PROFILE result equal to
    // ProfileActivity.EXIT, which also closes this chat.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQ_PROFILE:
          break;
        case REQ_FORWARD:
          // The picker returns user_id and user_conv_type; forwarding happens only when the id is
          // non-empty and a message was stored, and then the article's title, description,
          // background and action are sent as an ARTICLE_MINI to that contact.
          String user_id = data.getStringExtra("user_id");
          ConversationType conversationType = ConversationType.parse(data.getStringExtra("user_conv_type"));
          if (!TextUtils.isEmpty(user_id) && mMsgHolderModelForward != null) {
            ArticleMsg articleMsg = ArticleMsg.fromJson(mMsgHolderModelForward.getContent());
            MsgSender.getInstance().sendArticleMini(
                    user_id, conversationType,
                    articleMsg.getTitle(), articleMsg.getDesc(),
                    articleMsg.getBackground(), articleMsg.getAction());
          }
          break;
      }
    } else if (requestCode == REQ_PROFILE) {
      if (resultCode == ProfileActivity.EXIT) {
        finish();
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // fresh is true here, so a text query parameter on the new Intent is sent.
    init(intent, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);
    // savedInstanceState is null only on first creation, and only then is fresh true.
    init(getIntent(), savedInstanceState == null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Connects push and clears notifications belonging to this conversation each time the screen
    // resumes.
    PushManager.getInstance().connect();
    PushManager.getInstance().getNotificationResolver().clear(mTargetId, mConversationType);
  }

  private void init(Intent intent, boolean fresh) {
    // The subscription is registered before the Intent is parsed; if parsing calls finish, init
    // returns before touching any views.
    registerInputTypeEvent();
    handleIntentDataInit(intent, fresh);
    if (isFinishing()) return;
    // Destroys the adapter from an earlier init so that a new Intent does not leave two adapters
    // running.
    if (mChatListAdapter != null) mChatListAdapter.onDestroy();
    mChatList = findViewById(R.id.chat_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Stacking from the end keeps a short list anchored at the bottom of the view.
    layoutManager.setStackFromEnd(true);
    mChatList.setLayoutManager(layoutManager);
    mChatListAdapter = ChatAdapterCreator.create(mChatList,
            layoutManager, mTargetId, mConversationType, onItemClickNormalListener);
    mChatListAdapter.setHasStableIds(true);
    mChatList.setAdapter(mChatListAdapter);

    mHeaderView = findViewById(R.id.header);
    // 初始自带UI
    mHeaderView.setLeft(getString(R.string.back), view -> finish());
    mHeaderView.setRight(getString(R.string.profile), view -> {
      Router.handle(ChatActivity.this, UriCreator
              .profile(mTargetId, mConversationType), REQ_PROFILE);
    });

    // Called after the adapter is attached and the header is set; it is paired with onDestroy here
    // and in init.
    mChatListAdapter.onCreate();
    // The menu is rebuilt on every init, anchored to the activity returned by
    // ActivityLifecycleCallback.getActivity().
    mPopContextMenu = new PopContextMenu<>(ActivityLifecycleCallback.getActivity(),
            ContextMenu.values(),
            mPopContextMenuCallback);
  }

  private void loadTargetData() {
    // Looks up the single stored user with the target id on the io scheduler and delivers it on
    // the main thread, because initTargetInfo changes views. A failure logs and shows a toast.
    App.daoSession.getMsgUserModelDao().queryBuilder()
            .where(MsgUserModelDao.Properties.Id.eq(mTargetId)).rx()
            .unique()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(msgUserModel -> initTargetInfo(msgUserModel), throwable -> {
              throwable.printStackTrace();
              ToastUtils.showShort(getString(R.string.error_cannot_get_target_info));
            });
  }

  private void initTargetInfo(MsgUserModel msgUserModel) {
    // The description becomes a subtitle only when it is non-empty.
    if (!TextUtils.isEmpty(msgUserModel.getDesc())) {
      mHeaderView.setTitle(msgUserModel.getNickname(), msgUserModel.getDesc());
    } else {
      mHeaderView.setTitle(msgUserModel.getNickname());
    }
    String menu = msgUserModel.getMenu();
    Fragment chosenFragment;
    // The vendor panel is chosen when the trimmed menu has at least four characters. For example,
    // " {} " trims to "{}" (length 2), so only the normal panel is made, with its third argument
    // false; a qualifying menu makes both panels, with the third argument true, and shows the
    // vendor one first.
    if (menu != null && menu.trim().length() >= 4) {
      vendorInputFragment = VendorInputFragment.newInstance(mTargetId, mConversationType, menu);
      vendorInputFragment.setSwitchListener(mInputSwitchListener);

      inputFragment = InputFragment.newInstance(mTargetId, mConversationType,
              true,
              mConversationType == ConversationType.PRIVATE,
              mConversationType != ConversationType.BOT);
      inputFragment.setSwitchListener(mInputSwitchListener);

      chosenFragment = vendorInputFragment;
    } else {
      inputFragment = InputFragment.newInstance(mTargetId, mConversationType,
              false,
              mConversationType == ConversationType.PRIVATE,
              mConversationType != ConversationType.BOT);
      inputFragment.setSwitchListener(mInputSwitchListener);
      chosenFragment = inputFragment;
    }
    // Runs on every onStart through loadTargetData, so the input frame is replaced with freshly
    // created panels each time.
    getSupportFragmentManager().beginTransaction().replace(R.id.frame_chat_input, chosenFragment).commit();
  }

  /**
   * A screen recreated (e.g. on rotation) reads its link again but does not send its text a second
   * time.
   */
  private void handleIntentDataInit(Intent intent, boolean fresh) {
    // Reads the target_id, conv_type, text and url query parameters from the Intent's URI.
    Uri uri = intent.getData();
    Log.d("Chat", uri.toString());
    mTargetId = uri.getQueryParameter("target_id");
    // An empty target id shows a toast and finishes, leaving mConversationType unchanged, and init
    // then stops because isFinishing is true.
    if (TextUtils.isEmpty(mTargetId)) {
      ToastUtils.showShort(getString(R.string.error_no_uid));
      finish();
    } else {
      mConversationType = ConversationType.parse(uri.getQueryParameter("conv_type"));
      if (mConversationType == ConversationType.UNKNOWN) {
        mConversationType = ConversationType.PRIVATE;
      }
      // The text parameter is sent only when fresh, while the url parameter below is requested on
      // every call.
      if (fresh && !TextUtils.isEmpty(uri.getQueryParameter("text"))) {
        MsgSender.getInstance().sendTxtMsg(mTargetId, mConversationType, uri.getQueryParameter("text"));
      }
      if (!TextUtils.isEmpty(uri.getQueryParameter("url"))) {
        // Issues a GET through Api with Api.NETWORK_VALUE and the given URL, passing the result
        // through NetTransformer to a NetSubscriber.
        Api.get().get(Api.NETWORK_VALUE, uri.getQueryParameter("url")).compose(new NetTransformer<>()).subscribe(new NetSubscriber());
      }
    }
  }

  private void replaceInputFragment(int fragmentType) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    // Showing the vendor panel also hides the soft keyboard with HIDE_NOT_ALWAYS; an unknown type
    // commits an empty transaction.
    switch (fragmentType) {
      case OnSwitchListener.INPUT_FRAGMENT_TYPE_NORMAL:
        fragmentTransaction.replace(R.id.frame_chat_input, inputFragment);
        break;
      case OnSwitchListener.INPUT_FRAGMENT_TYPE_VENDOR:
        fragmentTransaction.replace(R.id.frame_chat_input, vendorInputFragment);
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        break;
      default:
        break;
    }
    fragmentTransaction.commit();
  }

  private void handleInputTypeEvent(InputTypeEvent event) {
    // Bus events typed "text" or "vendor" pick the panel, and any other type is ignored.
    switch (event.getType()) {
      case "text":
        replaceInputFragment(OnSwitchListener.INPUT_FRAGMENT_TYPE_NORMAL);
        break;
      case "vendor":
        replaceInputFragment(OnSwitchListener.INPUT_FRAGMENT_TYPE_VENDOR);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The target is reloaded on every start, and the current peer id and conversation type are
    // stored in preferences.
    loadTargetData();
    AppPreference.getInstance().setString("current_chat_peer_id", mTargetId);
    AppPreference.getInstance().setInt("current_conv_type", mConversationType.value());
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Clears the stored values to "" and -1 while this screen is stopped.
    AppPreference.getInstance().setString("current_chat_peer_id", "");
    AppPreference.getInstance().setInt("current_conv_type", -1);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the adapter and the bus subscription created in init.
    if (mChatListAdapter != null) mChatListAdapter.onDestroy();
    unregisterInputTypeEvent();
  }

  private void registerInputTypeEvent() {
    // Unsubscribing first stops repeated init calls from stacking subscriptions; events are
    // observed on the main thread because they commit fragment transactions.
    unregisterInputTypeEvent();
    mInputTypeEventSubscription = InputTypeBus.getInstance().toObserverable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(inputTypeEvent -> {
                      handleInputTypeEvent(inputTypeEvent);
                    },
                    throwable -> {
                      throwable.printStackTrace();
                    });
  }

  private void unregisterInputTypeEvent() {
    if (mInputTypeEventSubscription != null && !mInputTypeEventSubscription.isUnsubscribed()) {
      mInputTypeEventSubscription.unsubscribe();
      // Nulled so the next register call starts clean.
      mInputTypeEventSubscription = null;
    }
  }

  @Override
  public void onBackPressed() {
    // Back closes an open context menu first and only leaves the screen when no menu is showing.
    if (mPopContextMenu != null && mPopContextMenu.isShowing()) {
      mPopContextMenu.dismiss();
    } else {
      super.onBackPressed();
    }
  }
}

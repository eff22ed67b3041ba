package com.jalsatro.jalsatro_android.modules.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.modules.convs.ConvDataHandler;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatActivityTest {
    private AppServer app;
    private State.User ann;
    private State.User bob;

    @Before
    public void setUp() throws Exception {
        // The peer is created first and the second user is signed in; tests that need the peer's
        // side call signIn again.
        app = new AppServer();
        bob = app.user("Bob", "+15550201");
        ann = app.user("Ann", "+15550202");
        app.signIn(ann);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Opens the chat with the peer once the conversation list has made the peers known, as the list screen does. */
    private ChatActivity open(State.User peer, String convType) throws Exception {
        // Blocks on the first network emission of the list and stores it before the screen is
        // built, so the chat can find the peer locally.
        new ConvDataHandler().saveConv(Api.get().getConvList(Api.NETWORK_VALUE).toBlocking().first().convs);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("jalsatro://conversation?target_id=" + peer.id + "&conv_type=" + convType))).setup().get();
        // The chat counts as ready only once its input frame has a child; clicks on input controls
        // before that find no view.
        AppServer.await(() -> chat.findViewById(R.id.frame_chat_input) != null
                && ((android.view.ViewGroup) chat.findViewById(R.id.frame_chat_input)).getChildCount() > 0);
        return chat;
    }

    /** Bob's chat, once Bob has written to Ann (so he is in her list). */
    private ChatActivity openBob() throws Exception {
        JsonObject hi = new JsonObject();
        hi.addProperty("text", "hi Ann");
        // Delivery changes the stub's shared state, so it is made under the same monitor the other
        // tests hold on app.state.
        synchronized (app.state) {
            app.server.chat.deliver(bob, ann.id, "text", hi, null, "hi Ann");
        }
        return open(bob, "private");
    }

    private static View shown(Activity activity, String text) throws InterruptedException {
        return shown(activity.getWindow().getDecorView(), text);
    }

    private static View shown(View root, String text) throws InterruptedException {
        // Polls until the text appears; the second findText repeats the search because await
        // returns no view.
        AppServer.await(() -> AppServer.findText(root, text) != null);
        return AppServer.findText(root, text);
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatTextInput_editText)).setText(text);
        // Sends through the send button, the same path a user's tap takes.
        chat.findViewById(R.id.chatTextInput_send).performClick();
    }

    /** Starts the screen the chat asked for, as Android would. */
    private static Activity follow(Activity from, Class<? extends Activity> type) {
        // assertNotNull makes a missing start fail here rather than inside buildActivity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void typedTextIsSentAndShownSent() throws Exception {
        ChatActivity chat = openBob();
        shown(chat, "hi Ann");

        type(chat, "hello Bob");
        View row = (View) shown(chat, "hello Bob").getParent();
        // The row's notify icon going GONE is taken as the message having reached the sent state.
        AppServer.await(() -> row.findViewById(R.id.ivNotifyIcon).getVisibility() == View.GONE);
        // A successful send empties the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.chatTextInput_editText)).getText().toString());
    }

    @Test
    public void linkWithTextSendsItOnceThoughTheScreenIsRecreated() throws Exception {
        shown(openBob(), "hi Ann");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("jalsatro://conversation?target_id=" + bob.id + "&conv_type=private&text=hello"))).setup();
        // Recreation builds the screen again from the same intent, including its text parameter.
        chat.recreate();
        View row = (View) shown(chat.get(), "hello").getParent();
        AppServer.await(() -> row.findViewById(R.id.ivNotifyIcon).getVisibility() == View.GONE);
        // Two messages on the server, the seeded greeting and one "hello", so the rebuilt screen
        // did not send the link's text again.
        assertEquals(2, Api.get().getNewMsgList(bob.id, ConversationType.PRIVATE, null).toBlocking().first().msgs.size());
    }

    /** A message sent over ten minutes after the last one comes with a timestamp row, and the list is told of both. */
    @Test
    public void messageAfterAPauseAddsItsTimestampRow() throws Exception {
        ChatActivity chat = openBob();
        shown(chat, "hi Ann");
        RecyclerView.Adapter<?> rows = ((RecyclerView) chat.findViewById(R.id.chat_list)).getAdapter();
        // A one-element array so the observer's anonymous class can update it; it starts at the
        // current count and follows every insert and remove notice.
        int[] told = {rows.getItemCount()};
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[0] -= itemCount;
            }
        });
        // the event the sender posts for a message on its way
        MsgHolderModel later = MsgHolderModel.obtain(ConversationType.PRIVATE, bob.id);
        later.setContentType(ContentType.TEXT);
        later.setContent(new TextMsg("after lunch").toString());
        later.setFromMe(true);
        later.setSentStatus(SentStatus.SENDING);
        later.setRequestId("r-later");
        // Eleven minutes ahead (11 × 60 × 1000 ms) is past the ten-minute gap, so a timestamp row
        // should come with this message.
        later.setCreatedAt(System.currentTimeMillis() + 11 * 60 * 1000);
        MsgBus.getInstance().post(new MsgEvent(4, later, new LoadParams(bob.id, ConversationType.PRIVATE)));
        shown(chat, "after lunch");
        // Equal counts mean both the message row and its timestamp row were announced to the list.
        assertEquals(rows.getItemCount(), told[0]);
    }

    @Test
    public void linkWithoutTargetClosesItsScreenAndLaterChatsStillLoad() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The router accepts the link without a target_id; it is ChatActivity that rejects it.
        assertTrue(Router.handle(from, Uri.parse("jalsatro://conversation?conv_type=private")));
        // Android destroys a screen that finishes in onCreate without starting it.
        ActivityController<ChatActivity> noTarget = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(from).getNextStartedActivity()).create();
        // The screen finishes during onCreate and shows the missing-id error toast.
        assertTrue(noTarget.get().isFinishing());
        assertEquals(from.getString(R.string.error_no_uid), ShadowToast.getTextOfLatestToast());
        // Destroyed by hand, since the controller only ran create.
        noTarget.destroy();

        // A chat opened afterwards still loads and shows its message.
        shown(openBob(), "hi Ann");
    }

    @Test
    public void scrollingToTheTopLoadsOlderPagesUpToTheFirstMessage() throws Exception {
        // Thirty messages, so reaching "m1" means older pages had to be loaded by scrolling.
        for (int i = 1; i <= 30; i++) {
            JsonObject text = new JsonObject();
            text.addProperty("text", "m" + i);
            synchronized (app.state) {
                app.server.chat.deliver(bob, ann.id, "text", text, null, "m" + i);
            }
        }
        ChatActivity chat = open(bob, "private");
        RecyclerView list = chat.findViewById(R.id.chat_list);
        shown(chat, "m30");
        AppServer.await(() -> {
            // Scrolls again on each poll because each older page that loads changes what position
            // 0 holds.
            list.scrollToPosition(0);
            return AppServer.findText(list, "m1") != null;
        });
    }

    @Test
    public void postEventWithoutConversationTypeSendsNothing() throws Exception {
        ChatActivity chat = open(app.server.chat.bot, "bot");
        shown(chat, "Hello Ann, I am the assistant. Send me a text.");
        // The postevent link carries a target and event but no conv_type.
        Activity wrapper = Robolectric.buildActivity(ActionWrapperActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("jalsatro://postevent?target_id=" + app.server.chat.bot.id + "&text=Help&event=help"))).setup().get();
        assertTrue(wrapper.isFinishing());
        assertEquals("No conversation type given", ShadowToast.getTextOfLatestToast());
        // Only the bot's greeting is on the server, so nothing was posted to it.
        assertEquals(1, Api.get().getNewMsgList(app.server.chat.bot.id, ConversationType.BOT, null).toBlocking().first().msgs.size());
    }

    @Test
    public void botMenuOptionPostsItsEventAndTheBotAnswers() throws Exception {
        ChatActivity chat = open(app.server.chat.bot, "bot");
        // Tapping the bot menu's "Help" option starts ActionWrapperActivity, which posts the event
        // and finishes.
        AppServer.tap(shown(chat.findViewById(R.id.frame_chat_input), "Help"));
        Activity wrapper = follow(chat, ActionWrapperActivity.class);
        assertTrue(wrapper.isFinishing());

        // The bot's answer arrives as a separate row; its time field must read as hours and
        // minutes.
        View article = AppServer.row(shown(chat, "Send me a text and choose what I do with it. The menu shows your balance."));
        // its time of day, as the timestamp rows show it
        assertTrue(((TextView) article.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void botSelectOptionOnSentTextPostsItsEvent() throws Exception {
        ChatActivity chat = open(app.server.chat.bot, "bot");
        // Switches the bot chat from its menu to the text input, then waits for the edit box to
        // exist.
        chat.findViewById(R.id.action_switch).performClick();
        AppServer.await(() -> chat.findViewById(R.id.chatTextInput_editText) != null);
        type(chat, "abc");
        shown(chat, "You wrote \"abc\". What shall I do with it?");

        // Tapping a reply option on the bot's question also goes through ActionWrapperActivity,
        // and the bot answers with the reversed text.
        shown(chat, "Reverse it").performClick();
        follow(chat, ActionWrapperActivity.class);
        shown(chat, "cba");
    }

    @Test
    public void pickedImageIsUploadedAndOpensFullScreen() throws Exception {
        ChatActivity chat = openBob();
        File picked = new File(chat.getCacheDir(), "picked.png");
        // A 40 × 20 bitmap filled with one colour and saved as PNG stands in for the gallery pick.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.action_attachPhoto).performClick();
        // The chat asked for a result from ActionWrapperActivity; building that screen makes it
        // start the ACTION_PICK request.
        ActivityController<ActionWrapperActivity> picking = Robolectric.buildActivity(ActionWrapperActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup();
        ShadowActivity.IntentForResult pick = shadowOf(picking.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // recreated (a rotation) while the gallery is open: it waits for that pick and opens no second one
        Activity wrapper = picking.recreate().get();
        // After recreation the wrapper starts no second pick and waits for the first one's result.
        assertNull(shadowOf(wrapper).getNextStartedActivityForResult());
        // The result is delivered to the recreated wrapper, which then finishes.
        shadowOf(wrapper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(wrapper.isFinishing());

        // Waits until the image row exists and its notify icon is gone, meaning the upload
        // finished.
        AppServer.await(() -> chat.findViewById(R.id.ivImage) != null
                && ((View) chat.findViewById(R.id.ivImage).getParent()).findViewById(R.id.ivNotifyIcon).getVisibility() == View.GONE);
        // Fetches image id 0 from the stub server; byte equality with the picked file shows the
        // upload sent the file unchanged.
        byte[] served = App.getOkHttpClient().newCall(new Request.Builder().url(Api.getHost() + "/api/v1/image?id=0").build())
                .execute().body().bytes();
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), served));

        chat.findViewById(R.id.ivImage).performClick();
        Activity full = follow(chat, FullScreenImageActivity.class);
        ImageView image = full.findViewById(R.id.view_image_image);
        AppServer.await(() -> image.getDrawable() != null);
        // A click anywhere on the full-screen view closes it.
        full.findViewById(R.id.main).performClick();
        assertTrue(full.isFinishing());
    }

    /**
     * Robolectric's ImageDecoder shadow lacks SDK 35's file-descriptor nCreate (it answers null, so
     * MediaStore's insertImage fails): the file is read through its stream decoder.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the file-descriptor native create by opening a stream on the same descriptor
         * and passing a 16 KiB (16 × 1024 byte) buffer to the stream overload.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
        }
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void receivedImageIsSavedToTheGallery() throws Exception {
        // Signs in as the peer to upload an image to the other user, so the chat holds an incoming
        // image.
        app.signIn(bob);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MediaType text = MediaType.parse("text/plain");
        Api.get().postImage(RequestBody.create(text, ann.id),
                MultipartBody.Part.createFormData("file", "p.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())),
                RequestBody.create(text, "r1"), RequestBody.create(text, "private")).toBlocking().first();
        // Back to the receiving user before the chat is opened.
        app.signIn(ann);
        ChatActivity chat = open(bob, "private");
        AppServer.await(() -> chat.findViewById(R.id.ivImage) != null);

        chat.findViewById(R.id.ivImage).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppServer.findText(menu.getContentView(), "Save to gallery").performClick();
        AppServer.await(() -> "Saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
        // Saving writes into this folder under external storage; exactly one file is expected
        // there.
        File folder = new File(Environment.getExternalStorageDirectory(), "jalsatro/jalsatro_pics");
        assertEquals(1, folder.list().length);

        // A file that can't be written (a plain file stands where the folder goes) is not reported as saved.
        assertTrue(new File(folder, folder.list()[0]).delete() && folder.delete() && folder.createNewFile());
        // The toast count is recorded so any new toast, success or not, can be detected.
        int toasts = ShadowToast.shownToastCount();
        chat.findViewById(R.id.ivImage).performLongClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppServer.findText(menu.getContentView(), "Save to gallery").performClick();
        // No new toast within three seconds means the failed save was not reported as saved.
        assertFalse(AppServer.within(3000, () -> ShadowToast.shownToastCount() > toasts));
    }
}

/*
 * Checks how ParserUtil.msgHolder turns a pushed message bean into a MsgHolderModel. It covers
 * which user the conversation targets, whether the message counts as sent by this phone's user,
 * and how sender data, content, ids and sent status carry over. Each test builds a new_msg frame
 * from fixed sender and receiver JSON and maps the message object with App.gson. setUp opens the
 * database and sets the own user id to "me", so the direction checks compare against that id.
 */
package com.jalsatro.jalsatro_android.global.utils;

import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.data.netmodels.chat.MsgHolderBean;
import com.jalsatro.jalsatro_android.global.App;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ParserUtilTest {

    /**
     * Its id matches UserMyself.setUserId("me"), so a frame with ME as sender is read as one of
     * this user's own messages.
     */
    private static final String ME = "{\"id\":\"me\",\"nickname\":\"Me\",\"conv_type\":\"private\"}";
    /**
     * A bot-type sender with a menu, used in a private frame to show the sender keeps its own
     * conv_type and menu while the conversation type comes from the frame.
     */
    private static final String BOB = "{\"id\":\"u2\",\"nickname\":\"Bob\",\"conv_type\":\"bot\","
            + "\"menu\":[{\"desc\":\"Help\",\"action\":\"bx://help\"}]}";
    private static final String GROUP = "{\"id\":\"g1\",\"nickname\":\"Team\",\"conv_type\":\"group\"}";

    @Before
    public void setUp() {
        // ParserUtil opens a MsgUserDbHandler when it loads, so the database must be open first.
        App.initDb("13800000000");
        // Set after the database opens; msgHolder compares sender ids with this value to choose
        // the target.
        UserMyself.setUserId("me");
    }

    /** The message object of a pushed frame ["new_msg", {...}]. */
    private static MsgHolderBean pushed(String convType, String sender, String receiver) {
        // id 42 and prev_id 41 come back as long values in the first test; sender and receiver are
        // spliced in as raw JSON objects.
        String frame = "[\"new_msg\",{\"id\":\"42\",\"prev_id\":\"41\",\"conv_type\":\"" + convType + "\","
                + "\"content_type\":\"text\",\"content\":{\"text\":\"hi\"},\"request_id\":\"r1\","
                + "\"created_at\":\"x\",\"brief\":\"hi\",\"sender\":" + sender + ",\"receiver\":" + receiver + "}]";
        JsonArray array = new JsonParser().parse(frame).getAsJsonArray();
        // Only element 1, the message object, is mapped; element 0 is just the event name.
        return App.gson.fromJson(array.get(1), MsgHolderBean.class);
    }

    @Test
    public void incomingPrivateMessageTargetsItsSender() {
        MsgHolderModel msg = ParserUtil.msgHolder(pushed("private", BOB, ME));

        assertFalse(msg.getFromMe());
        assertEquals("u2", msg.getTargetId());
        assertEquals(ConversationType.PRIVATE, msg.getTargetConvType());
        // assertSame: for an incoming private message, target and sender are one and the same user
        // object.
        assertSame(msg.getTargetUser(), msg.getSenderUser());
        assertEquals("Bob", msg.getTargetUser().getNickname());
        assertEquals(ConversationType.BOT, msg.getSenderConvType());
        // The menu array is kept verbatim as its JSON text, not as parsed objects.
        assertEquals("[{\"desc\":\"Help\",\"action\":\"bx://help\"}]", msg.getTargetUser().getMenu());
        assertEquals(ContentType.TEXT, msg.getContentType());
        assertEquals("hi", TextMsg.fromJson(msg.getContent()).getText());
        assertEquals(42L, msg.getId().getValue());
        assertEquals(41L, msg.getPrevId().getValue());
        // A message parsed from a push is marked SENT.
        assertEquals(SentStatus.SENT, msg.getSentStatus());
    }

    @Test
    public void ownPrivateMessageTargetsItsReceiver() {
        // With ME as sender the target flips to the receiver, here u2.
        MsgHolderModel msg = ParserUtil.msgHolder(pushed("private", ME, BOB));

        assertTrue(msg.getFromMe());
        assertEquals("u2", msg.getTargetId());
        assertEquals("Bob", msg.getTargetUser().getNickname());
        assertEquals("me", msg.getSenderId());
        assertEquals(ConversationType.PRIVATE, msg.getSenderConvType());
    }

    @Test
    public void groupMessageTargetsTheGroup() {
        // In a group frame the receiver is the group, so the target is g1 while the sender fields
        // still describe u2.
        MsgHolderModel msg = ParserUtil.msgHolder(pushed("group", BOB, GROUP));

        assertFalse(msg.getFromMe());
        assertEquals("g1", msg.getTargetId());
        assertEquals(ConversationType.GROUP, msg.getTargetUser().getConvType());
        assertEquals("u2", msg.getSenderId());
        assertEquals("Bob", msg.getSenderUser().getNickname());
    }
}

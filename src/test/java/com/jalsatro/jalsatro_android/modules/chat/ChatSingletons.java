package com.jalsatro.jalsatro_android.modules.chat;

import com.jalsatro.jalsatro_android.extras.bus.MsgLoadBus;
import com.jalsatro.jalsatro_android.global.message.MsgSender;
import com.jalsatro.jalsatro_android.global.push.PushManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The chat singletons keep the database (and the load subscribers) of the first test that used
 * them; each test signs in to a fresh database, so they are made again, and the push manager is
 * started as the landing screen starts it (its loader answers the chat screen's loads).
 */
public class ChatSingletons {
    public static void renew() throws Exception {
        set(MsgLoadBus.class, null);
        set(PushManager.class, null);
        Constructor<MsgSender> fresh = MsgSender.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        set(MsgSender.class, fresh.newInstance());
        PushManager.getInstance();
    }

    private static void set(Class<?> type, Object value) throws Exception {
        Field instance = type.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, value);
    }
}

package com.jalsatro.jalsatro_android.modules.transfer;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.stubserver.State;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class BillingListActivityTest extends WalletTest {
    /** The signed-in user (payment password 123456) pays `btc` to `to`; answers the transfer's uuid. */
    static String pay(State.User to, String btc) {
        JsonObject info = Api.get().getTransferInfo(to.id).toBlocking().first().body().getAsJsonObject("transfer_info");
        String uuid = info.get("transfer_uuid").getAsString();
        String address = info.getAsJsonObject("target").get("btc_address").getAsString();
        Api.get().createTransfer(address, btc, uuid, "Lunch", "123456", UUID.randomUUID().toString()).toBlocking().first();
        return uuid;
    }

    /** Scrolls the list to its last row and lets it settle, as a swipe up would. */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether the list has asked for the next page and has not had it yet (XRecyclerView.loadMoreComplete clears it). */
    private static boolean loadingMore(RecyclerView list) {
        try {
            Field loading = XRecyclerView.class.getDeclaredField("mLoadingMore");
            loading.setAccessible(true);
            return loading.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The bills screen of Alice's 25 payments to Bob, a page of 20 first, then the rest as it scrolls to the end. */
    private BillingListActivity bothPagesShown() throws Exception {
        for (int i = 0; i < 25; i++) {
            pay(w.bob, "0.0001");
        }
        BillingListActivity activity = Robolectric.buildActivity(BillingListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        WalletServer.await(() -> list.getAdapter().getItemCount() == 20);

        scrollToEnd(list);
        WalletServer.await(() -> list.getAdapter().getItemCount() == 25);
        return activity;
    }

    @Test
    public void billsComeAPageAtATimeUntilTheEnd() throws Exception {
        RecyclerView list = bothPagesShown().findViewById(R.id.recyclerView);
        // at the end, the page after the oldest bill is asked for, comes back empty (the list stops
        // waiting for it) and adds nothing
        int asked = w.server.web.getRequestCount();
        scrollToEnd(list);
        WalletServer.await(() -> w.server.web.getRequestCount() > asked && !loadingMore(list));
        assertEquals(25, list.getAdapter().getItemCount());
        assertNotNull(WalletServer.findText(list, "Balance 49900.00"));
    }

    /** Pulls the list down from its top, as a finger would, past the distance that refreshes it. */
    private static void pullDown(RecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    @Test
    public void pageLoadedAgainAfterARefreshIsAddedOnce() throws Exception {
        BillingListActivity activity = bothPagesShown();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        pullDown(list);
        WalletServer.await(() -> list.getAdapter().getItemCount() == 20);

        // one more entry tells the network's copy of the second page from the cached one
        pay(w.bob, "0.0001");
        scrollToEnd(list);
        WalletServer.await(() -> WalletServer.findText(activity.findViewById(R.id.header), "Entries: 26") != null);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void noBillsShowTheEmptyView() throws Exception {
        BillingListActivity activity = Robolectric.buildActivity(BillingListActivity.class).setup().get();
        WalletServer.await(() -> WalletServer.findText(activity.findViewById(R.id.header), "Entries: 0") != null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }
}

package com.jalsatro.jalsatro_android.modules.transfer;

import android.view.View;
import android.widget.PopupWindow;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.stubserver.State;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import static org.robolectric.Shadows.shadowOf;

/** The server the wallet tests drive the app against, with two users who hold payment passwords. */
class WalletServer extends AppServer {
    final State.User alice;
    final State.User bob;

    WalletServer() throws Exception {
        alice = user("Alice", "+15550101", "123456", "0.05");
        bob = user("Bob", "+15550102", "654321", "0");
    }

    private State.User user(String name, String phone, String payPassword, String btc) {
        State.User u = user(name, phone);
        u.payPassword = payPassword;
        u.balance = new BigDecimal(btc);
        return u;
    }

    /** Taps the digits on the password pad of the popup last shown. */
    static PopupWindow typePassword(String digits) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char c : digits.toCharArray()) {
            View key = findText(popup.getContentView(), String.valueOf(c));
            key.performClick();
        }
        return popup;
    }
}

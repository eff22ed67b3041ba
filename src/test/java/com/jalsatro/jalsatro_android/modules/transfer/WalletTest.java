package com.jalsatro.jalsatro_android.modules.transfer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wallet screen's test: the server with Alice and Bob, Alice signed in first. */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTest {
    WalletServer w;

    @Before
    public void startServer() throws Exception {
        w = new WalletServer();
        w.signIn(w.alice);
    }

    @After
    public void stopServer() throws Exception {
        w.stop();
    }
}

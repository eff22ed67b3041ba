/*
 * Checks that the QR code screen draws a bitmap for the signed-in user's profile link, both when
 * the avatar loads and when it fails. Each test creates and signs in its own AppServer, and
 * tearDown stops it.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MyQRCodeActivityTest {
    /**
     * Set inside each test rather than in a setUp method, since each test adds its own user.
     */
    private AppServer app;

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void drawsTheQrCodeOfMyProfileLink() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550103"));
        MyQRCodeActivity activity = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.img_qrcode);
        // The QR image is set once drawing finishes, so the test waits until the ImageView holds a
        // BitmapDrawable.
        AppServer.await(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("jalsatro://profile?target_id=" + app.state.byPhone("+15550103").id + "&conv_type=private", activity.qrString);
    }

    /** An avatar that can't be loaded gives way to the default image, and the QR code is still drawn. */
    @Test
    public void drawsTheQrCodeWhenTheAvatarCannotBeLoaded() throws Exception {
        app = new AppServer();
        State.User ann = app.user("Ann", "+15550104");
        // An avatar path the stub server is not expected to serve, so loading it fails.
        ann.avatarUrl = "/missing/avatar.png";
        app.signIn(ann);
        MyQRCodeActivity activity = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.img_qrcode);
        AppServer.await(() -> qr.getDrawable() instanceof BitmapDrawable);
    }
}

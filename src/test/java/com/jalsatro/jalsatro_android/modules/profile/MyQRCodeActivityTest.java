package com.jalsatro.jalsatro_android.modules.profile;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MyQRCodeActivityTest {
    private AppServer app;

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void drawsTheQrCodeOfMyProfileLink() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550103"));
        // On this JDK the host's resource file descriptors fail when closed (java.io is not opened to
        // Robolectric), so Glide reads resources only as streams and gets the default avatar's bytes.
        Glide.get(App.getCtx()).register(Integer.class, ParcelFileDescriptor.class, new ModelLoaderFactory<Integer, ParcelFileDescriptor>() {
            @Override
            public ModelLoader<Integer, ParcelFileDescriptor> build(Context context, GenericLoaderFactory factories) {
                return (model, width, height) -> null;
            }

            @Override
            public void teardown() {
            }
        });
        shadowOf(App.getCtx().getContentResolver()).registerInputStream(
                Uri.parse("android.resource://com.jalsatro.jalsatro_android/drawable/user_profile_default"),
                new FileInputStream("src/main/res/drawable/user_profile_default.png"));
        MyQRCodeActivity activity = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.img_qrcode);
        AppServer.await(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("jalsatro://profile?target_id=" + app.state.byPhone("+15550103").id + "&conv_type=private", activity.qrString);
    }
}

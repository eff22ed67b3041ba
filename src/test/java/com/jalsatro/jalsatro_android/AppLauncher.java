package com.jalsatro.jalsatro_android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android would do it: the Application comes from the manifest, the
 * launcher activity is started through its MAIN/LAUNCHER intent, and each activity the app starts is
 * brought to the front. Prints each screen's class and saves a picture of the last one under target/.
 * The "api_pref"/"api_host" setting points the app at the server named by -Djalsatro.api_host.
 * Run by build/start.sh, not by `mvn test` (the name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private static final long QUIET_MILLIS = 4000;
	private static final long MAX_MILLIS = 30000;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new SharedPreferenceUtils("api_pref").setString("api_host", System.getProperty("jalsatro.api_host"));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Activity front = null;
		long started = System.currentTimeMillis();
		long lastChange = started;
		while (System.currentTimeMillis() - lastChange < QUIET_MILLIS && System.currentTimeMillis() - started < MAX_MILLIS) {
			if (intent != null) {
				ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
				if (info != null) {
					Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
					front = Robolectric.buildActivity(type, intent).setup().get();
					System.out.println("Screen: " + type.getName());
					lastChange = System.currentTimeMillis();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			intent = shadowOf(app).getNextStartedActivity();
		}
		if (front != null) {
			View root = front.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + file.getAbsolutePath());
		}
	}
}

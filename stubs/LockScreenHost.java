/*
 * Stand-in for the lock-screen host app that loads this theme; the host itself is not rebuilt.
 * It does the host's part and no more: opens a plain Activity, sets a RootView as its content,
 * hands it the host's settings (each from a -D property of the same name, else a plain default),
 * resumes it, unlocks on ActionUtils' broadcast, and draws the screen to target/lockscreen.png.
 * Run it with `mvn -B -Phost test`.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.evrotia.goscreenlock.theme.tiptronic.utils.ActionUtils;
import com.evrotia.goscreenlock.theme.tiptronic.view.RootView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenHost {

	@Test
	public void showLockScreen() throws Exception {
		// The theme's clock reads the system time; start it at the real time of day.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		Activity activity = controller.get();
		// A lock screen covers the whole display: no title bar, no status bar.
		activity.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		controller.create();
		final RootView root = new RootView(activity);
		activity.setContentView(root);
		controller.start().resume().visible();

		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				root.onPause();
				root.onStop();
				root.onDestroy();
				System.out.println("unlock, action: " + intent.getStringExtra(ActionUtils.EXTRA_ACTION));
			}
		}, new IntentFilter(ActionUtils.ACTION_UNLOCK));

		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", flag("isdisplaydate", true));
		bundle.putString("dateformat", System.getProperty("dateformat", "default"));
		bundle.putBoolean("islocksound", flag("islocksound", false));
		bundle.putBoolean("isunlocksound", flag("isunlocksound", false));
		bundle.putBoolean("isquake", flag("isquake", true));
		bundle.putString("name", System.getProperty("name", "tiptronic"));
		bundle.putInt("istime24", number("istime24", 1));
		bundle.putInt("call", number("call", 0));
		bundle.putInt("sms", number("sms", 0));
		bundle.putInt("batterystate", number("batterystate", 0));
		bundle.putInt("batterylevel", number("batterylevel", 80));
		bundle.putInt("lockbg", number("lockbg", 0));
		bundle.putBoolean("isfullscreen", flag("isfullscreen", true));
		root.onStart(bundle);
		root.onResume();

		// Give the theme's animation threads a few frames, then run what they posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/lockscreen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("lock screen drawn to " + file);
		root.onPause();
	}

	private static boolean flag(String key, boolean fallback) {
		String value = System.getProperty(key);
		return value == null ? fallback : Boolean.parseBoolean(value);
	}

	private static int number(String key, int fallback) {
		String value = System.getProperty(key);
		return value == null ? fallback : Integer.parseInt(value);
	}
}

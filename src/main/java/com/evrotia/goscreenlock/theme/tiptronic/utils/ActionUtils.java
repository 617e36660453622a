package com.evrotia.goscreenlock.theme.tiptronic.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.evrotia.goscreenlock.theme.tiptronic.view.RootView;

/**
 * Feedback when a drag reaches a target, and the unlock request sent to the lock-screen host.
 */
public final class ActionUtils {
	/**
	 * Broadcast that asks the lock-screen host to unlock; EXTRA_ACTION carries what to open after.
	 */
	public static final String ACTION_UNLOCK = "com.evrotia.goscreenlock.theme.tiptronic.UNLOCK";

	public static final String EXTRA_ACTION = "action";

	/**
	 * Vibrates briefly when the host enabled it (isquake).
	 */
	public static void onTargetReached(Context context) {
		if (RootView.quakeEnabled) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
		}
	}

	/**
	 * null unlocks; "phone", "sms" and "camera" unlock and open that app.
	 */
	public static void startAction(Context context, String action) {
		context.sendBroadcast(new Intent(ACTION_UNLOCK).putExtra(EXTRA_ACTION, action));
		Intent app = null;
		if ("phone".equals(action)) {
			app = new Intent(Intent.ACTION_DIAL);
		} else if ("sms".equals(action)) {
			app = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		} else if ("camera".equals(action)) {
			app = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		}
		if (app != null) {
			context.startActivity(app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}

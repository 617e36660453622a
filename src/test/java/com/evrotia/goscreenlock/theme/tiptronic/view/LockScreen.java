/*
 * Drives a RootView through the host's calls. start shows an Activity and calls onStart, and
 * monitor sends host events. touch and tap feed MotionEvents, and the broadcast and field helpers
 * read back what the theme did. Robolectric runs the main looper only when told, hence idle.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: a full-screen Activity that holds a RootView the way the lock-screen host does.
 */
final class LockScreen {
	/**
	 * Static, so each start replaces it; tests reach the latest Activity's services and started
	 * activities through it.
	 */
	static Activity activity;

	static RootView start(Bundle bundle) {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		activity = controller.get();
		activity.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		controller.create();
		RootView root = new RootView(activity);
		activity.setContentView(root);
		controller.start().resume().visible();
		// The root gets onStart once the Activity is resumed and visible, and idle then runs what
		// was posted to the main looper.
		root.onStart(bundle);
		idle();
		return root;
	}

	static void monitor(RootView root, String type, int param) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putInt("param", param);
		root.onMonitor(bundle);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits up to 2 s, checking every 1 ms so that no 20 ms frame is missed, for the theme's own
	 * threads to make done() true.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.nanoTime() + 2_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < deadline) {
			Thread.sleep(1);
		}
	}

	static void touch(View view, int action, float x, float y) {
		// Coordinates are in the view's own frame, as the event goes straight to
		// dispatchTouchEvent; down and event times are both 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	static Intent lastBroadcast() {
		List<Intent> sent = broadcasts();
		// Throws IndexOutOfBoundsException when nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	/**
	 * Reads a declared, possibly private field of type; pass null as owner for a static field.
	 */
	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}

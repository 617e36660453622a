/*
 * Drives the drag-to-unlock dial with raw touch events on the root. Dragging past the unlock line
 * or onto a side target sends the unlock broadcast, vibrating when isquake is set and waiting a
 * second when isunlocksound is set. Short drags spring back home on the animation threads. Each
 * test builds its own screen from host flags.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.evrotia.goscreenlock.theme.tiptronic.utils.ActionUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Full screen 480 x 800: the dial rests centred at (240, 389); the unlock line is y 303.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SlideTest {

	@Test
	public void slideUpPastLineVibratesAndUnlocks() {
		RootView root = screen(true, false);
		// Moving from (240, 389) to y 290 crosses the line at 303; the straight-up unlock carries
		// no action extra.
		drag(root, 240, 290);

		Intent unlock = LockScreen.lastBroadcast();
		assertEquals(ActionUtils.ACTION_UNLOCK, unlock.getAction());
		assertNull(unlock.getStringExtra(ActionUtils.EXTRA_ACTION));
		assertTrue(vibrator().isVibrating());
	}

	@Test
	public void withUnlockSoundUnlockWaitsOneSecondAndNoQuakeNoVibration() {
		RootView root = screen(false, true);
		drag(root, 240, 290);
		// With the unlock sound on, the broadcast waits 1000 ms of main-looper time: nothing is
		// sent at 999, and it goes out at 1000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(LockScreen.broadcasts().isEmpty());
		assertFalse(vibrator().isVibrating());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(ActionUtils.ACTION_UNLOCK, LockScreen.lastBroadcast().getAction());
	}

	@Test
	public void sideTargetsUnlockAndOpenTheirApp() {
		// Camera is left of the dial on its row, sms is lower left and phone is lower right.
		slideTo(90, 389, "camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		slideTo(80, 600, "sms", Intent.ACTION_MAIN);
		slideTo(410, 490, "phone", Intent.ACTION_DIAL);
	}

	@Test
	public void releaseBeforeLineDoesNothingAndDialSpringsHome() throws InterruptedException {
		RootView root = screen(false, false);
		ClockView clock = (ClockView) root.getChildAt(0);
		// Resumed so the animation threads can move the dial home after release.
		root.onResume();
		LockScreen.touch(root, MotionEvent.ACTION_DOWN, 240, 389);
		LockScreen.touch(root, MotionEvent.ACTION_MOVE, 240, 340);
		// The offset follows the finger: a 49 px move up gives an offset below -40.
		assertTrue(clock.dragOffsetY < -40);
		LockScreen.touch(root, MotionEvent.ACTION_UP, 240, 340);

		// The spring runs on the theme's threads, so the test polls until the offset reaches 0 and
		// pauses only then.
		LockScreen.waitUntil(() -> clock.dragOffsetY == 0);
		root.onPause();
		assertEquals(0, clock.dragOffsetY, 0);
		assertTrue(LockScreen.broadcasts().isEmpty());
	}

	/**
	 * 320 x 480: the dial rests at (160, 237) in the unlock strip, x 136..182; on the phone row
	 * (y 294) the phone track begins at x 160. Released just off home, the dial only moves home.
	 */
	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void releasedJustOffHomeDialNeverMovesAway() throws InterruptedException {
		springsStraightHomeFrom(160, 247);
		springsStraightHomeFrom(185, 294);
	}

	@Test
	public void pressOutsideDialDoesNotDrag() {
		RootView root = screen(false, false);
		// y 600 is outside the dial, so the later move past the line is not a drag.
		LockScreen.touch(root, MotionEvent.ACTION_DOWN, 240, 600);
		LockScreen.touch(root, MotionEvent.ACTION_MOVE, 240, 290);
		LockScreen.touch(root, MotionEvent.ACTION_UP, 240, 290);

		assertEquals(0, ((ClockView) root.getChildAt(0)).dragOffsetY, 0);
		assertTrue(LockScreen.broadcasts().isEmpty());
	}

	private static void springsStraightHomeFrom(float x, float y) throws InterruptedException {
		RootView root = screen(false, false);
		ClockView clock = (ClockView) root.getChildAt(0);
		drag(root, x, y, 160, 237);
		// Distance from home at release; the spring must never exceed it.
		double released = Math.hypot(clock.dragOffsetX, clock.dragOffsetY);
		double[] farthest = {released};
		root.onResume();
		// Samples the distance on every 1 ms poll and keeps the largest, so any swing away from
		// home would show in farthest.
		LockScreen.waitUntil(() -> {
			farthest[0] = Math.max(farthest[0], Math.hypot(clock.dragOffsetX, clock.dragOffsetY));
			return clock.dragOffsetX == 0 && clock.dragOffsetY == 0;
		});
		root.onPause();
		assertEquals(released, farthest[0], 0.001);
		assertEquals(0, Math.hypot(clock.dragOffsetX, clock.dragOffsetY), 0);
	}

	private static void slideTo(float x, float y, String action, String appAction) {
		RootView root = screen(false, false);
		drag(root, x, y);
		assertEquals(action, LockScreen.lastBroadcast().getStringExtra(ActionUtils.EXTRA_ACTION));
		Intent app = shadowOf(LockScreen.activity).getNextStartedActivity();
		assertEquals(appAction, app.getAction());
		assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A later press released without a drag fires nothing; a new drag fires the target again.
		int sent = LockScreen.broadcasts().size();
		LockScreen.tap(root, 240, 389);
		assertEquals(sent, LockScreen.broadcasts().size());
		drag(root, x, y);
		assertEquals(sent + 1, LockScreen.broadcasts().size());
	}

	/**
	 * Always full screen, so the dial sits where the class comment says.
	 */
	private static RootView screen(boolean quake, boolean unlockSound) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfullscreen", true);
		bundle.putBoolean("isquake", quake);
		bundle.putBoolean("isunlocksound", unlockSound);
		return LockScreen.start(bundle);
	}

	private static void drag(RootView root, float x, float y) {
		drag(root, x, y, 240, 389);
	}

	/**
	 * One move straight from the press to the target, then release there; the press point must be
	 * on the dial.
	 */
	private static void drag(RootView root, float x, float y, float dialX, float dialY) {
		LockScreen.touch(root, MotionEvent.ACTION_DOWN, dialX, dialY);
		LockScreen.touch(root, MotionEvent.ACTION_MOVE, x, y);
		LockScreen.touch(root, MotionEvent.ACTION_UP, x, y);
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) LockScreen.activity.getSystemService(Context.VIBRATOR_SERVICE));
	}
}

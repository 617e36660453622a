/*
 * Checks RootView as a whole. It covers the children onStart lays out, the routing of onMonitor
 * events, the threads tied to onResume and onPause, the receivers gone after onDestroy, the
 * clock's reaction to TIME_TICK, and BitmapCache's answer for a missing image.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RootViewTest {

	@Test
	public void startLaysOutChildrenAndKeepsBackgroundOnlyForLockbgZero() {
		Bundle bundle = new Bundle();
		bundle.putInt("lockbg", 0);
		RootView root = LockScreen.start(bundle);

		// Child order is clock, music, gauge; the other tests reach each child by this index.
		assertEquals(3, root.getChildCount());
		assertTrue(root.getChildAt(0) instanceof ClockView);
		assertEquals(800, root.getChildAt(0).getHeight());
		// The music panel's height scales with the screen: 200 * 800 / 1066 = 150 in integer
		// division.
		assertEquals(200 * 800 / 1066, root.getChildAt(1).getHeight());
		assertEquals(480, root.getChildAt(2).getWidth());
		assertNotNull(root.getBackground());

		bundle.putInt("lockbg", 1);
		// onStart may be called again on a live root; lockbg 1 then removes the background.
		root.onStart(bundle);
		assertNull(root.getBackground());
	}

	@Test
	public void monitorReachesClockAndGaugeAndIgnoresUnknownTypes() throws Exception {
		RootView root = LockScreen.start(new Bundle());
		ClockView clock = (ClockView) root.getChildAt(0);
		GaugeView gauge = (GaugeView) root.getChildAt(2);
		LockScreen.monitor(root, "call", 3);
		LockScreen.monitor(root, "sms", 4);
		LockScreen.monitor(root, "batterystate", 1);
		LockScreen.monitor(root, "batterylevel", 42);
		// An unknown type is ignored without throwing.
		LockScreen.monitor(root, "wifi", 9);

		assertEquals(3, LockScreen.field(ClockView.class, clock, "callCount"));
		assertEquals(4, LockScreen.field(ClockView.class, clock, "smsCount"));
		assertEquals(1, gauge.chargeState);
		assertEquals(42, gauge.batteryLevel);
	}

	@Test
	public void resumeStartsThreadsPauseStopsThemDestroyUnregisters() throws Exception {
		RootView root = LockScreen.start(new Bundle());
		Set<String> threads = new HashSet<>(Arrays.asList("draw_thread", "music", "charging"));
		root.onResume();
		assertTrue(liveThreads().containsAll(threads));

		root.onPause();
		// The threads can still be finishing when onPause returns, so the test polls for up to 2
		// s.
		LockScreen.waitUntil(() -> Collections.disjoint(liveThreads(), threads));
		assertTrue(Collections.disjoint(liveThreads(), threads));

		root.onStop();
		root.onDestroy();
		// After onDestroy, no receiver is left for the clock's TIME_TICK or for track changes.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.android.music.metachanged")).isEmpty());
	}

	@Test
	public void timeTickRefreshesClockTime() {
		ClockView clock = (ClockView) LockScreen.start(new Bundle()).getChildAt(0);
		int minute = clock.time.minute;
		// Five minutes pass on Robolectric's clock, yet time keeps its minute until a tick
		// arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(minute, clock.time.minute);

		LockScreen.activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		LockScreen.idle();
		// setToNow reads the advanced clock; the modulo covers the hour wrap, e.g. minute 57
		// becomes 2.
		assertEquals((minute + 5) % 60, clock.time.minute);
	}

	@Test
	public void unknownBitmapNameGivesNull() {
		LockScreen.start(new Bundle());
		assertNull(BitmapCache.getInstance(LockScreen.activity).getBitmap("no_such_image"));
	}

	/**
	 * Names of threads alive right now; the theme's threads are found by name.
	 */
	private static Set<String> liveThreads() {
		Set<String> names = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive()) {
				names.add(thread.getName());
			}
		}
		return names;
	}
}

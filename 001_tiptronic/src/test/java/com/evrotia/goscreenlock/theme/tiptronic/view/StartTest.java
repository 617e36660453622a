package com.evrotia.goscreenlock.theme.tiptronic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {

	@Test
	public void startLaysOutChildrenAndKeepsBackgroundOnlyForLockbgZero() {
		Bundle bundle = new Bundle();
		bundle.putInt("lockbg", 0);
		RootView root = LockScreen.start(bundle);

		assertEquals(3, root.getChildCount());
		assertTrue(root.getChildAt(0) instanceof ClockView);
		assertEquals(800, root.getChildAt(0).getHeight());
		assertEquals(200 * 800 / 1066, root.getChildAt(1).getHeight());
		assertEquals(480, root.getChildAt(2).getWidth());
		assertNotNull(root.getBackground());

		bundle.putInt("lockbg", 1);
		root.onStart(bundle);
		assertNull(root.getBackground());
	}
}

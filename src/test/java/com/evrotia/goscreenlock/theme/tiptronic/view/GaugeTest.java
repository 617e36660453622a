/*
 * Checks GaugeView, the started root's third child. Batterylevel events turn its needle. While the
 * root is resumed, its threads turn gearAngle and change the tank's alpha, depending on level and
 * batterystate.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Matrix;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GaugeTest {

	@Test
	public void needleTurnsFromMinusNinetyToNinetyWithLevel() throws Exception {
		RootView root = LockScreen.start(new Bundle());
		GaugeView gauge = (GaugeView) root.getChildAt(2);
		LockScreen.monitor(root, "batterylevel", 0);
		// Levels 0 and 100 give the two ends of a 180 degree needle sweep.
		assertEquals(-90, needleAngle(gauge), 0.01);
		LockScreen.monitor(root, "batterylevel", 100);
		assertEquals(90, needleAngle(gauge), 0.01);
	}

	@Test
	public void gearTurnsUnlessStateOneAndTankBlinksOnlyBelowSixteen() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt("batterylevel", 15);
		RootView root = LockScreen.start(bundle);
		GaugeView gauge = (GaugeView) root.getChildAt(2);
		// At level 15, 150 ms of frames leave alpha off 255 and gearAngle off 360.
		runFor150Ms(root);
		assertNotEquals(360, gauge.gearAngle);
		assertNotEquals(255, gauge.alpha);

		// From 16 on the gear keeps turning, but alpha stays wherever it was.
		LockScreen.monitor(root, "batterylevel", 16);
		int angle = gauge.gearAngle;
		int alpha = gauge.alpha;
		runFor150Ms(root);
		assertNotEquals(angle, gauge.gearAngle);
		assertEquals(alpha, gauge.alpha);

		// With batterystate 1 the gear holds its angle.
		LockScreen.monitor(root, "batterystate", 1);
		angle = gauge.gearAngle;
		runFor150Ms(root);
		assertEquals(angle, gauge.gearAngle);
	}

	/** Runs the animation threads for 150 ms, then stops them and lets them finish. */
	private static void runFor150Ms(RootView root) throws InterruptedException {
		root.onResume();
		Thread.sleep(150);
		root.onPause();
		Thread.sleep(50);
	}

	/**
	 * For a rotation, MSCALE_X is its cosine and MSKEW_Y its sine, so atan2 returns the angle, in
	 * degrees from -180 to 180.
	 */
	private static double needleAngle(GaugeView gauge) throws Exception {
		float[] values = new float[9];
		((Matrix) LockScreen.field(GaugeView.class, gauge, "needleMatrix")).getValues(values);
		return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}
}

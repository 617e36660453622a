/*
 * Animates ClockView at most about 50 times a second. On each pass, while the thread is not
 * interrupted and view.running is set, a released dial (state 1, active false) is stepped back
 * toward rest. The pass then rebuilds the four matrices from the offsets and the current time and
 * posts a redraw. All state lives in ClockView fields shared with onTouchEvent; this loop writes
 * the offsets, snapStep, active, time and the matrices.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

public final class DrawThread extends Thread {
	final ClockView view;

	public DrawThread(ClockView view, String name) {
		super(name);
		this.view = view;
	}

	@Override
	public final void run() {
		try {
			while (!Thread.interrupted() && view.running) {
				if (!view.active && view.state == 1) {
					// The branch is picked by which region holds the dial's current center, tested
					// unlock first. In the unlock column, y moves home by snapStep per frame and x
					// is zeroed: from -200, steps of 30, 29, 28, 27, 26, 25 and 24 leave -11,
					// below the next step of 23, so the check after the branches zeroes it after
					// seven frames.
					if (view.unlockRegion.contains(
							(int) (view.dragOffsetX + view.bgPos[0] + view.bgBitmap
									.getWidth() * view.scale / 2),
							(int) (view.dragOffsetY + view.bgPos[1] + view.bgBitmap
									.getHeight() * view.scale / 2))) {
						if (view.dragOffsetY > view.snapStep) {
							view.dragOffsetY -= view.snapStep;
						} else if (view.dragOffsetY < -view.snapStep) {
							view.dragOffsetY += view.snapStep;
						}
						view.dragOffsetX = 0;
						view.snapStep -= 1;
						if (view.snapStep < 5) {
							view.snapStep = 5;
						}
					} else if (view.cameraRegion.contains((int) (view.dragOffsetX
							+ view.bgPos[0] + view.bgBitmap.getWidth()
							* view.scale / 2), (int) (view.dragOffsetY
							+ view.bgPos[1] + view.bgBitmap.getHeight()
							* view.scale / 2))) {
						// Side targets keep the center on their row and walk x home; once the
						// center is back in the unlock column, which spans all three rows and is
						// tested first, the unlock branch returns y.
						view.dragOffsetY = -(view.bgPos[1] + view.bgBitmap
								.getHeight() * view.scale / 2f)
								+ 518
								* view.referenceHeight
								/ 1066f;
						if (view.dragOffsetX > view.snapStep) {
							view.dragOffsetX -= view.snapStep;
						} else if (view.dragOffsetX < -view.snapStep) {
							view.dragOffsetX += view.snapStep;
						}
						view.snapStep -= 1;
						if (view.snapStep < 5) {
							view.snapStep = 5;
						}
					} else if (view.smsRegion.contains((int) (view.dragOffsetX
							+ view.bgPos[0] + view.bgBitmap.getWidth()
							* view.scale / 2), (int) (view.dragOffsetY
							+ view.bgPos[1] + view.bgBitmap.getHeight()
							* view.scale / 2))) {
						view.dragOffsetY = -(view.bgPos[1] + view.bgBitmap
								.getHeight() * view.scale / 2)
								+ 797
								* view.referenceHeight
								/ 1066f;
						if (view.dragOffsetX > view.snapStep) {
							view.dragOffsetX -= view.snapStep;
						} else if (view.dragOffsetX < -view.snapStep) {
							view.dragOffsetX += view.snapStep;
						}
						view.snapStep -= 1;
						if (view.snapStep < 5) {
							view.snapStep = 5;
						}
					} else if (view.phoneRegion.contains(
							(int) (view.dragOffsetX + view.bgPos[0] + view.bgBitmap
									.getWidth() * view.scale / 2),
							(int) (view.dragOffsetY + view.bgPos[1] + view.bgBitmap
									.getHeight() * view.scale / 2))) {
						view.dragOffsetY = -(view.bgPos[1] + view.bgBitmap
								.getHeight() * view.scale / 2f)
								+ 654
								* view.referenceHeight
								/ 1066f;
						if (view.dragOffsetX > view.snapStep) {
							view.dragOffsetX -= view.snapStep;
						} else if (view.dragOffsetX < -view.snapStep) {
							view.dragOffsetX += view.snapStep;
						}
						view.snapStep -= 1;
						if (view.snapStep < 5) {
							view.snapStep = 5;
						}
					}
				}
				// Runs on every pass, dragging included: an offset below snapStep is zeroed, the
				// step reset to 30 and active set again.
				if (Math.abs(view.dragOffsetY) < view.snapStep) {
					view.dragOffsetY = 0;
					view.snapStep = 30;
					view.active = true;
				}
				view.time.setToNow();
				// setScale then postTranslate scales the bitmap first and then moves it to its
				// rest position plus the drag offset.
				view.bgMatrix.setScale(view.scale, view.scale);
				view.bgMatrix.postTranslate(
						view.bgPos[0] + view.dragOffsetX, view.bgPos[1]
								+ view.dragOffsetY);
				view.centerMatrix.setScale(view.scale, view.scale);
				view.centerMatrix.postTranslate(view.centerPos[0]
						+ view.dragOffsetX, view.centerPos[1]
						+ view.dragOffsetY);
				// The hour pointer turns in whole-hour jumps, pivoting on its left-middle point at
				// the dial center; at 14:45 it rotates (14 - 3) * 30 = 330 degrees, the same as at
				// 2:00.
				view.hourMatrix.setScale(view.scale, view.scale);
				view.hourMatrix.postTranslate(view.hourPos[0]
						+ view.dragOffsetX, view.hourPos[1] + view.dragOffsetY);
				// the unrotated hour pointer shows 3 o'clock; 30 degrees per hour
				view.hourMatrix.postRotate(
						(view.time.hour - 3) * 30,
						view.hourPos[0] + view.dragOffsetX,
						view.hourPos[1] + view.hourBitmap.getHeight()
								* view.scale / 2 + view.dragOffsetY);
				view.minuteMatrix.setScale(view.scale, view.scale);
				view.minuteMatrix.postTranslate(view.minutePos[0]
						+ view.dragOffsetX, view.minutePos[1] + view.dragOffsetY);
				// The unrotated minute pointer hangs down to the 30 mark and turns 6 degrees per
				// minute around its top-middle point; minute 45 gives 90 degrees clockwise,
				// pointing left.
				view.minuteMatrix.postRotate((view.time.minute - 30) * 6,
						view.minutePos[0] + view.dragOffsetX
								+ view.minuteBitmap.getWidth() * view.scale / 2,
						view.minutePos[1] + view.dragOffsetY);
				// postInvalidate hands the redraw to the UI thread, where onDraw runs.
				view.postInvalidate();
				Thread.sleep(20L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Built from a name only, this Thread has no target Runnable, so super.run() does nothing.
		super.run();
	}
}

/*
 * Background loop that runs every 20 ms while its GaugeView's running flag is set. On each tick it
 * advances the gear rotation in the view's runMatrix and, below level 16, steps the blink alpha of
 * the view's paint. It writes the view's package fields directly, and onDraw reads them.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

/**
 * 动画线程
 */
public final class AnimationThread extends Thread {
	/**
	 * 所属的电池视图
	 */
	final GaugeView owner;

	/**
	 * 构造函数
	 */
	public AnimationThread(GaugeView owner, String name) {
		super(name);
		this.owner = owner;
	}

	/**
	 * 周期性更新齿轮旋转角度与低电量时转栓的闪烁透明度
	 */
	@Override
	public final void run() {
		try {
			do {
				// The loop ends on interrupt or when running is cleared. An interrupt during
				// sleep ends it through the catch.
				if (Thread.interrupted())
					break;
				if (!owner.running)
					break;

				// Nothing changes while chargeState is 1. Otherwise the gear turns one degree per
				// tick, a full turn in about 7.2 s.
				if (owner.chargeState != 1) {
					owner.gearAngle--;
					if (owner.gearAngle <= 0) {
						owner.gearAngle = 360;
					}

					owner.runMatrix.setScale(owner.scale, owner.scale);
					owner.runMatrix.postTranslate(owner.runPos[0],
							owner.runPos[1]);
					owner.runMatrix.postRotate(owner.gearAngle,
							owner.runCenter[0], owner.runCenter[1]);
					if (owner.batteryLevel < 16) {
						// Alpha bounces between 0 and 255 in steps of 15 (255, 240, …, 0, 15, …,
						// 255); it lands exactly on both ends because 255 is 17 steps of 15.
						if (owner.alpha >= 255) {
							owner.alphaStep = -15;
						} else if (owner.alpha <= 0) {
							owner.alphaStep = 15;
						}
						owner.alpha += owner.alphaStep;
						owner.paint.setAlpha(owner.alpha);
					}
				}
				Thread.sleep(20);
			} while (true);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		super.run();
	}
}

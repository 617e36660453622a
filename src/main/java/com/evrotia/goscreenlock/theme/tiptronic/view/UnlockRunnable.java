/*
 * Finishes a sound-delayed unlock: starts the default action, then marks the dial released and
 * inactive so DrawThread animates it back.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import com.evrotia.goscreenlock.theme.tiptronic.utils.ActionUtils;

final class UnlockRunnable implements Runnable {
	final ClockView clockView;

	UnlockRunnable(ClockView view) {
		clockView = view;
	}

	@Override
	public final void run() {
		ActionUtils.startAction(clockView.context, null);
		clockView.state = 1;
		clockView.pressed = false;
		clockView.active = false;
	}
}

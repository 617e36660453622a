/*
 * On each broadcast it gets, resets the ClockView's shared time to now, then posts an EmptyTask
 * built with this receiver onto that view's handler.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the clock's time fresh on each ACTION_TIME_TICK.
 */
final class TimeTickReceiver extends BroadcastReceiver {
	final ClockView clockView;

	TimeTickReceiver(ClockView view) {
		clockView = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		clockView.time.setToNow();
		clockView.handler.post(new EmptyTask(this));
	}
}

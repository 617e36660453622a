/*
 * A Runnable whose run has no body; it only keeps the receiver passed in.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

final class EmptyTask implements Runnable {
	final TimeTickReceiver receiver;

	EmptyTask(TimeTickReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
	}
}

/*
 * Runs once after each scheduleReset delay. It clears resetScheduled so a later command can
 * schedule again, then sets paused from the current playback state.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

final class MusicResetTask implements Runnable {

    final MusicControlView owner;

    MusicResetTask(MusicControlView view) {
        owner = view;
    }

    @Override
    public void run() {
        owner.resetScheduled = false;
        if (owner.isMusicPlaying()) {
            owner.paused = false;
        } else {
            owner.paused = true;
        }
    }
}

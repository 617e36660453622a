/*
 * Names each touch target of the music control, with mNothing meaning no target is held.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

enum ControlAction {
    mNothing, mPre, mNext, mPlay, mVolMinus, mVolPlus
}

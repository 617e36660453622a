/*
 * Names the target a dial drag has reached; mNothing means none.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

enum SlideAction {
	mNothing, mUnlock, mPhone, mSms, mCamera
}

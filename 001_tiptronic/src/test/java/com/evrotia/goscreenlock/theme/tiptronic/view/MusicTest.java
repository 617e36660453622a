package com.evrotia.goscreenlock.theme.tiptronic.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evrotia.goscreenlock.theme.tiptronic.utils.TrackInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MusicTest {

	@After
	public void restoreLockMode() {
		RootView.lockMode = 1;
	}

	@Test
	public void trackBroadcastReachesMusicView() throws Exception {
		LockScreen.start(new Bundle());
		LockScreen.activity.sendBroadcast(new Intent("com.android.music.metachanged")
				.putExtra("track", "Song").putExtra("artist", "Singer"));
		LockScreen.idle();

		Object track = LockScreen.field(MusicControlView.class, null, "musicController");
		assertEquals("Song", LockScreen.field(TrackInfo.class, track, "title"));
		assertEquals("Singer", LockScreen.field(TrackInfo.class, track, "artist"));
	}

	@Test
	public void previousButtonSendsPreviousKeyOrCommandByLockMode() {
		RootView root = LockScreen.start(new Bundle());
		LockScreen.tap(root, 139, 66);
		Intent key = LockScreen.lastBroadcast();
		assertEquals(Intent.ACTION_MEDIA_BUTTON, key.getAction());
		assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS,
				((KeyEvent) key.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());

		RootView.lockMode = 2;
		LockScreen.tap(root, 139, 66);
		Intent command = LockScreen.lastBroadcast();
		assertEquals("com.android.music.musicservicecommand", command.getAction());
		assertEquals("previous", command.getStringExtra("command"));
	}
}

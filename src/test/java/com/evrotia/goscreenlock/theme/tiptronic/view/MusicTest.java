/*
 * Exercises the music controls. Taps on MusicControlView, the root's second child, must send
 * media-button broadcasts or player commands and change the music volume. MusicControlCenter must
 * turn several players' track broadcasts into TrackInfo for its listeners and for the view.
 * RootView.lockMode is static and changes what previous sends, so it is set back after every test.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.evrotia.goscreenlock.theme.tiptronic.utils.MusicControlCenter;
import com.evrotia.goscreenlock.theme.tiptronic.utils.TrackInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MusicTest {

	@After
	public void restoreLockMode() {
		RootView.lockMode = 1;
	}

	@Test
	public void buttonsSendMediaKeysResyncIconAndChangeVolume() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfullscreen", true);
		RootView root = LockScreen.start(bundle);
		MusicControlView music = (MusicControlView) root.getChildAt(1);
		AudioManager audio = (AudioManager) LockScreen.activity.getSystemService(Context.AUDIO_SERVICE);

		// In 480 x 800, previous, play/pause and next sit at x 139, 240 and 330 in the upper row;
		// volume down and up are at y 115.
		LockScreen.tap(root, 240, 85);
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keyCode(LockScreen.lastBroadcast()));
		// The media-button intent itself carries the command extra too; with no music playing it
		// is togglepause.
		assertEquals("togglepause", LockScreen.lastBroadcast().getStringExtra("command"));
		assertFalse(music.paused);
		// paused is still false right after the tap, and true after four seconds of looper time
		// while the shadow reports no music, so the icon is resynced later rather than on the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(music.paused);

		shadowOf(audio).setIsMusicActive(true);
		LockScreen.tap(root, 240, 85);
		assertEquals("pause", LockScreen.lastBroadcast().getStringExtra("command"));

		LockScreen.tap(root, 330, 66);
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keyCode(LockScreen.lastBroadcast()));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		LockScreen.tap(root, 139, 115);
		// Each volume tap moves STREAM_MUSIC by one step: 5, then 4 after down, then 6 after two
		// ups.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		LockScreen.tap(root, 330, 115);
		LockScreen.tap(root, 330, 115);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** 800 x 480: the disc is drawn 38 px wide (x 381..419); the next highlight starts at x 430. */
	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void onWideScreenTapRightOfDiscIsNext() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfullscreen", true);
		// x 450 is right of the disc's right edge at 419 and past 430, so it lands on next, not
		// play/pause.
		LockScreen.tap(LockScreen.start(bundle), 450, 45);
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keyCode(LockScreen.lastBroadcast()));
	}

	@Test
	public void trackParsedForEachPlayerAndNothingHeardWithoutTitle() throws Exception {
		// Built directly, without a RootView, so only parsing and the listener path are tested.
		MusicControlCenter center = new MusicControlCenter();
		List<TrackInfo> heard = new ArrayList<>();
		center.addTrackListener(heard::add);
		Context context = RuntimeEnvironment.getApplication();
		Bundle song = new Bundle();
		song.putString("title", "Song");
		song.putString("artist", "Singer");
		// Five formats are covered: track and artist extras (stock and kugou), kkbox's own extra
		// names, and a Bundle with title and artist under track (maxmpz) or under the mediaitem
		// key (ttpod).
		center.onReceive(context, new Intent("com.android.music.metachanged")
				.putExtra("track", "Song").putExtra("artist", "Singer"));
		center.onReceive(context, new Intent("com.skysoft.kkbox.android.metachanged")
				.putExtra("com.skysoft.kkbox.android.EXTRA_SONG_NAME", "Song")
				.putExtra("com.skysoft.kkbox.android.EXTRA_ARTIST_NAME", "Singer"));
		center.onReceive(context, new Intent("com.kugou.android.music.metachanged")
				.putExtra("track", "Song").putExtra("artist", "Singer"));
		center.onReceive(context, new Intent("com.maxmpz.audioplayer.TRACK_CHANGED").putExtra("track", song));
		center.onReceive(context, new Intent("com.sds.android.ttpod.metachanged")
				.putExtra("com.sds.android.ttpod.bundle.mediaitem", song));
		assertEquals(5, heard.size());
		for (TrackInfo track : heard) {
			assertEquals("Song", LockScreen.field(TrackInfo.class, track, "title"));
			assertEquals("Singer", LockScreen.field(TrackInfo.class, track, "artist"));
		}

		// None of these may notify: a missing Bundle, a missing title, or an action the center
		// does not handle.
		center.onReceive(context, new Intent("com.maxmpz.audioplayer.TRACK_CHANGED"));
		center.onReceive(context, new Intent("com.sds.android.ttpod.metachanged"));
		center.onReceive(context, new Intent("com.android.music.metachanged").putExtra("artist", "Singer"));
		center.onReceive(context, new Intent("org.example.player.metachanged").putExtra("track", "Song"));
		assertEquals(5, heard.size());
	}

	@Test
	public void trackBroadcastReachesMusicView() throws Exception {
		LockScreen.start(new Bundle());
		LockScreen.activity.sendBroadcast(new Intent("com.android.music.metachanged")
				.putExtra("track", "Song").putExtra("artist", "Singer"));
		LockScreen.idle();

		// currentTrack is static on MusicControlView, hence the null owner; the broadcast reaches
		// it through a receiver registered when the root started.
		Object track = LockScreen.field(MusicControlView.class, null, "currentTrack");
		assertEquals("Song", LockScreen.field(TrackInfo.class, track, "title"));
		assertEquals("Singer", LockScreen.field(TrackInfo.class, track, "artist"));
	}

	@Test
	public void previousButtonSendsPreviousKeyOrCommandByLockMode() {
		RootView root = LockScreen.start(new Bundle());
		LockScreen.tap(root, 139, 66);
		assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keyCode(LockScreen.lastBroadcast()));

		// In lockMode 2, previous goes to the stock music service as a command instead of as a key
		// event.
		RootView.lockMode = 2;
		LockScreen.tap(root, 139, 66);
		Intent command = LockScreen.lastBroadcast();
		assertEquals("com.android.music.musicservicecommand", command.getAction());
		assertEquals("previous", command.getStringExtra("command"));
	}

	/**
	 * Fails the test unless the intent is a media-button broadcast, then returns its key code.
	 */
	private static int keyCode(Intent intent) {
		assertEquals(Intent.ACTION_MEDIA_BUTTON, intent.getAction());
		return ((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode();
	}
}

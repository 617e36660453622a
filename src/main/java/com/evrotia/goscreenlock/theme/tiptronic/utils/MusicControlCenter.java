/*
 * Receives track-change broadcasts from several music players, turns each into a TrackInfo and
 * passes it to the registered TrackListener objects; it also sends play, pause, next and previous
 * commands. The owner must register this receiver with a filter for the players' actions. Each
 * received intent goes through parseTrack, and when a title is found the result goes to every
 * listener in order of registration. The static control methods all go through sendMediaCommand,
 * where RootView.lockMode chooses the delivery path.
 */
package com.evrotia.goscreenlock.theme.tiptronic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.evrotia.goscreenlock.theme.tiptronic.view.RootView;

import java.util.ArrayList;

/**
 * 音乐播放控制中心,负责监听音乐播放事件与发送播放控制命令
 */
public class MusicControlCenter extends BroadcastReceiver {
	/**
	 * 当前播放的曲目信息
	 */
	private TrackInfo currentTrack = null;

	/**
	 * 自定义的音乐监听器
	 */
	private ArrayList<TrackListener> listeners = null;

	public MusicControlCenter() {
		listeners = new ArrayList<TrackListener>();
		currentTrack = new TrackInfo();
	}

	/**
	 * 添加曲目监听器
	 */
	public void addTrackListener(TrackListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (intent.getAction() != null) {
			// A broadcast without a readable title sets currentTrack to null and notifies no
			// listener, so listeners keep whatever they showed last.
			currentTrack = parseTrack(intent);
			// Every listener receives the same TrackInfo instance.
			if (currentTrack != null)
				for (int i = 0; i < listeners.size(); i++)
					listeners.get(i).onTrackChanged(currentTrack);
		}
	}

	/**
	 * 播放/暂停
	 */
	public static void togglePlayPause(Context c) {
		sendMediaCommand(c, 0);
	}

	/**
	 * 暂停
	 */
	public static void pause(Context c) {
		sendMediaCommand(c, 1);
	}

	/**
	 * 播放下一首
	 */
	public static void playNext(Context c) {
		sendMediaCommand(c, 2);
	}

	/**
	 * 播放上一首
	 */
	public static void playPreviousTrack(Context c) {
		sendMediaCommand(c, 3);
	}

	/**
	 * Asks AudioManager whether any music is active, whichever app is playing it.
	 */
	public static boolean isMusicActive(Context c) {
		return ((AudioManager) c.getSystemService(Context.AUDIO_SERVICE))
				.isMusicActive();
	}

	/**
	 * 解析歌曲信息
	 */
	private static TrackInfo parseTrack(Intent intent) {

		String action = intent.getAction();
		String trackName = null;
		String artistName;
		try {
			// Each branch tests with contains, so the first matching package name wins, and each
			// reads the extras layout of that player. The Kugou action does not contain the first
			// substring, so it reaches its own branch.
			if (action.contains("com.android.music")) {
				trackName = intent.getStringExtra("track");
				artistName = intent.getStringExtra("artist");
			} else if (action.contains("com.skysoft.kkbox.android")) {
				trackName = intent
						.getStringExtra("com.skysoft.kkbox.android.EXTRA_SONG_NAME");
				artistName = intent
						.getStringExtra("com.skysoft.kkbox.android.EXTRA_ARTIST_NAME");
			} else if (action.contains("com.kugou.android.music")) {
				trackName = intent.getStringExtra("track");
				artistName = intent.getStringExtra("artist");
			} else if (action.contains("com.maxmpz.audioplayer")) {
				// If this bundle is missing, reading from it throws before a title is set, and the
				// catch below returns null.
				Bundle b = intent.getParcelableExtra("track");
				trackName = b.getString("title");
				artistName = b.getString("artist");
			} else if (action.contains("com.sds.android.ttpod")) {
				Bundle b = intent.getParcelableExtra("com.sds.android.ttpod.bundle.mediaitem");
				if (null != b) {
					trackName = b.getString("title");
					artistName = b.getString("artist");
				} else {
					trackName = null;
					artistName = null;
				}

			} else {
				trackName = null;
				artistName = null;
			}
		} catch (Exception e) {
			// A failure after the title was read keeps the title and drops the artist; a failure
			// before that yields no track.
			if (trackName == null)
				return null;
			else {
				artistName = null;
			}
		}

		if (trackName == null)
			return null;
		else {
			TrackInfo track = new TrackInfo();
			track.setTitle(trackName);
			track.setArtist(artistName);
			return track;
		}
	}

	/**
	 * 发送媒体播放控制命令
	 */
	private static void sendMediaCommand(Context c, int code) {
		String cmd = null;
		int keyCode = 0;

		// Codes 0 to 3 map to a command word and a key code; any other code leaves cmd null and
		// nothing is sent.
		switch (code) {
		case 0:
			cmd = "togglepause";
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
			break;

		case 1:
			cmd = "pause";
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
			break;

		case 2:
			cmd = "next";
			keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
			break;

		case 3:
			cmd = "previous";
			keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
			break;

		default:
			break;
		}

		if (cmd != null) {
			Log.i("musicplay", cmd);
			// lockMode 为奇数时模拟媒体按键，否则发送音乐服务命令广播
			boolean useMediaKeys = RootView.lockMode % 2 == 1;
			if (useMediaKeys) {
				// A key press is sent as a down event followed by an up event, each in its own
				// ordered broadcast. The same intent is reused, with its extras replaced before
				// the second send.
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
				intent.putExtra(
						Intent.EXTRA_KEY_EVENT,
						new KeyEvent(65535L, 67535L, KeyEvent.ACTION_DOWN, keyCode,
								0, 0, 248, 226, KeyEvent.FLAG_FROM_SYSTEM));
				intent.putExtra("command", cmd);
				c.sendOrderedBroadcast(intent, null);
				intent.putExtra(
						Intent.EXTRA_KEY_EVENT,
						new KeyEvent(65535L, 67535L, KeyEvent.ACTION_UP, keyCode, 0,
								0, 248, 0, KeyEvent.FLAG_FROM_SYSTEM));
				intent.putExtra("command", cmd);
				c.sendOrderedBroadcast(intent, null);
			} else {
				// This path carries only the command word, so pause sends "pause" here, while the
				// key path sends the play/pause key.
				Intent i = new Intent(
						"com.android.music.musicservicecommand");
				i.putExtra("command", cmd);
				c.sendBroadcast(i);
			}
		}
	}
}

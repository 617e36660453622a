/*
 * Callback that MusicControlCenter invokes with each parsed, non-null track.
 */
package com.evrotia.goscreenlock.theme.tiptronic.utils;

/**
 * 自定义的音乐监听器
 */
public interface TrackListener {
	public void onTrackChanged(TrackInfo track);
}

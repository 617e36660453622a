/*
 * Holds the title and artist that MusicControlCenter parses from a player broadcast; only these
 * two fields have setters.
 */
package com.evrotia.goscreenlock.theme.tiptronic.utils;

/**
 * 歌曲信息
 */
public final class TrackInfo {
	/**
	 * 歌手名
	 */
	private String artist = null;
	
	/**
	 * 专辑名
	 */
	private String album = null;
	
	/**
	 * 歌名
	 */
	private String title = null;

	public final void setArtist(String a) {
		artist = a;
	}

	public final void setTitle(String t) {
		title = t;
	}
}

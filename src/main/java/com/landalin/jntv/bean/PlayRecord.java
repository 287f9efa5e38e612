/*
 * One play-history row, with every value given to the constructor and no setters, so it cannot
 * change after it is built. size, type and album are stored but have no getters.
 */
package com.landalin.jntv.bean;

/**
 * 播放历史的一条记录(play_record表)
 */
public class PlayRecord {

	private String id;
	private String icon;
	private String name;
	private String url;
	/**
	 * Kept as a long in the constructor, unlike the string fields.
	 */
	private long size;
	private String type;
	private String album;
	private String artist;
	/** 上次播放到的位置 **/
	private String played;
	private String lastPlayed;

	public PlayRecord(String id, String icon, String name, String url, long size, String type,
			String album, String artist, String played, String lastPlayed) {
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.url = url;
		this.size = size;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.played = played;
		this.lastPlayed = lastPlayed;
	}

	public String getId() {
		return id;
	}
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public String getArtist() {
		return artist;
	}
	public String getPlayed() {
		return played;
	}
	public String getLastPlayed() {
		return lastPlayed;
	}
}

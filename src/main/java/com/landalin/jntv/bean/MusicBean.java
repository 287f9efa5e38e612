/*
 * Describes one music file on the device. The caller fills every field through setters, and the
 * object is serializable so it can be passed along as a result. artist can be set but has no
 * getter.
 */
package com.landalin.jntv.bean;

import java.io.Serializable;

/**
 * 本机的一首音乐，作为"music"结果返回
 */
public class MusicBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayName;
	private String artist;
	/** 毫秒 **/
	private long duration;
	private String path;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}

/*
 * Mutable holder for one user's id, icon identifier, name, fan count and audio count, all kept as
 * strings exactly as passed in.
 */
package com.landalin.jntv.adapter;

public class PlayAnchor {
	
	private String userId;
	private String iconGUID;
	private String userName;
	private String fansNum;
	private String audioNum;
	
	/**
	 * No field is checked or converted; null values are stored as given and returned as they are
	 * by the getters.
	 */
	public PlayAnchor(String userId, String iconGUID, String userName, String fansNum, String audioNum) {
		super();
		this.userId = userId;
		this.iconGUID = iconGUID;
		this.userName = userName;
		this.fansNum = fansNum;
		this.audioNum = audioNum;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getFansNum() {
		return fansNum;
	}
	
	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}
	
	public String getAudioNum() {
		return audioNum;
	}

	public void setAudioNum(String audioNum) {
		this.audioNum = audioNum;
	}

	public String getIconGUID() {
		return iconGUID;
	}

	public void setIconGUID(String iconGUID) {
		this.iconGUID = iconGUID;
	}
	
}

/*
 * One programme reservation row. The constructor takes the programme details, id and channelObject
 * are set afterwards, and audioId can be replaced. Until setId is called the id is 0, so a value
 * of 0 means no row id has been assigned yet.
 */
package com.landalin.jntv.bean;

/**
 * 节目预约(reservation表)
 */
public class Reservation {

	/**
	 * Not a constructor argument, so it stays 0 until setId.
	 */
	private int id;
	private String mediaId;
	private String audioId;
	private String audioName;
	/**
	 * Start and end times and the play date stay strings, exactly as the caller passed them.
	 */
	private String startTime;
	private String endTime;
	private String playDate;
	/** 节目的JSON **/
	private String channelObject;

	public Reservation(String mediaId, String audioId, String audioName, String startTime,
			String endTime, String playDate) {
		this.mediaId = mediaId;
		this.audioId = audioId;
		this.audioName = audioName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.playDate = playDate;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMediaId() {
		return mediaId;
	}
	public String getAudioId() {
		return audioId;
	}
	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}
	public String getAudioName() {
		return audioName;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getPlayDate() {
		return playDate;
	}
	public String getChannelObject() {
		return channelObject;
	}
	public void setChannelObject(String channelObject) {
		this.channelObject = channelObject;
	}
}

/*
 * One download task row with every column held as a string, including the lengths and the status,
 * and filled through setters. It is serializable so a whole task can be put into an Intent. Fields
 * that have not been set are null.
 */
package com.landalin.jntv.db;

import java.io.Serializable;

/**
 * 下载任务(download表)<br>
 * 以"downloadObject"放入Intent，所以可序列化
 */
public class DownloadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	/**
	 * The total and downloaded sizes are strings, so any progress figure has to be parsed by the
	 * caller.
	 */
	private String sumLength;
	private String downloadedLength;
	private String fileURI;
	private String mediaID;
	private String filePath;
	private String status;
	private String downloadDate;
	/** 声音的JSON **/
	private String audioJson;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSumLength() {
		return sumLength;
	}
	public void setSumLength(String sumLength) {
		this.sumLength = sumLength;
	}
	public String getDownloadedLength() {
		return downloadedLength;
	}
	public void setDownloadedLength(String downloadedLength) {
		this.downloadedLength = downloadedLength;
	}
	public String getFileURI() {
		return fileURI;
	}
	public void setFileURI(String fileURI) {
		this.fileURI = fileURI;
	}
	public String getMediaID() {
		return mediaID;
	}
	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDownloadDate() {
		return downloadDate;
	}
	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}
	public String getAudioJson() {
		return audioJson;
	}
	public void setAudioJson(String audioJson) {
		this.audioJson = audioJson;
	}
}

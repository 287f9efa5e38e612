/*
 * Maps one radio channel row through Gson, including its live stream URL and what is on air now.
 * Every value is a raw string. id and currentProgramId are parsed but have no getters.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 电台频道的Bean(D_Media)<br>
 * JSON键名见 tablefield/RadioField
 */
public class MediaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("Icon")
	private String icon;
	/** 直播流地址 **/
	@SerializedName("MediaUrl")
	private String mediaUrl;
	@SerializedName("CurrentProgramId")
	private String currentProgramId;
	/** 当前节目名称 **/
	@SerializedName("CurrentProgram")
	private String currentProgram;
	/**
	 * The time span of the current programme, kept as the string the server sent.
	 */
	@SerializedName("ProgramTimePeriod")
	private String programTimePeriod;
	/** 收听人数 **/
	@SerializedName("NumberOfListener")
	private String numberOfListener;

	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getMediaUrl() {
		return mediaUrl;
	}
	public String getCurrentProgram() {
		return currentProgram;
	}
	public String getProgramTimePeriod() {
		return programTimePeriod;
	}
	public String getNumberOfListener() {
		return numberOfListener;
	}
}

/*
 * A plain holder for one item in an anchor's activity list. It keeps the raw JSON next to values
 * the caller has already worked out for display. Every field is set through a setter, and it does
 * not implement Serializable, unlike most beans here. Fields not yet set stay null, or 0 for
 * publishType, which means text.
 */
package com.landalin.jntv.bean;

import org.json.JSONObject;

/**
 * 主播页动态列表的一项
 */
public class DynmicBean {

	private JSONObject json;
	private String contentString;
	/** 0 文字，1 声音，2 图片 **/
	private int publishType;
	/**
	 * Month and day are separate strings so the list can show them separately; they are filled by
	 * whoever builds the item.
	 */
	private String month;
	private String day;

	public JSONObject getJson() {
		return json;
	}
	public void setJson(JSONObject json) {
		this.json = json;
	}
	public String getContentString() {
		return contentString;
	}
	public void setContentString(String contentString) {
		this.contentString = contentString;
	}
	public int getPublishType() {
		return publishType;
	}
	public void setPublishType(int publishType) {
		this.publishType = publishType;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
}

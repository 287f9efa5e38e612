/*
 * Holds one user's settings row: the user id plus two integer switches. As the class comment says,
 * 0 means on, which is also the int default, so a new SettingBean starts with both switches on.
 */
package com.landalin.jntv.db;

/**
 * 用户设置(setting表)<br>
 * 开关的值 0 表示打开
 */
public class SettingBean {

	private String ID;
	/** 仅WiFi下播放 **/
	private int onlyWiFi;
	/** 推送 **/
	private int pushCondition;

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public int getOnlyWiFi() {
		return onlyWiFi;
	}
	public void setOnlyWiFi(int onlyWiFi) {
		this.onlyWiFi = onlyWiFi;
	}
	public int getPushCondition() {
		return pushCondition;
	}
	public void setPushCondition(int pushCondition) {
		this.pushCondition = pushCondition;
	}
}

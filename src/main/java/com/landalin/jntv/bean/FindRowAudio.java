/*
 * One row of audios under a category on the discover page, built by Gson, with the audios nested
 * under the D_Audio key. nameLine is transient, so Gson and Java serialization both skip it, and a
 * copy that has been serialized or parsed comes back with 0, meaning not yet set.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 发现页按分类的一行声音<br>
 * 服务器返回的分类对象，其键名作为RowKey加入后由Gson生成
 */
public class FindRowAudio implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("D_Audio")
	private List<AudioBean> audioList;
	/** 声音名称显示的行数，只在界面使用，0 表示未设置 **/
	private transient int nameLine;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	/**
	 * This returns the list Gson built, not a copy, and it is null when the row has no D_Audio
	 * key.
	 */
	public List<AudioBean> getAudioList() {
		return audioList;
	}
	public int getNameLine() {
		return nameLine;
	}
	public void setNameLine(int nameLine) {
		this.nameLine = nameLine;
	}
}

/*
 * Maps one topic row through Gson. id and name are parsed, but only icon has a getter.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 话题的Bean(D_Topic)<br>
 * JSON键名见 tablefield/TopicField
 */
public class SubjectBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("Icon")
	private String icon;

	public String getIcon() {
		return icon;
	}
}

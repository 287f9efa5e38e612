/*
 * Maps one category row through Gson and gives a single string that combines all of its fields for
 * equality checks. superCategory and orderNum stay strings exactly as the server sent them.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分类的Bean(D_Category)<br>
 * JSON键名见 tablefield/CategoryField
 */
public class CategoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("Icon")
	private String icon;
	/** 1 类型，2 风格，3 场景 **/
	@SerializedName("SuperCategory")
	private String superCategory;
	@SerializedName("OrderNum")
	private String orderNum;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getSuperCategory() {
		return superCategory;
	}
	public String getOrderNum() {
		return orderNum;
	}

	/**
	 * 所有字段连成的字符串，用于比较两个分类是否相同
	 */
	public String convertToString() {
		// String concatenation prints null fields as "null". For example, id "7", name "Pop", no
		// icon, superCategory "2" and orderNum "3" give "7|Pop|null|2|3".
		return id + "|" + name + "|" + icon + "|" + superCategory + "|" + orderNum;
	}
}

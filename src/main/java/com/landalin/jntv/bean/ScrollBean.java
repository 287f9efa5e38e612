/*
 * One discover-page carousel item mapped through Gson. Its natural order sorts by the numeric
 * value of the OrderNum string, through a lenient parse that sends missing or unreadable values to
 * the end.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发现页轮播图的Bean(Carousel)<br>
 * 按OrderNum从小到大排序
 */
public class ScrollBean implements Serializable, Comparable<ScrollBean> {

	private static final long serialVersionUID = 1L;

	/** 0 主播，1 声音，2 专辑，3 无，4 活动，6 网页 **/
	@SerializedName("TypeID")
	private String typeID;
	/**
	 * The field and key spellings (MeidaID, RecommandIcon) must match the server's JSON exactly
	 * for Gson to fill them.
	 */
	@SerializedName("MeidaID")
	private String meidaID;
	@SerializedName("Url")
	private String url;
	@SerializedName("Title")
	private String title;
	@SerializedName("RecommandIcon")
	private String recommandIcon;
	@SerializedName("OrderNum")
	private String orderNum;

	public String getTypeID() {
		return typeID;
	}
	public String getMeidaID() {
		return meidaID;
	}
	public String getUrl() {
		return url;
	}
	public String getTitle() {
		return title;
	}
	public String getRecommandIcon() {
		return recommandIcon;
	}

	@Override
	public int compareTo(ScrollBean another) {
		// Integer.compare is used here instead of subtraction because a difference involving
		// MAX_VALUE would overflow.
		return Integer.compare(order(this), order(another));
	}

	/** 没有或无法解析的序号排在最后 **/
	private static int order(ScrollBean bean) {
		try {
			// For example, " 3 " gives 3. A null orderNum throws a NullPointerException, and "abc"
			// throws NumberFormatException; the catch turns both into MAX_VALUE, so those items
			// sort last.
			return Integer.parseInt(bean.orderNum.trim());
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}
}

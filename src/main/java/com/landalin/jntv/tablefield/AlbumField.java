/*
 * Column-name constants for the D_Album table. They cover album identity, the author's ID, name
 * and icon, and counts of items, audio, plays and shares, along with an IsOperated flag.
 */
package com.landalin.jntv.tablefield;

public class AlbumField {

	public static final String tableName = "D_Album";

	public static final String rowKey = "RowKey";

	public static final String categoryList = "CategoryList";
	public static final String count = "Count";
	public static final String id = "Id";
	public static final String labelName = "Label";
	public static final String authorId = "F_CRUser";
	public static final String authorName = "F_CRUserName";
	public static final String del = "Del";
	public static final String authorIcon = "F_CRUserIcon";
	public static final String albumName = "Name";
	/**
	 * simpleIntro and brief both map to the Brief column, so either constant reads the same field.
	 */
	public static final String simpleIntro = "Brief";

	public static final String brief = "Brief";
	public static final String albumIcon = "Icon";
	public static final String createDate = "F_CRDATE";
	public static final String shareTime = "ShareTimes";
	public static final String audioCount = "AudioCount";
	public static final String audioPlayCount = "AudioPlayTimes";
	public static final String changeDate = "F_CHDATE";
	
	/**
	 * IsOperated holds "1" for isOperated_YES or "0" for isOperated_NO, as strings.
	 */
	public static final String isOperated="IsOperated";
	public static final String isOperated_YES="1";
	public static final String isOperated_NO="0";

}

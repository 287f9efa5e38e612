/*
 * Column-name constants for the D_Audio table. They cover identity, author, length, play, praise
 * and comment counts, the file GUID and album link, a release status, and per-record collected and
 * IsOperated flags.
 */
package com.landalin.jntv.tablefield;

public class AudioField {
	public static final String tableName = "D_Audio";

	public static final String rowKey = "RowKey";
	public static final String id = "Id";
	public static final String label = "Label";
	public static final String authorName = "F_CRUserName";
	public static final String del = "Del";
	/**
	 * length and audioLength both map to the Length column.
	 */
	public static final String length = "Length";
	/**
	 * F_SYZT values are the strings "0", "1" and "2"; failReason names the separate RebutReason
	 * column.
	 */
	public static final String STATUS = "F_SYZT";// 使用状态字段
	public static final String STATUS_DRAFT = "0";// 草稿
	public static final String STATUS_TO_AUDIT = "1";// 待审核
	public static final String STATUS_RELEASE = "2";// 已发布
	public static final String failReason = "RebutReason";

	public static final String count = "Count";
	public static final String categoryList = "CategoryList";
	public static final String uploadOS = "OS";
	public static final String icon = "Icon";
	public static final String authorId = "F_CRUser";
	/**
	 * simpleIntro names the Brief column, the same key AlbumField uses for its simpleIntro.
	 */
	public static final String simpleIntro = "Brief";
	public static final String audioName = "Name";
	public static final String authorIcon = "F_CRUserIcon";
	public static final String audioLength = "Length";
	public static final String playTime = "PlayTimes";
	public static final String goodTime = "PraiseTimes";
	public static final String commentTime = "CommentTimes";

	public static final String audioGUID = "FileGuid";
	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";

	public static final String albumId = "AlbumID";
	public static final String albumName = "AlbumName";
	public static final String isCollected = "AudioIsCollected";// 是否已收藏
	public static final String timeStamp = "TimeStamp";
	/**
	 * IsOperated uses "1" for yes and "0" for no, the same codes as in AlbumField and
	 * UserTableField.
	 */
	public static final String isOperated = "IsOperated";
	public static final String isOperated_YES = "1";
	public static final String isOperated_NO = "0";

}

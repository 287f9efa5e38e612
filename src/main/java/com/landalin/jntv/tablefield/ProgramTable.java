/*
 * Column-name constants for the D_Program table, a smaller set than ProgramLiveAnchors declares
 * for the same table: name, icon, two anchors, begin and end time, media and dates.
 */
package com.landalin.jntv.tablefield;

public class ProgramTable {
	
	public static final String tableName = "D_Program";
	
	public static final String rowKey = "RowKey";
	public static final String name = "Name";
	public static final String icon = "Icon";
	public static final String anchor01Name = "Director1Name";
	public static final String anchor01Id = "Director1Id";
	public static final String anchor01Icon = "Director1Icon";

	public static final String anchor02Name = "Director2Name";
	public static final String anchor02Id = "Director2Id";
	public static final String anchor02Icon = "Director2Icon";
	
	public static final String beginTime = "F_BeginTime";
	public static final String endTime = "F_EndTime";
	
	/**
	 * mediaId names MediaID, the same column ProgramLiveAnchors calls mediId.
	 */
	public static final String mediaId = "MediaID";
	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";

}

/*
 * Column-name constants for the D_Program table. They cover a program's name, icon, weekday,
 * media, notes, two hotline numbers, time window and segment. They also cover two anchors, each
 * with an ID, name, icon, audio count and fans count.
 */
package com.landalin.jntv.tablefield;

public class ProgramLiveAnchors {

	public static final String tableName = "D_Program";

	public static final String rowKey = "RowKey";
	public static final String name = "Name";
	public static final String icon = "Icon";

	public static final String weekday = "WeekDay";
	public static final String mediId = "MediaID";
	public static final String descrption = "Notes";

	public static final String teleNum1 = "HotLinePhone1";
	public static final String teleNum2 = "HotLinePhone2";

	/**
	 * Anchor 01 and 02 fields map to the Director1 and Director2 columns respectively, and the
	 * same mapping holds for the audio and fans counts further down.
	 */
	public static final String anchor01Name = "Director1Name";
	public static final String anchor01Id = "Director1Id";
	public static final String anchor01Icon = "Director1Icon";

	public static final String anchor02Name = "Director2Name";
	public static final String anchor02Id = "Director2Id";
	public static final String anchor02Icon = "Director2Icon";

	/**
	 * Times use the F_BeginTime and F_EndTime columns, the same keys that ProgramTable uses.
	 */
	public static final String beginTime = "F_BeginTime";
	public static final String endTime = "F_EndTime";
	public static final String segmentId = "SegmentID";

	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";
	
	public static final String anchor1Audios="Director1AudioCount";
	public static final String anchor1Fans="Director1FansCount";
	public static final String anchor2Audios="Director2AudioCount";
	public static final String anchor2Fans="Director2FansCount";

}

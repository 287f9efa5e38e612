/*
 * Column-name constants for the D_Media table, holding the current program ID, the program time
 * period and the creation and change dates.
 */
package com.landalin.jntv.tablefield;

public class RadioField {
   
	//电台表名
	public static final String tableName="D_Media";
	//主键
	public static final String rowKey="RowKey";
	//当前节目
	public static final String programId="CurrentProgramId";
	//播放时段
	public static final String programPeriod="ProgramTimePeriod";
	//更新时间
	public static final String changeDate="F_CHDATE";
	//创建时间
	public static final String createDate="F_CRDATE";
}

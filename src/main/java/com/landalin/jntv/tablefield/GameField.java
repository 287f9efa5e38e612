/*
 * Column-name constants for the D_Game table: URL, name, note, and a cycle under the peroid key,
 * with begin and end times, author and creation and change dates.
 */
package com.landalin.jntv.tablefield;

public class GameField {

	public static final String tableName = "D_Game";

	public static final String redirectPath = "Url";
	public static final String name = "Name";
	public static final String peroid = "Cycle";
	public static final String description = "Note";
	
	public static final String beginTime = "BeginTime";
	public static final String endTime = "EndTime";
	public static final String authorId = "F_CRUser";
	public static final String CRDATE = "F_CRDATE";
	public static final String CHDATE = "F_CHDATE";
}

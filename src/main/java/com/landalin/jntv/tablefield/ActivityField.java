/*
 * Column-name constants for the D_Activity table, with creation and change dates under the
 * F_CRDATE and F_CHDATE keys.
 */
package com.landalin.jntv.tablefield;

public class ActivityField {

	public static final String tableName = "D_Activity";
	
	public static final String rowKey = "RowKey";
	public static final String name = "Name";
	public static final String icon = "Icon";

	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";
}

/*
 * Column-name constants for the D_Subject table: name, the Brief column under the description key,
 * icon, author, a timestamp string and creation and change dates.
 */
package com.landalin.jntv.tablefield;

public class SubjectField {
	
	public static final String tableName="D_Subject";
	
	public static final String rowKey="RowKey";
	public static final String description="Brief";
	public static final String name="Name";
	public static final String icon="Icon";
	public static final String authorId="F_CRUser";
	public static final String timeStamp="TimeStamp";//创建时间，字符串格式
	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";

}

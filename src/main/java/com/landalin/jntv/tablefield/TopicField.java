/*
 * Column-name constants for the D_Topic table: row key, name, icon, and creation and change dates.
 */
package com.landalin.jntv.tablefield;

public class TopicField {
	
	public static final String tableName="D_Topic";
	
	public static final String rowKey="RowKey";
	public static final String name="Name";
	public static final String icon="Icon";
	
	public static final String createDate="F_CRDATE";
	public static final String changeDate="F_CHDATE";

}

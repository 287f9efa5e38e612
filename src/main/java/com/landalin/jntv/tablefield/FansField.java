/*
 * Column-name constants for the D_UserFans table, each row pairing a user's ID, name and icon with
 * a fan's, plus a creation date.
 */
package com.landalin.jntv.tablefield;

public class FansField {

	public static final String tableName = "D_UserFans";

	public static final String rowKey = "RowKey";

	public static final String userId = "UserID";
	public static final String userName = "UserName";
	public static final String userIcon = "UserIcon";
	public static final String fansId = "FanID";
	public static final String fansName = "FanName";
	public static final String fansIcon = "FanIcon";

	public static final String createDate = "F_CRDATE";
}

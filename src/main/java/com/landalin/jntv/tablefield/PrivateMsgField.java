/*
 * Column-name constants for private messages. The id key is RowKey, alongside the recipient's ID,
 * name and icon, the creator's ID, name, icon and date, and the content.
 */
package com.landalin.jntv.tablefield;

public class PrivateMsgField {

	public static final String id = "RowKey";

	public static final String toUserID = "ToUserID";
	public static final String toUserName = "ToUserName";
	public static final String toUserIcon = "ToUserIcon";

	public static final String crUser = "F_CRUser";
	public static final String crUserName = "F_CRUserName";
	public static final String crUserIcon = "F_CRUserIcon";
	public static final String crDate = "F_CRDATE";

	public static final String content = "Content";

}

/*
 * Column-name constants for D_ScoreTop rows, each a user with an ID, name, score, type code, sex,
 * icon, style and follow flag.
 */
package com.landalin.jntv.tablefield;

public class ScoreTopField {

	public static final String tableName = "D_ScoreTop";

	public static final String rowKey = "RowKey";
	public static final String score = "Score";
	public static final String type = "Type";
	/**
	 * Type codes are strings, and their numeric order differs from the declaration order: share is
	 * "103", comment "104", relay "105" and upload "106".
	 */
	public static final String tp_share = "103";
	public static final String tp_tran = "105";//转播
	public static final String tp_comment = "104";
	public static final String tp_upload = "106";

	public static final String sex = "Sex";
	public static final String sex_Male = "M";
	
	public static final String sex_Female = "F";
	
	// 关注或者未关注
	public static final String isOperated = "IsOperated";

	/**
	 * Only the followed value "1" is declared for IsOperated.
	 */
	public static final String isFocused_FOCUSED = "1";
    //头像
	public static final String icon = "Profile";
	//风格，v加V，？,或空
	public static final String style = "Style";
	public static final String userName = "UserName";
	
	public static final String userId = "UserId";

}

/*
 * Column-name constants for user records in UserTable, with string codes for verification and
 * follow state. Several keys differ from their constant names, such as isVerify naming Style and
 * grade naming Score.
 */
package com.landalin.jntv.tablefield;

public class UserTableField {
	public static final String tableName="UserTable";
    
	/**
	 * The verify codes are "0" for no and "1" for yes, as strings.
	 */
	public static final String Verify_NO="0";
	public static final String Verify_YES="1";
	//主键
	public static final String userId="UserId";
	//风格，v加V，？,或空
	public static final String isVerify = "Style";
	//头像
	public static final String icon = "Profile";
	//个性签名
	public static final String signature="UserLabel";
	//昵称
	public static final String name = "UserName";
	//电话
	public static final String phone = "Phone";
	//分享
	public static final String hasShared = "FirstShare";
	//性别
	public static final String sex="Sex";
	//用户等级
	public static final String grade="Score";
	//音频数
	public static final String audioNum="AudioCount";
	//专辑
	public static final String albumNum="AlbumCount";
	//简介
	public static final String simpleIntro="SimpleIntro";
	//粉丝数
	public static final String fansNum="FansCount";
	
	/**
	 * rowKey is declared apart from userId, which names the UserId column, and increaseFansNum
	 * below names the generic Count column.
	 */
	public static final String rowKey="RowKey";
	//增加的粉丝数
	public static final String increaseFansNum="Count";
	//关注数
	public static final String focusNum="FollowingCount";
	//在用户是否被关注时使用此字段
	public static final String isOperated="IsOperated"; 
	//关注
	public static final String isOperated_YES="1";
	//取消关注
	public static final String isOperated_NO="0";
	
}

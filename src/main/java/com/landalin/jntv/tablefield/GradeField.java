/*
 * Column-name constants for the D_Score table, together with the Type codes a score record
 * carries, grouped by sharing, listening, buying and update events.
 */
package com.landalin.jntv.tablefield;

public class GradeField {
	
	public static final String tableName = "D_Score";
	
	public static final String type = "Type";
	public static final String date = "Date";
	
	public static final String score = "Score";//等级分数
	public static final String os = "OS";//操作来源
	public static final String mediaId = "MediaId";
	public static final String Description = "Remark";
	/**
	 * gradeNum names the Value column, which is distinct from score, the name of the Score column.
	 */
	public static final String gradeNum = "Value";
	
	
	public static final String rowKey = "RowKey";
	/**
	 * Type codes are strings such as "303", so compare them with equals and not as numbers.
	 */
	public static final String Type_Share_F = "303";//分享首次
	public static final String Type_Share_MULTI = "304";//分享多次
	public static final String Type_Share_SINGLE = "313";//分享单次
	
	public static final String Type_Listen_30_min = "701";//收听满30分钟
	public static final String Type_Listen_1 = "702";//收听满1个小时
	public static final String Type_Listen_2 = "703";//收听满2个小时
	public static final String Type_Listen_F = "301";
	public static final String Type_BUYING = "801";//购买商品
	
	public static final String Type_UPDATE = "601";
}

/*
 * Column-name constants for the D_Msg table: a sender and a receiver, each with an ID and a name,
 * plus a title, a message body and a date.
 */
package com.landalin.jntv.tablefield;

public class MsgField {
	
	public static final String tableName = "D_Msg";
	
	public static final String rowKey = "RowKey";

	public static final String sender = "SUserId";// 发送ID
	public static final String sd_name = "SUserName";// 发送者名称
	
	public static final String receivor = "RUserId";// 接收ID
	public static final String rcv_name = "RUserName";// 接收者名称
	
	public static final String title = "Title";
	public static final String detail = "Message";
	public static final String date = "Date";
}

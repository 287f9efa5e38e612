/*
 * Key names for pushed messages: Type, Content, Title, MediaId and Remarks. Type takes codes "0"
 * to "7" for info, praise, comment, reply, private message, focus, web page and audio approval.
 */
package com.landalin.jntv.tablefield;

public class JPushMsgField {

	public static final String type = "Type";
	public static final String content = "Content";

	public static final String type_info = "0";
	public static final String type_good = "1";
	public static final String type_comment = "2";
	public static final String type_reply = "3";
	public static final String type_private_msg = "4";
	public static final String type_focus = "5";
	public static final String type_web_page = "6";
	public static final String type_audio_approve = "7";

	public static final String title = "Title";
	public static final String meida_id = "MediaId";
	public static final String type_description = "Remarks";

}

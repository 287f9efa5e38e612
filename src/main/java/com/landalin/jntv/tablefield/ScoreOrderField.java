/*
 * Column-name constants for the D_ScoreOrder table, with one column for each ranking: share,
 * relay, comment, upload, fans and exchange.
 */
package com.landalin.jntv.tablefield;

public class ScoreOrderField {
	
	
	public static final String tableName = "D_ScoreOrder";
	
	//分享排行榜
	public static final String od_share="ShareOrder";  
	//转播排行
	public static final String od_tran="RelayOrder";  
	//评论排行
	public static final String od_comment="CommentOrder";  
	//上传排行
	public static final String od_upload="UploadOrder";  
	//人气排行
	public static final String od_fans="FansOrder";  
	//兑换排行
	public static final String od_exchange="ExchangeOrder";  
	

}

/*
 * Column-name constants for the D_Advert table: name, icon, URL, note, a use status, a begin and
 * end time with a cycle, a MediaId and creator and date fields.
 */
package com.landalin.jntv.tablefield;

public class AdvertField {
	
	public static final String tableName = "D_Advert";
	
	public static final String name = "Name";
	public static final String icon = "Icon";
	public static final String redirectPath = "Url";
	public static final String description = "Note";
	/**
	 * STATUS names the Use column, where "0" is STATUS_USE and "1" is STATUS_ABORT, both as
	 * strings.
	 */
	public static final String STATUS = "Use";
	public static final String STATUS_USE = "0";
	public static final String STATUS_ABORT = "1";
	public static final String beginTime = "BeginTime";
	public static final String endTime = "EndTime";
	public static final String peroid = "Cycle";

	public static final String mediId = "MediaId";
	
	public static final String authorId = "F_CRUser";
	public static final String CRDATE = "F_CRDATE";
	public static final String CHDATE = "F_CHDATE";
	
	
}

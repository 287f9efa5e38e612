/*
 * Column-name constants for D_ActivityUser rows. Each row combines activity, audio and participant
 * fields, such as their names and icons, with a vote count and a status.
 */
package com.landalin.jntv.tablefield;

public class ActivityUserField {

	public static final String tableName = "D_ActivityUser";
	public static final String rowKey = "RowKey";

	public static final String activity_id = "ActivityID";
	public static final String activity_name = "ActivityName";
 	public static final String activity_icon = "ActivityIcon";
	public static final String activity_author = "ActivityCRUserName";
	/**
	 * The Status column holds one of the four codes below, "0" through "3". They are strings, so
	 * they are compared as text rather than as numbers.
	 */
	public static final String activity_status = "Status";
	public static final String activity_status_signuping = "0";
	public static final String activity_status_approving = "1";
	public static final String activity_status_voting = "2";
	public static final String activity_status_over = "3";

	public static final String audio_id = "AudioID";
	public static final String audio_name = "AudioName";
	public static final String audio_icon = "AudioIcon";
	public static final String audio_votes = "VoteCount";
	public static final String audio_guid = "AudioGuid";

	/**
	 * Participant fields use the ActivityUser column prefix, while participant_phone maps to the
	 * ActivityUserContactInfo column.
	 */
	public static final String participant_id = "ActivityUserID";
	public static final String participant_name = "ActivityUserName";
	public static final String participant_icon = "ActivityUserIcon";
	public static final String participant_phone = "ActivityUserContactInfo";
	public static final String participant_brief = "ActivityUserBrief";

	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";

}

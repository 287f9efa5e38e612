/*
 * Column-name constants for the D_Dynamics table; a row holds a subject ID and the ID, GUID, icon
 * and name of a forwarded audio.
 */
package com.landalin.jntv.tablefield;

public class DynamicField {

	public static final String tableName = "D_Dynamics";

	public static final String rowKey = "RowKey";
 
	public static final String subjectId = "SubjectID";

	public static final String audioId = "ForwardAudioID";
	public static final String audioGUID = "ForwardAudioGUID";
	public static final String audioIcon = "ForwardAudioIcon";
	public static final String audioName = "ForwardAudioName";

	public static final String createDate = "F_CRDATE";

}

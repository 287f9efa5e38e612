/*
 * Converts one comment JSON object into a CommentBean. Each of the fourteen fields is read by its
 * key: a missing key or a JSON null becomes an empty string, and any other value is taken with
 * getAsString. A JsonParseException is caught and turned into a null result, which the list
 * fragment skips instead of failing the whole page.
 */
package com.landalin.jntv.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.landalin.jntv.bean.CommentBean;

import java.lang.reflect.Type;

public class CommentDeserializer implements JsonDeserializer<CommentBean> {

	@Override
	public CommentBean deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		
		try {
			// All lookups below read from this object; get returns null for an absent key.
			JsonObject cMedia = json.getAsJsonObject();
			
			String rowKey;
			JsonElement rowElemnt = cMedia.get("RowKey");
			// Both tests are needed: {} gives a Java null from get, while {"RowKey": null} gives a
			// JsonNull element, and either becomes "".
			if (rowElemnt != null && !rowElemnt.isJsonNull()) {
				// getAsString also turns a number into text, so {"RowKey": 7} yields "7".
				rowKey = cMedia.get("RowKey").getAsString();
			} else {
				rowKey = "";
			}
			
			String commentType;
			JsonElement commentTypeElment = cMedia.get("CommentType");
			if (commentTypeElment != null && !commentTypeElment.isJsonNull()) {
				commentType = cMedia.get("CommentType").getAsString();
			} else {
				commentType = "";
			}
			
			String content;
			JsonElement contentElement = cMedia.get("Content");
			if (contentElement != null && !contentElement.isJsonNull()) {
				content = cMedia.get("Content").getAsString();
			} else {
				content = "";
			}
			
			
			String fCHDATE;
            JsonElement fCHDATEElement = cMedia.get("F_CHDATE");
            if (fCHDATEElement != null && !fCHDATEElement.isJsonNull()) {
                fCHDATE = cMedia.get("F_CHDATE").getAsString();;
            } else {
                fCHDATE = "";
            }
			
			
			String fCRDATE;
            JsonElement fCRDATEElement = cMedia.get("F_CRDATE");
            if (fCRDATEElement != null && !fCRDATEElement.isJsonNull()) {
                fCRDATE = cMedia.get("F_CRDATE").getAsString();;
            } else {
                fCRDATE = "";
            }
			
			String fCRUser;
            JsonElement fCRUserElement = cMedia.get("F_CRUser");
            if (fCRUserElement != null && !fCRUserElement.isJsonNull()) {
                fCRUser = cMedia.get("F_CRUser").getAsString();;
            } else {
                fCRUser = "";
            }
			
			
			String fCRUserIcon;
            JsonElement fCRUserIconElement = cMedia.get("F_CRUserIcon");
            if (fCRUserIconElement != null && !fCRUserIconElement.isJsonNull()) {
                fCRUserIcon = cMedia.get("F_CRUserIcon").getAsString();;
            } else {
                fCRUserIcon = "";
            }
			
			
			String fCRUserName;
            JsonElement fCRUserNameElement = cMedia.get("F_CRUserName");
            if (fCRUserNameElement != null && !fCRUserNameElement.isJsonNull()) {
                fCRUserName = cMedia.get("F_CRUserName").getAsString();;
            } else {
                fCRUserName = "";
            }
			
			
			String objectType;
            JsonElement objectTypeElement = cMedia.get("ObjectType");
            // This value drives the switch in the fragment's item click; "" matches none of its
            // cases.
            if (objectTypeElement != null && !objectTypeElement.isJsonNull()) {
                objectType = cMedia.get("ObjectType").getAsString();;
            } else {
                objectType = "";
            }
			
			
			String replyID;
            if (cMedia.get("ReplyID") != null && !cMedia.get("ReplyID").isJsonNull()) {
                replyID = cMedia.get("ReplyID").getAsString();;
            } else {
                replyID = "";
            }
			
			
			String subjectID;
            JsonElement subjectIDElement = cMedia.get("SubjectID");
            if (subjectIDElement != null && !subjectIDElement.isJsonNull()) {
                // This id is what the fragment passes to the lookups and to the detail screen.
                subjectID = cMedia.get("SubjectID").getAsString();;
            } else {
                subjectID = "";
            }
			
			String toUserID;
            JsonElement toUserIDElement = cMedia.get("ToUserID");
            if (toUserIDElement != null && !toUserIDElement.isJsonNull()) {
                toUserID = cMedia.get("ToUserID").getAsString();;
            } else {
                toUserID = "";
            }
			
			String toUserName;
            // The test is inverted here but has the same effect: a missing or null value gives "".
            if (cMedia.get("ToUserName") == null || cMedia.get("ToUserName").isJsonNull()) {
                toUserName = "";
            } else  {
                toUserName = cMedia.get("ToUserName").getAsString();
            }
			
			String toUserIcon;
            JsonElement toUserIconElement = cMedia.get("ToUserIcon");
            if (toUserIconElement == null || toUserIconElement.isJsonNull()) {
                toUserIcon = "";
            } else {
                toUserIcon = toUserIconElement.getAsString();
            }
			
			
			// Argument order differs from the read order: creation date comes before change date,
			// and ToUserIcon before ToUserName.
			CommentBean comment = new CommentBean(rowKey, commentType, content,
					fCRDATE, fCHDATE, fCRUser, fCRUserIcon, fCRUserName, objectType, replyID, subjectID, toUserID, toUserIcon, toUserName);
			return comment;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

}

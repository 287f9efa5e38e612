// Plain stand-in for the Sina Weibo SDK (not served): the profile fields the app reads.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String name;
	public String profile_image_url;

	/** Reads a profile JSON; null when it is not JSON. */
	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User user = new User();
			user.name = o.optString("name");
			user.profile_image_url = o.optString("profile_image_url");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}

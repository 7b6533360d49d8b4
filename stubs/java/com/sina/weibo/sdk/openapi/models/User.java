/*
 * Stand-in for the Sina Weibo SDK's User model: the profile fields the app reads, parsed from JSON text.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String screen_name;
	public String location;
	public String gender;
	public String avatar_large;

	/** null when the text is not a JSON object. */
	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User u = new User();
			u.screen_name = o.optString("screen_name", "");
			u.location = o.optString("location", "");
			u.gender = o.optString("gender", "");
			u.avatar_large = o.optString("avatar_large", "");
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
}

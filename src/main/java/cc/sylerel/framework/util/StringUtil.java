/*
 * Parses text into a JSONObject. Malformed input is logged and gives an empty object, so callers
 * need not catch JSONException.
 */
package cc.sylerel.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

	/**
	 * Parses a JSON object; a string that is not one gives an empty object.
	 */
	public static JSONObject toJSON(String str) {
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			AKLogUtil.d("toJSON: " + e.getMessage());
			return new JSONObject();
		}
	}
}

/*
 * Turns a string-to-string map into JSON object text, one property per entry, and logs it before
 * returning it; a null map throws.
 */
package vn.galvevik.common;

import java.util.Map;

import org.json.JSONObject;

import vn.galvevik.utils.Util;

public class JsonCommon {

	public static String createJsonSend(
			Map<String, String> maps) throws Exception {
		
		JSONObject jRoot = new JSONObject();
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			   String key = entry.getKey();
			   String val = entry.getValue();
			   jRoot.put(key, val);
		}
		Util.LOGD("JsonCommon", "---createJsonSend-------" + jRoot.toString());
		return jRoot.toString();
	}

}

package com.branevel.examine.domain.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * formats the given JSON String to have the given number of indent spaces.
	 * @param json the JSON object text to format
	 * @param indent the number of spaces to indent each level with
	 * @return a new String containing the same JSON as the given String only now
	 * formatted using the given indent space count ({@code 2} if the given value is 
	 * less than zero)
	 * @throws JSONException if the JSON in the given string is not well formed.
	 */
	public static String format(String json, int indent) 
	throws JSONException {
		String fmtJson = json;
		
		// Negative indents become 2. The input must be a JSON object, since a top-level array
		// fails with JSONException.
		if (indent < 0) {
			indent = 2;
		}
		
		fmtJson = new JSONObject(json).toString(indent);
		
		return fmtJson;
	}
	
}

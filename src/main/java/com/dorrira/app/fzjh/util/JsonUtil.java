/*
 * Reads one field of a JSONObject as a string, logging any JSONException instead of throwing it.
 */
package com.dorrira.app.fzjh.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	// 用于解析 json 数据，字段不存在或解析出错时返回 null
	public static String getString(JSONObject json,String strJsonNodeName){
		String sReturn = null;
		
		// An empty or null field name returns null before json is touched.
		if(TextUtils.isEmpty(strJsonNodeName))
			return sReturn;
		
		if(json.has(strJsonNodeName)){
			try {
				sReturn = json.getString(strJsonNodeName);
			} catch (JSONException e) {
				Log.e("Json", e.getMessage(),e);
			}
		}
		
		return sReturn;
	}
	
	
}

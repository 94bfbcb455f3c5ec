/*
 * Turns a server JSON reply into flat fields: success, an error message on failure, and score,
 * gold and levelup when a nested score object reports its own success. Two factories build fixed
 * failure and success results with matching JSON text in res.
 */
package com.belnelia.photoweaver.model;

import org.json.JSONException;
import org.json.JSONObject;

// 用于解析JSON数据
public class MyReturn {
	public String res;
	public boolean success;
	public String error_msg;
	public boolean scored;
	public int score;
	public int gold;
	public String levelup;
	
	public MyReturn(){
		res = "";
		success = true;
		error_msg = "";
		scored = false;
		score = 0;
		gold = 0;
		levelup = "";
	}
	
	/**
	 * On invalid JSON success is false and res holds the raw text.
	 */
	public static MyReturn getReturn(String response){
		MyReturn res = new MyReturn();
		res.res = response;
		try{
			JSONObject jo = new JSONObject(response);
			// optBoolean gives false for a missing key, so a reply without success counts as
			// failed.
			res.success = jo.optBoolean("success");
			if(res.success){
				// From here jo is the nested score object, so score, gold and levelup are read
				// from it, not the top level. When it is null, scored stays false and jo is not
				// read again.
				jo = jo.optJSONObject("score");
				if(jo!=null) res.scored = jo.optBoolean("success");
				else res.scored = false;
			}else{
				res.scored = false;
				res.error_msg = jo.optString("error_msg");
			}
			if(res.scored){
				res.score = jo.optInt("score");
				res.gold = jo.optInt("gold");
				res.levelup = jo.optString("levelup");
			}
		}catch(JSONException e){
			res.success = false;
			e.printStackTrace();
		}
		return res;
	}
	
	public static MyReturn getFailedReturn(String reason){
		MyReturn res = new MyReturn();
		res.success = false;
		res.scored = false;
		res.error_msg = reason;
		// JSONObject.quote adds the quotes and escapes reason, so res holds valid JSON text.
		res.res = "{\"success\":false, \"error_msg\":" + JSONObject.quote(reason) + "}";
		return res;
	}
	
	public static MyReturn getSuccessReturn(){
		MyReturn res = new MyReturn();
		res.success = true;
		res.scored = false;
		res.res = "{\"success\":true}";
		return res;
	}
}

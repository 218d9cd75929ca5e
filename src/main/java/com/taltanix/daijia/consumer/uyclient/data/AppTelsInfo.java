/*
 * Holds one APP line telephone record as a DroidParts entity that maps to both a database table
 * and JSON, and converts between JSON and these objects.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import android.content.Context;

import java.util.List;

import org.droidparts.annotation.json.Key;
import org.droidparts.annotation.sql.Column;
import org.droidparts.annotation.sql.Table;
import org.droidparts.model.Entity;
import org.droidparts.persist.json.JSONSerializer;
import org.droidparts.util.L;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP专线对象类
 */
@Table
public class AppTelsInfo extends Entity {

	private static final long serialVersionUID = -5056438119771685724L;

	/**
	 * Read from the JSON key companyId and not marked optional; the other keys match their own
	 * field names and may be absent.
	 */
	@Key(name = "companyId")
	@Column(nullable = true)
	public Long companyID;
	
	@Key(optional = true)
	@Column(nullable = true)
	public String tel;
	
	@Key(optional = true)
	@Column(nullable = true)
	public String city;
	
	/**
	 * As a primitive field, this stays false when the key is missing.
	 */
	@Key(optional = true)
	@Column(nullable = true)
	public boolean isMain;
	
	/**
	 * Returns null when deserialization fails; the error is only logged.
	 */
	public static AppTelsInfo fromJson(JSONObject jo, Context context) {
		JSONSerializer<AppTelsInfo> js = new JSONSerializer<>(AppTelsInfo.class, context);
		AppTelsInfo bi = null;
		try {
			bi = js.deserialize(jo);
		} catch (Exception e) {
			L.e(e);
		}
		return bi;
	}
	
	/**
	 * Returns null, after logging, if serialization throws a JSONException.
	 */
	public static JSONArray toJson(List<AppTelsInfo> appTelsInfos, Context context) {
		JSONSerializer<AppTelsInfo> js = new JSONSerializer<>(AppTelsInfo.class, context);
		JSONArray array = null;
		try {
			array = js.serialize(appTelsInfos);
		} catch (JSONException e) {
			L.e(e);
		}
		return array;
	}
}

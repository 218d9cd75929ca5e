/*
 * Maps an in-progress order to both a droidparts database table and JSON: each field is a nullable
 * column and an optional JSON key. The two static helpers turn JSON into an order and a list of
 * orders into a JSON array through the droidparts JSONSerializer.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import android.content.Context;

import java.util.Date;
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

@Table
public class CurrentOrder extends Entity {

	/**
	 * The annotation sits on a static constant, so it is tied to the class rather than to any
	 * stored order.
	 */
	@Key(optional = true)
	public static final long serialVersionUID = 1L;

	/**
	 * Status codes run from 0 to 6, are declared here, and are the values the status field is
	 * meant to carry.
	 */
	@Key(optional = true)
	public static final int ORDER_STATUS_NEW = 0;
	@Key(optional = true)
	public static final int ORDER_STATUS_YIPAIDAN = 1;
	@Key(optional = true)
	public static final int ORDER_STATUS_BUSY = 2;
	@Key(optional = true)
	public static final int ORDER_STATUS_FINISHED = 3;
	@Key(optional = true)
	public static final int ORDER_STATUS_REFUSED = 4;
	@Key(optional = true)
	public static final int ORDER_STATUS_CANCELED = 5;
	@Key(optional = true)
	public static final int ORDER_STATUS_BAODAN = 6;

	/**
	 * Reads and writes the JSON key "orderId", while the Java field and its column keep the
	 * spelling orderID.
	 */
	@Key(name = "orderId")
	@Column(nullable = true)
	public Long orderID;

	@Key(optional = true)
	@Column(nullable = true)
	public String orderNumber;

	@Key(optional = true)
	@Column(nullable = true)
	public Long clientId;

	@Key(optional = true)
	@Column(nullable = true)
	public String clientPhone;

	@Key(optional = true)
	@Column(nullable = true)
	public String clientName;

	@Key(optional = true)
	@Column(nullable = true)
	public String orderBookAddress;

	@Key(optional = true)
	@Column(nullable = true)
	public Double orderBookLat;

	@Key(optional = true)
	@Column(nullable = true)
	public Double orderBookLng;

	@Key(optional = true)
	@Column(nullable = true)
	public Date orderBookTime;

	@Key(optional = true)
	@Column(nullable = true)
	public Long orderDriverId;

	@Key(optional = true)
	@Column(nullable = true)
	public Double orderDriverLat;

	@Key(optional = true)
	@Column(nullable = true)
	public Double orderDriverLng;

	@Key(optional = true)
	@Column(nullable = true)
	public String orderDriverHead;

	@Key(optional = true)
	@Column(nullable = true)
	public String orderDriverName;

	@Key(optional = true)
	@Column(nullable = true)
	public String orderDriverAccount;

	/**
	 * Boxed Integer, so an order whose JSON has no status keeps null here rather than 0; compare
	 * with equals or unbox only after a null check.
	 */
	@Key(optional = true)
	@Column(nullable = true)
	public Integer status;

	@Key(optional = true)
	@Column(nullable = true)
	public String driverPhone;

	@Key(optional = true)
	@Column(nullable = true)
	public Double orderDriverStar;

	@Key(optional = true)
	@Column(nullable = true)
	public Integer orderDriverJialing;

	@Key(optional = true)
	@Column(nullable = true)
	public Date orderDriverArrived;

	@Key(optional = true)
	@Column(nullable = true)
	public Integer orderDriverTimes;

	@Key(optional = true)
	@Column(nullable = true)
	public Date orderDriverAccept;

	/**
	 * Builds a new serializer on each call; if deserialization throws anything, the error is
	 * logged and null is returned, so callers must check for null.
	 */
	public static CurrentOrder fromJson(JSONObject data, Context context) {
		JSONSerializer<CurrentOrder> js = new JSONSerializer<CurrentOrder>(CurrentOrder.class, context);
		CurrentOrder order = null;
		try {
			order = js.deserialize(data);
		} catch (Exception e) {
			L.e(e);
		}
		return order;
	}

	/**
	 * Serializes the whole list in one pass; a JSONException is logged and turns the result into
	 * null, not a partial array.
	 */
	public static JSONArray toJson(List<CurrentOrder> orders, Context context) {
		JSONSerializer<CurrentOrder> js = new JSONSerializer<CurrentOrder>(CurrentOrder.class, context);
		JSONArray array = null;
		try {
			array = js.serialize(orders);
		} catch (JSONException e) {
			L.e(e);
		}
		return array;
	}
}

/*
 * Read-only bid record with no setters, so its fields are filled only by fromJson.
 */
package com.mitarel.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 出价记录
 */
public class Bid implements Serializable {

	private long id;
	private long userId;
	private String userName;
	private String headUrl;
	private double price;
	private long time;

	public long getId() { return id; }
	public long getUserId() { return userId; }
	public String getUserName() { return userName; }
	public String getHeadUrl() { return headUrl; }
	public double getPrice() { return price; }
	public long getTime() { return time; }

	// 服务器返回的出价JSON
	public static Bid fromJson(JSONObject json) {
		// Missing keys fall back to the optX defaults: 0 for the ids and time, an empty string for
		// the name and head URL, and NaN for price.
		Bid bid = new Bid();
		bid.id = json.optLong("id");
		bid.userId = json.optLong("userId");
		bid.userName = json.optString("userName");
		bid.headUrl = json.optString("headUrl");
		bid.price = json.optDouble("price");
		bid.time = json.optLong("time");
		return bid;
	}
}

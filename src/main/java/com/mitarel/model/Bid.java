package com.mitarel.model;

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
	public void setId(long id) { this.id = id; }
	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getHeadUrl() { return headUrl; }
	public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
}

/*
 * Serializable holder for one dinner auction listing: the host's identity, the dinner's
 * description and venue, its timing, price figures and several flags. It has no logic of its own.
 * Each value is stored by a setter and returned unchanged by its getter, so an instance can be
 * placed in an Intent or Bundle as a Serializable extra.
 */
package com.mitarel.model;

import java.io.Serializable;

/**
 * 饭局拍卖项
 */
public class AuctionItem implements Serializable {

	/**
	 * Only a setter is defined for this field.
	 */
	private long itemId;
	private long userId;
	private String userName;
	private String headUrl;
	// 饭局主题
	private String title;
	private String dinnerName;
	private String style;
	private String description;
	/**
	 * The venue is held by reference. Restaurant is also Serializable, so serializing an item
	 * includes its venue.
	 */
	private Restaurant restaurant;
	// 饭局开始时间、持续时间(毫秒)、竞拍结束时间
	private long beginTime;
	private long duration;
	private long time;
	/**
	 * The count is a plain int, zero until set.
	 */
	private int personCount;
	// 起拍价、当前价、加价幅度、保证金、一口价
	private double auctionPrice;
	private double currentPrice;
	private double priceIncrement;
	private double caution;
	private double fee;
	/**
	 * This is an amount outside the label list above. It is only stored and returned.
	 */
	private double payAmount;
	// true 竞拍，false 一口价
	private boolean auctionStyle = true;
	/**
	 * This is a plain flag, false until set.
	 */
	private boolean takePhoto;
	/**
	 * The integer code has no meaning defined in this class and stays zero until set.
	 */
	private int status;

	public void setItemId(long itemId) { this.itemId = itemId; }
	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getHeadUrl() { return headUrl; }
	public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDinnerName() { return dinnerName; }
	public void setDinnerName(String dinnerName) { this.dinnerName = dinnerName; }
	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Restaurant getRestaurant() { return restaurant; }
	public void setRestaurant(Restaurant restaurant) { this.restaurant = restaurant; }
	public long getBeginTime() { return beginTime; }
	public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
	public long getDuration() { return duration; }
	public void setDuration(long duration) { this.duration = duration; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public int getPersonCount() { return personCount; }
	public void setPersonCount(int personCount) { this.personCount = personCount; }
	public double getAuctionPrice() { return auctionPrice; }
	public void setAuctionPrice(double auctionPrice) { this.auctionPrice = auctionPrice; }
	public double getCurrentPrice() { return currentPrice; }
	public void setCurrentPrice(double currentPrice) { this.currentPrice = currentPrice; }
	public double getPriceIncrement() { return priceIncrement; }
	public void setPriceIncrement(double priceIncrement) { this.priceIncrement = priceIncrement; }
	public double getCaution() { return caution; }
	public void setCaution(double caution) { this.caution = caution; }
	public double getFee() { return fee; }
	public void setFee(double fee) { this.fee = fee; }
	public double getPayAmount() { return payAmount; }
	public void setPayAmount(double payAmount) { this.payAmount = payAmount; }
	public boolean isAuctionStyle() { return auctionStyle; }
	public void setAuctionStyle(boolean auctionStyle) { this.auctionStyle = auctionStyle; }
	public boolean isTakePhoto() { return takePhoto; }
	public void setTakePhoto(boolean takePhoto) { this.takePhoto = takePhoto; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}

/*
 * Serializable profile of the signed-in user. fromJson fills it from a server reply, and a few
 * setters change it afterwards.
 */
package com.mitarel.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 当前登录用户
 */
public class User implements Serializable {

	private long userId;
	// 0 未登录，200 已登录，153 资料未完善
	private int loginStatus;
	private String phone;
	private String name;
	private int gender;
	private int age;
	private String career;
	// 个人简介，完善资料前为null
	private String profile;
	private String imageUrl;
	private double balance;

	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public int getLoginStatus() { return loginStatus; }
	public void setLoginStatus(int loginStatus) { this.loginStatus = loginStatus; }
	public String getPhone() { return phone; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getGender() { return gender; }
	public int getAge() { return age; }
	public String getCareer() { return career; }
	public String getProfile() { return profile; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public double getBalance() { return balance; }
	public void setBalance(double balance) { this.balance = balance; }

	// 服务器返回的用户JSON
	public static User fromJson(JSONObject json) {
		User user = new User();
		user.userId = json.optLong("userId");
		// The login status is read from the JSON key status.
		user.loginStatus = json.optInt("status");
		// A null fallback keeps absent text fields null instead of empty strings. That is how
		// profile stays null before the profile is completed.
		user.phone = json.optString("phone", null);
		user.name = json.optString("name", null);
		user.gender = json.optInt("gender");
		user.age = json.optInt("age");
		user.career = json.optString("career", null);
		user.profile = json.optString("profile", null);
		// The picture URL is read from the key headUrl.
		user.imageUrl = json.optString("headUrl", null);
		// A missing balance becomes 0 rather than NaN.
		user.balance = json.optDouble("balance", 0);
		return user;
	}
}

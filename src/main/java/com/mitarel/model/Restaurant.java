/*
 * Serializable venue record with a name, city, street address and coordinates, plus one derived
 * display string.
 */
package com.mitarel.model;

import java.io.Serializable;

/**
 * 饭局地点
 */
public class Restaurant implements Serializable {

	private long id;
	private String name;
	private String city;
	private String address;
	private double latitude;
	private double longitude;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }

	// 城市加地址加店名
	public String getFullAddress() {
		// A null city or name is left out. A null address is appended as the text null. For
		// example, city X, address Y and name Z give "XY Z", with no space before the address.
		return (city == null ? "" : city) + address + (name == null ? "" : " " + name);
	}
}

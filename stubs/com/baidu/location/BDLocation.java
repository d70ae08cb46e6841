// Stand-in for the Baidu LocSDK class com.baidu.location.BDLocation: a location fix (latitude, longitude, city).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}

// Stand-in for the Baidu LocSDK class com.baidu.location.LocationClientOption: holds the options the app sets.
package com.baidu.location;

public class LocationClientOption {

	/** Location modes; only the one the app uses (SDK spelling). */
	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean isNeedAddress;
	private LocationMode locationMode;
	private String coorType;
	private int scanSpan;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

// Stand-in for the Baidu LocSDK interface com.baidu.location.BDLocationListener (only the callback the app implements).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

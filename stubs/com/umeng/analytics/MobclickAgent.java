// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent: records nothing, has no online config.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** No online parameters: every key reads as "". */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}

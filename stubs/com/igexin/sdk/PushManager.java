// Stand-in for the Getui push SDK class com.igexin.sdk.PushManager. initialize() makes a client id once (random hex,
// kept for the process) and hands it to the app's receiver the way the SDK does: a broadcast with action
// "com.igexin.sdk.action." + the PUSH_APPID meta-data of <application>, limited to the app's package, with extras
// int "action" = 10002 and String "clientid". No messages are ever pushed; feedback is only answered.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private String clientId;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		synchronized (this) {
			if (clientId == null) {
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes) {
					sb.append(String.format("%02x", b & 0xff));
				}
				clientId = sb.toString();
			}
		}
		String appId = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				appId = info.metaData.getString("PUSH_APPID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			appId = null;
		}
		// Without PUSH_APPID the SDK has no action to deliver on.
		if (appId == null) {
			return;
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public String getClientid(Context context) {
		return clientId;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
		return true;
	}
}

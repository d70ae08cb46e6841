// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory: no WeChat on the device, so the API
// pays nothing: sendReq returns false and no result ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}

/*
 * Adds a JSESSIONID cookie, a random sign and an encoded context header to the AsyncHttpClient,
 * using the session and user id stored through PrefHelper.
 */
package cn.daltetia.user.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/*
 * 在请求Line头部添加一些参数，包括Session，
 */
public class AddRequestHeader {
	public static synchronized void addHeader(AsyncHttpClient asyncclient, Context context, boolean isAddUserSession){
		if(isAddUserSession){
			String sessionid = PrefHelper.getUserSession(context);
			String sign = CommonUtils.random(4);
			String text = "{userId=" + PrefHelper.getUserId(context) + "}";
			// The timestamp makes each context string differ, and the sign sent in its own header
			// is also part of the key.
			String noencrStr = "create:" + System.currentTimeMillis() + ";text:" + text;
			String encrStr = CommonUtils.encString(noencrStr, sign + "YOUR_SIGN_SALT");
			asyncclient.addHeader("Cookie", "JSESSIONID=" + sessionid);
			asyncclient.addHeader("sign", sign);
			asyncclient.addHeader("context", encrStr);
		}
	}
}

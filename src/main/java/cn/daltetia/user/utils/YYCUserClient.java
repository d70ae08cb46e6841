/*
 * Holds one shared AsyncHttpClient with a 20-second timeout, plus the base addresses, all built
 * once when the class loads; every network call made through these helpers goes through them. The
 * get and post helpers without "Url" in their names prefix WEB_ULR to a relative path through
 * getAbsoluteUrl. postUrl and getUrl pass the caller's full address through unchanged. Because all
 * callers share one client, settings made on the object returned by getClient apply to every later
 * request.
 */
package cn.daltetia.user.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 用户端配置AsyncHttpClient 和 链接
 */
public class YYCUserClient {
	private static final String THIS_FILE = "YYCClient";
	
	/**
	 * Base address of another server, e.g. "http://127.0.0.1:8080/", taken from the system property
	 * yyc.server; it serves the API, the upload and the pictures. Unset, the addresses below stay.
	 */
	private static final String SERVER = System.getProperty("yyc.server");
	/**
	 * Each address is chosen the same way: a set yyc.server wins, otherwise Constants.SERVICE
	 * picks between the two fixed hosts. The values are computed once at class load, so changing
	 * the property afterwards changes nothing.
	 */
	public static final String WEB_ULR = SERVER != null ? SERVER + "xChe-Terminal/" : Constants.SERVICE ? "http://203.0.113.10/xChe-Terminal/" :"http://api.carservice.example/xChe-Terminal/";
	public static final String FILE_URL = SERVER != null ? SERVER + "fileServer/images/upload?appName=Android&mediaType=1" : Constants.SERVICE ? "http://203.0.113.10/fileServer/images/upload?appName=Android&mediaType=1" :"http://api.carservice.example/fileServer/images/upload?appName=Android&mediaType=1";
	public static final String PIC_URL_OSS = SERVER != null ? SERVER + "fileServer/" : Constants.SERVICE ? "http://files-a.oss.example/" :"http://files-b.oss.example/";
	public static final String PIC_URL = SERVER != null ? SERVER + "fileServer/" : Constants.SERVICE ? "http://203.0.113.10/fileServer/" :"http://api.carservice.example/fileServer/";
	/**
	 * Static and shared, so requests from every screen run through this one instance and its
	 * settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static LogHelper logHelper = LogHelper.getInstance();

	static {
		// The timeout is in milliseconds, so 20000 gives 20 seconds; the static block sets it
		// before any helper can run.
		client.setTimeout(20000);
	}

	public static void post(String urlString,
			AsyncHttpResponseHandler res) {
		// Only this overload logs the relative path before sending; the others log only the full
		// address, inside getAbsoluteUrl.
		logHelper.logv(THIS_FILE, urlString);
		client.post(getAbsoluteUrl(urlString), res);

	}
	
	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.post(getAbsoluteUrl(urlString), params, res);
	}
	
	public static void post(String urlString, BinaryHttpResponseHandler bHandler) {
		client.post(getAbsoluteUrl(urlString), bHandler);
	}
	
	//从某个Url Post
	public static void postUrl(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		// Unlike post, the address is used as given, so it must be complete, with scheme and host.
		client.post(urlString, params, res);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) {
		client.get(getAbsoluteUrl(urlString), res);
	}
	
	public static void getUrl(String urlString, AsyncHttpResponseHandler res) {
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(getAbsoluteUrl(urlString), params, res);
	}
	
	public static  void get(String urlString, BinaryHttpResponseHandler bHandler) {
		client.get(getAbsoluteUrl(urlString), bHandler);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * Plain concatenation with no separator check: WEB_ULR ends with a slash, so "consumer/login"
	 * becomes WEB_ULR followed by "consumer/login", while a leading slash on the argument would
	 * produce a double slash.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		logHelper.loge(THIS_FILE, "relativeUrl" + WEB_ULR + relativeUrl);
		return WEB_ULR + relativeUrl;
	}


}

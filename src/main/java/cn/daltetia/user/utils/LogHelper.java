package cn.daltetia.user.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Helper class to format log message and log out message
 */
public class LogHelper {
	private static LogHelper helper;

	/**
	 * Each call builds a new instance; the class holds no state, so any instance behaves the same.
	 */
	public static synchronized LogHelper getInstance() {
		helper = new LogHelper();

		return helper;
	}

	private LogHelper() {
		super();
	}

	/**
	 * Log the error message
	 * 
	 * @param tag
	 * @param message
	 */
	public void loge(CharSequence tag, CharSequence message) {
		// A null or empty message is dropped, but a non-empty message with a null tag throws on
		// tag.toString(). Example: tag "Login", message "ok" logs "[Login] ok".
		if (!(TextUtils.isEmpty(message)) && Constants.DEBUG) {
			String tagString = Constants.TAG;
			String messageString = "[" + tag.toString() + "] "
					+ message.toString();
			
			Log.e(tagString, messageString);
		}
	}
	
	/**
	 * Log the error message, and with throwable
	 * @param tag
	 * @param message
	 * @param e
	 */
	public void loge(CharSequence tag, CharSequence message, Throwable e) {		
		if (!(TextUtils.isEmpty(message)) && Constants.DEBUG ) {
			String tagString = Constants.TAG;
			String messageString = "[" + tag.toString() + "] "
					+ message.toString();
			
			Log.e(tagString, messageString, e);
		}
	}

	/**
	 * Log the debug message, only when DEBUG is enabled
	 * 
	 * @param tag
	 * @param message
	 */
	public void logd(CharSequence tag, CharSequence message) {
		if (!(TextUtils.isEmpty(message)) && Constants.DEBUG) {
			String tagString = Constants.TAG;
			String messageString = "[" + tag.toString() + "] "
					+ message.toString();
			
			Log.d(tagString, messageString);
		}
	}

	/**
	 * Log the warn message
	 * 
	 * @param tag
	 * @param message
	 */
	public void logw(CharSequence tag, CharSequence message) {
		if (!(TextUtils.isEmpty(message)) && Constants.DEBUG) {
			String tagString = Constants.TAG;
			String messageString = "[" + tag.toString() + "] "
					+ message.toString();
			
			Log.w(tagString, messageString);
		}
	}
	
	/**
	 * Log the info message
	 * @param tag
	 * @param message
	 */
	public void logi(CharSequence tag, CharSequence message) {
		// Unlike the other levels, this one ignores DEBUG, so info messages also appear when
		// debugging is switched off.
		if (!(TextUtils.isEmpty(message))) {
			String tagString = Constants.TAG;
			String messageString = "[" + tag.toString() + "] "
					+ message.toString();
			
			Log.i(tagString, messageString);
		}
	}
	
	/**
	 * Log the verbose message
	 * 
	 * @param tag
	 *            log tag
	 * @param message
	 *            log message
	 */
	public void logv(String tag, String message) {
		if (!(TextUtils.isEmpty(message)) && Constants.DEBUG) {
			String tagString = Constants.TAG;
			String messageString = "[" + tag.toString() + "] "
					+ message.toString();
			
			Log.v(tagString, messageString);
		}
	}
}

// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask: a billing stand-in that takes no money and answers
// "unpaid" (resultStatus 6001, user cancelled), unless a test has set the next answer with setNextResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};result={};memo={用户中途取消}";

	/** The answer for the next pay() call only; set by tests. */
	private static String nextResult;

	/**
	 * The activity is ignored here; the real PayTask opens Alipay's payment screen from it.
	 */
	public PayTask(Activity activity) {
	}

	/** Called on a worker thread, as with the real SDK. */
	public String pay(String payInfo) {
		synchronized (PayTask.class) {
			String result = nextResult;
			nextResult = null;
			return result != null ? result : UNPAID;
		}
	}

	/** Only tests call this: the next pay() returns rawResult, later calls answer unpaid again. */
	public static void setNextResultForTest(String rawResult) {
		synchronized (PayTask.class) {
			nextResult = rawResult;
		}
	}
}

// Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent: never offers an update, so no dialog
// is shown and the dialog listener is never called.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * Empty here, while Umeng's update() checks its server for a newer version.
	 */
	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}
}

/*
 * Wraps one LoadingDialog built from the given Context: showDialog sets its text and lets a touch
 * outside cancel it before showing it, and hideDialog cancels it.
 */
package cn.daltetia.user.utils;

import android.content.Context;

import cn.daltetia.user.widget.LoadingDialog;

public class DialogUtils {

	private LoadingDialog mDialog = null;

	public DialogUtils(Context context) {
		mDialog = new LoadingDialog(context);
	}

	/**
	 * 显示自定义对话框
	 * 
	 * @param msg
	 *            显示文字
	 */
	public void showDialog(String msg) {
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setText(msg);
		mDialog.show();
	}

	/**
	 * 隐藏显示的自定义对话框
	 */
	public void hideDialog() {
		mDialog.cancel();
	}
}

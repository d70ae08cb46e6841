/*
 * A dialog with the loading style and layout whose one text view can be changed after it is built;
 * the view is found once in the constructor and reused by setText.
 */
package cn.daltetia.user.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garlero.xchell.user.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	/** 提示文字 */
	private TextView mTextView;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		setContentView(R.layout.dialog_loading);
		mTextView = (TextView) findViewById(R.id.tv);
	}

	/**
	 * 设置显示的文字
	 * 
	 * @param msg
	 */
	public void setText(String msg) {
		mTextView.setText(msg);
	}
}

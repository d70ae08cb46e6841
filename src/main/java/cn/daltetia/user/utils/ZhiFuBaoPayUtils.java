/*
 * Starts an Alipay payment for an order string and reports the outcome with a toast. pay() builds
 * the payment string from the stored fields and runs the blocking PayTask call on a new thread. It
 * then posts the raw result to mHandler, which parses it with PayResult on the thread that created
 * this object. On success it also broadcasts "data.broadcast.action.zhifu". The context must be an
 * Activity, because the background thread casts it for PayTask.
 */
package cn.daltetia.user.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付工具类
 */
public class ZhiFuBaoPayUtils {
	private static final int SDK_PAY_FLAG = 1;

	private Context mContext;
	private String mOrderInfo;
	private String mRsaPrivate;
	private String mSignType;
	

	public ZhiFuBaoPayUtils(Context mContext, String mOrderInfo,
			String mRsaPrivate, String mSignType) {
		this.mContext = mContext;
		this.mOrderInfo = mOrderInfo;
		this.mRsaPrivate = mRsaPrivate;
		this.mSignType = mSignType;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay() {
		
		// Joins the order info, a quoted sign field and the quoted sign_type pair from
		// getSignType, separated by ampersands.
		String payInfo = mOrderInfo + "&sign=\"" + mRsaPrivate + "\"&"+ getSignType();

		// A final copy is needed so the anonymous Runnable can capture it.
		final String payInfoSure = payInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) mContext);
				// 调用支付接口
				String result = alipay.pay(payInfoSure);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it is bound
	 * to the Looper of the thread that constructs this object; the toasts and the broadcast run
	 * there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("data.broadcast.action.zhifu");
					mContext.sendBroadcast(intent);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return SignUtils.sign(content, mRsaPrivate);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Wraps the type in quotes; for example, mSignType "RSA" gives sign_type="RSA".
		return "sign_type=\"" + mSignType + "\"";
	}

}

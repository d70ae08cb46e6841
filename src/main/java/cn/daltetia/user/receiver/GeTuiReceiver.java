/*
 * Handles push SDK broadcasts, switching on the "action" extra. Action 10001 carries a payload:
 * receipt is acknowledged through PushManager, then the payload's JSON "code" picks the
 * notification text and tap target, and the notification is posted under the fixed notifyId, so
 * each replaces the one before. Action 10002 carries the client id, saved to preferences and to
 * the application. Every payload notification also starts an automatic login with stored
 * credentials, whose response refreshes the cached consumer, session, car and address and, for
 * some codes, broadcasts an update.
 */
package cn.daltetia.user.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.ConsumerAddressDomain;
import cn.daltetia.user.domain.ConsumerCarDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.domain.IndentDomain;
import cn.daltetia.user.indent.YYCIndentDetailActivity;
import cn.daltetia.user.own.YYCOwnCardMyActivity;
import cn.daltetia.user.own.YYCOwnCouponActivity;
import cn.daltetia.user.own.YYCOwnHBActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garlero.xchell.user.R;

import java.util.List;

import org.apache.http.Header;

/**
 * 广播接收者
 */
public class GeTuiReceiver extends BroadcastReceiver {
	/** 我的TAG */
	private final static String THIS_FILE = "GeTuiReceiveruser";
	/** 通知管理器 */
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/** id 标识符 */
	private int notifyId = 100;
	/** 全局变量 */
	private YYCUserApplication mApplication;
	/**
	 * Set in onReceive, like mApplication; the other methods and the HTTP callbacks use both, so
	 * they depend on onReceive having run on this instance first.
	 */
	private LogHelper mLogHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras are read without a null check, so every intent delivered here must carry
		// them.
		Bundle bundle = intent.getExtras();
		mApplication = YYCUserApplication.getInstance();
		mLogHelper = LogHelper.getInstance();
		mLogHelper.loge(THIS_FILE, "onReceive() action="
				+ bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			// The acknowledgement result is only logged; the payload is handled whether or not it
			// succeeded.
			mLogHelper.loge(THIS_FILE, "第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			// A message without payload posts no notification and starts no login.
			if (payload != null) {
				String data = new String(payload);
				mLogHelper.loge(THIS_FILE, "Got Payload:" + data);
				// 发送接收到的通知
				handleNotify(context, data);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// Saved to preferences because sendLoginRequest reads the client id from there and
			// returns early while it is empty.
			PrefHelper.setUserClientId(context, cid);
			mApplication.setmClientId(cid);
			break;
		// 其他消息

		default:
			break;
		}

	}

	/**
	 * Builds and posts one notification from a payload string; it assumes the payload parses to a
	 * JSON object.
	 */
	private void handleNotify(Context context, String data) {
		if (!TextUtils.isEmpty(data)) {
			// 获取通知管理器
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Both default to empty: code 22 and any code not listed post a notification with
			// empty text, and only codes 1, 2, 3, 11, 15, 16 and 21 get a tap target.
			String indentId = "";
			String content = "";
			// 解析推送内容
			JSONObject json = (JSONObject) JSON.parse(data);
			// getIntValue gives 0 when "code" is missing, which matches no branch and still leads
			// to the login and an empty notification.
			int code = json.getIntValue("code");
			if (code == 1) {
				mLogHelper.loge(THIS_FILE, "服务开始");
				indentId = json.getString("indentId");
				content = "订单已开始服务";
			} else if (code == 2) {
				mLogHelper.loge(THIS_FILE, "服务结束");
				indentId = json.getString("indentId");
				content = "订单已完成";
			} else if (code == 3) {
				mLogHelper.loge(THIS_FILE, "支付成功");
				indentId = json.getString("indentId");
				content = "订单已支付";
			} else if (code == 15 || code == 16) {
				mLogHelper.loge(THIS_FILE, "单张优惠卷");
				String end = json.getString("end");
				String endTime = "";
				if (!TextUtils.isEmpty(end)) {
					// Keeps the text before the first space, so "A B" becomes "A"; an end without
					// a space is kept whole.
					endTime = end.split(" ")[0];
				}
				String price = json.getString("price");
				String num = "";
				// Code 15 fixes the count at 1; code 16 reads it from "num".
				if (code == 15) {
					num = "1";
				} else {
					num = json.getString("num");
				}
				content = String
						.format(context.getString(R.string.getui_yhj),
								price, num, endTime);
			} else if (code == 11) {
				mLogHelper.loge(THIS_FILE, "红包");
				String price = json.getString("price");
				content = String
						.format(context.getString(R.string.getui_hongbao),
								price);
			} else if (code == 22) {
				// Only logged: content stays empty and no tap target is set.
				mLogHelper.loge(THIS_FILE, "使用洗车卡");
			} else if (code == 21) {
				mLogHelper.loge(THIS_FILE, "购买洗车卡");
				content = String.format(
						context.getString(R.string.getui_xck),
						json.getString("name"));
			}
			// The login runs asynchronously, so the notification below is posted without waiting
			// for it; the code is passed on so the response handler can decide whether to
			// broadcast.
			sendLoginRequest(context, code);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setAutoCancel(true).setContentTitle("通知")
					.setContentText(content).setTicker(content)
					.setWhen(System.currentTimeMillis()).setDefaults(NotificationCompat.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_home_icon);
			// 3、创建一个Intent:用来指定与Notification相关的Activity
			Intent resultIntent = null;
			// 订单通知
			if (code == 1 || code == 2 || code == 3) {
				resultIntent = new Intent(context,
						YYCIndentDetailActivity.class);
				// NEW_TASK is needed because the activity is started from a receiver context, not
				// from an activity.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				resultIntent.putExtra("indent_id", indentId);
				// Order screens are told about the change at once with the order id, before the
				// notification is posted and independent of the login result.
				Intent intent = new Intent("data.broadcast.action.updatedate");
				intent.putExtra("indent_id", indentId);
				context.sendBroadcast(intent);
			} else if (code == 15 || code == 16) {
				resultIntent = new Intent(context, YYCOwnCouponActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// coupon_type 1: the list is only shown, as from the "me" tab
				resultIntent.putExtra("coupon_type", 1);
			} else if (code == 11) {
				resultIntent = new Intent(context, YYCOwnHBActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (code == 21) {
				resultIntent = new Intent(context, YYCOwnCardMyActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// 没有对应页面的通知不设置点击跳转
			if (resultIntent != null) {
				// 4、创建一个PendingIntent,并设置为延迟的Intent
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
						resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// 5、绑定Intent
				mBuilder.setContentIntent(pendingIntent);
			}

			// 6、发送通知
			mNotificationManager.notify(notifyId, mBuilder.build());

		}
	}

	/**
	 * Posts an order notification whose tap target gets the whole IndentDomain under "indent"
	 * instead of an id, then broadcasts the same object after notifying; like handleNotify it also
	 * starts the automatic login.
	 */
	@SuppressLint("InlinedApi")
	private void initNotify(Context context, IndentDomain indentDomain, int code) {
		// 获取通知管理器
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String content = "订单通知";
		if (code == 1) {
			content = "订单已开始服务";
		}
		if (code == 3) {
			content = "订单已支付";
		}
		if (code == 2) {
			content = "订单已完成";
		}
		sendLoginRequest(context, code);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setAutoCancel(true).setContentTitle("订单通知")
				.setContentText(content).setTicker(content)
				.setWhen(System.currentTimeMillis()).setDefaults(NotificationCompat.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ic_home_icon);
		// 3、创建一个Intent:用来指定与Notification相关的Activity
		Intent resultIntent = new Intent(context, YYCIndentDetailActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.putExtra("indent", indentDomain);
		// 4、创建一个PendingIntent,并设置为延迟的Intent
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 5、绑定Intent
		mBuilder.setContentIntent(pendingIntent);

		// 6、发送通知
		mNotificationManager.notify(notifyId, mBuilder.build());
		Intent intent = new Intent("data.broadcast.action.updatedate");
		intent.putExtra("indent", indentDomain);
		context.sendBroadcast(intent);
	}

	/**
	 * 自动登录，刷新用户信息
	 */
	private void sendLoginRequest(final Context context, final int code) {
		mLogHelper.loge(THIS_FILE, "sendLoginRequest");
		String phone = PrefHelper.getUserPhone(context);
		String verifyCode = PrefHelper.getUserCode(context);
		String clientId = PrefHelper.getUserClientId(context);
		// 判断登录信息是否存在
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)
				|| TextUtils.isEmpty(clientId)) {
			// If phone, verify code or client id is missing, nothing is refreshed and
			// hanldeLoginResultString is never reached, so its own-page broadcast is not sent
			// either.
			return;
		}
		AddRequestHeader.addHeader(YYCUserClient.getClient(), context, true);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("verifyCode", verifyCode);
		params.put("clientId", clientId);
		params.put("clientType", "1");
		YYCUserClient.post("consumer/login", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString statusCode="
								+ statusCode);
						// The code travels with the response so the broadcast choice is made after
						// the login finishes.
						hanldeLoginResultString(resultString, context, code);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure only a log line is written; the cached consumer keeps its old
						// values and no broadcast is sent.
						mLogHelper.loge(THIS_FILE, "获取数据出错");
					}
				});
	}

	/**
	 * Applies a login response: on code 0 it replaces the cached consumer and session and copies
	 * the first car and first address into the application's car info; the broadcast at the end
	 * depends only on the notification code.
	 */
	public void hanldeLoginResultString(String resultString, Context context,
			int code) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		if (status == 0) {
			mLogHelper.loge(THIS_FILE, "自动登录成功");
			ConsumerDomain mConsumerDomain = JSONObject.parseObject(
					json.getString("consumer"), ConsumerDomain.class);
			mLogHelper.loge(THIS_FILE,
					"score" + mConsumerDomain.getScore() + "   couponNum"
							+ mConsumerDomain.getCouponNum());
			// Replaces the consumer object that YYCOwnHBFragment later reads and updates with the
			// red-packet total.
			mApplication.setmConsumerDomain(mConsumerDomain);
			String userSession = json.getString("session");
			PrefHelper.setUserSession(context, userSession);
			List<ConsumerCarDomain> carDomains = mConsumerDomain.getCarList();
			CarInfoDomain ownInfoDomain = mApplication.getmCarInfoDomain();
			// Only the first car and first address are copied; a null or empty list leaves the
			// earlier car info values in place, and getmCarInfoDomain must be non-null when either
			// list has entries.
			if (carDomains != null && carDomains.size() > 0) {
				ConsumerCarDomain carDomain = carDomains.get(0);
				ownInfoDomain.setCarBrank(carDomain.getCarModel());
				ownInfoDomain.setCarNum(carDomain.getCarNum());
				ownInfoDomain.setCarColor(carDomain.getCarColor());
				ownInfoDomain.setCarModelId(carDomain.getCarModelId());
			}
			List<ConsumerAddressDomain> addressDomains = mConsumerDomain
					.getAddressList();
			if (addressDomains != null && addressDomains.size() > 0) {
				ConsumerAddressDomain addressDomain = addressDomains.get(0);
				ownInfoDomain.setNeighborth(addressDomain.getName());
				ownInfoDomain.setNeighborthId(addressDomain.getNeighborthId());
			}

		}
		// Sent for codes 3, 11, 15 and 16 even when the login status is non-zero, so listeners get
		// the signal whatever the login outcome.
		if (code == 11 || code == 15 || code == 16 || code == 3) {
			Intent intentData = new Intent(
					"data.broadcast.action.own.updatedate");
			context.sendBroadcast(intentData);
		}
	}

}

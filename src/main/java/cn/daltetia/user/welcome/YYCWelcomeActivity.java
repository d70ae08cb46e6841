/*
 * Runs the splash screen and decides where the app goes after launch. On first use it starts a
 * thread at once that opens the guide. Otherwise it tries an automatic login with the phone,
 * verify code and client id saved through PrefHelper; on success it stores the consumer and the
 * first car and address in the application object, then waits so the splash lasts at least 1.5
 * seconds from the request. Every path ends by running run() on a new thread, which sleeps for
 * sleepTime, starts the guide or home screen and finishes. isFirst and sleepTime must be set
 * before that thread starts.
 */
package cn.daltetia.user.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.ConsumerAddressDomain;
import cn.daltetia.user.domain.ConsumerCarDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 欢迎首页
 */
public class YYCWelcomeActivity extends Activity implements Runnable {
	private static final String THIS_FILE = "YYCWelcomeActivity";
	private LogHelper mLogHelper;
	/**
	 * Set once in checkIsFirst and read again by run() to choose between guide and home.
	 */
	private boolean isFirst;
	/**
	 * The number of milliseconds run() sleeps; it stays 0 unless waitTimeGoHomeActivity sets it,
	 * so the first-use, missing-credentials and failure paths move on without delay.
	 */
	private int sleepTime;
	private ConsumerDomain mConsumerDomain;
	private YYCUserApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyc_welcome);
		mLogHelper = LogHelper.getInstance();
		mApplication = YYCUserApplication.getInstance();
		
		// 隐藏actionBar
		hideActionBar();

		checkIsFirst(); // 判断跳转的页面

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each resume call here is paired with the pause calls in
		// onPause.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	public void run() {
		try {
			// This runs on a worker thread, so startActivity and finish are called from it and not
			// from the main thread.
			Thread.sleep(sleepTime);
			if (isFirst) {
				Intent guideIntent = new Intent(YYCWelcomeActivity.this,
						YYCGuideActivity.class);
				startActivity(guideIntent);
			} else {
				Intent homeIntent = new Intent(YYCWelcomeActivity.this,
						YYCHomeManager.class);
				startActivity(homeIntent);

			}
			YYCWelcomeActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检验是否第一次进入应用
	 */
	private void checkIsFirst() {
		isFirst = PrefHelper.getFirstInto(YYCWelcomeActivity.this);
		if (isFirst){
			// First use skips login entirely, and with sleepTime still 0 the guide opens right
			// away.
			new Thread(this).start();
		} else
			sendLoginRequest();
	}

	/**
	 * 自动登录
	 */
	private void sendLoginRequest() {
		mLogHelper.loge(THIS_FILE, "sendLoginRequest");
		String phone = PrefHelper.getUserPhone(YYCWelcomeActivity.this);
		String verifyCode = PrefHelper.getUserCode(YYCWelcomeActivity.this);
		String clientId = PrefHelper.getUserClientId(YYCWelcomeActivity.this);
		// Taken before the request, so the minimum splash time includes the network round trip.
		final long startTime = System.currentTimeMillis();
		// If any saved value is missing, no login is attempted and home opens at once.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)
				|| TextUtils.isEmpty(clientId)) {
			new Thread(this).start();
			return;
		}
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCWelcomeActivity.this,
				true);
		RequestParams query = new RequestParams();
		query.put("phone", phone);
		query.put("verifyCode", verifyCode);
		query.put("clientId", clientId);
		query.put("clientType", "1"); // 1 是用户
		YYCUserClient.post("consumer/login", query,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						hanldeLoginResultString(resultString, startTime);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						// On failure sleepTime is still 0, so home opens with no minimum wait and
						// no consumer stored.
						new Thread(YYCWelcomeActivity.this).start();
					}
				});
	}

	/**
	 * 处理自动登录数据
	 * 
	 * @param resultString
	 * @param startTime
	 */
	public void hanldeLoginResultString(String resultString, long startTime) {
		// Expects a JSON object with an integer "code"; a body that is not an object, or that
		// lacks code, throws before waitTimeGoHomeActivity is reached.
		JSONObject json = (JSONObject) JSON.parse(resultString);

		int status = (Integer) json.get("code");
		// Any code other than 0 skips storing user data but still leads home after the wait.
		if (0 == status) {

			mLogHelper.loge(THIS_FILE, "自动登录成功");
			mConsumerDomain = JSONObject.parseObject(
					json.getString("consumer"), ConsumerDomain.class);

			mApplication.setmConsumerDomain(mConsumerDomain);

			// 保存用户id
			PrefHelper.setUserId(YYCWelcomeActivity.this,
					mConsumerDomain.getId());
			// 将clientId放进去
			mApplication.setmClientId(PrefHelper
					.getUserClientId(YYCWelcomeActivity.this));
			List<ConsumerCarDomain> carDomains = mConsumerDomain.getCarList();
			// The car and address are written into the application's existing CarInfoDomain, which
			// must be non-null; only the first car and the first address are used.
			CarInfoDomain ownInfoDomain = mApplication.getmCarInfoDomain();
			if (null != carDomains && carDomains.size() > 0) {
				ConsumerCarDomain carDomain = carDomains.get(0);
				ownInfoDomain.setCarBrank(carDomain.getCarModel());
				ownInfoDomain.setCarNum(carDomain.getCarNum());
				ownInfoDomain.setCarColor(carDomain.getCarColor());
				ownInfoDomain.setCarModelId(carDomain.getCarModelId());
			}

			List<ConsumerAddressDomain> addressDomains = mConsumerDomain
					.getAddressList();
			if (null != addressDomains && addressDomains.size() > 0) {
				ConsumerAddressDomain addressDomain = addressDomains.get(0);
				ownInfoDomain.setNeighborth(addressDomain.getName());
				ownInfoDomain
						.setNeighborthId(addressDomain.getNeighborthId());
			}

		}
		waitTimeGoHomeActivity(startTime); // 等待时间后跳转页面
	}

	/**
	 * 保证从请求开始至少等待1.5秒后跳转页面
	 * 
	 * @param startTime
	 */
	private void waitTimeGoHomeActivity(long startTime) {
		// For example, if the response arrives 400 ms after startTime, dTime is 400 and sleepTime
		// is 1100, so the splash lasts 1.5 s in all; at 2000 ms, sleepTime is 0.
		long endTime = System.currentTimeMillis();
		long dTime = endTime - startTime;
		mLogHelper.loge(THIS_FILE, "等待" + dTime);
		if (dTime < 1500)
			sleepTime = (int) (1500 - dTime);
		else
			sleepTime = 0;
		new Thread(this).start();
	}

	/**
	 * 隐藏actionBar
	 */
	private void hideActionBar() {
		getActionBar().hide();
	}
}

/*
 * Runs phone-number login with a one-time verification code: the user types a number, asks for a
 * text or voice code, then submits that code. The phone text watcher keeps mPhone current. The
 * code buttons go through checkNetSendRequest, which checks the network and number length, enables
 * the confirm button and starts a 60-second MyCount timer that keeps the pressed button disabled.
 * Confirming runs checkData, which picks a push client id and posts the login. A reply code of 0
 * saves the session and user data to preferences and the application object, then loginType routes
 * by the login_type extra and finishes the activity.
 */
package cn.daltetia.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.ConsumerAddressDomain;
import cn.daltetia.user.domain.ConsumerCarDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.main.YYCAddAddressActivity;
import cn.daltetia.user.main.YYCCarInfoActivity;
import cn.daltetia.user.main.YYCFillInfoActivity;
import cn.daltetia.user.own.YYCOwnCardActivity;
import cn.daltetia.user.own.YYCOwnCardMyActivity;
import cn.daltetia.user.own.YYCOwnCardRecorderActivity;
import cn.daltetia.user.own.YYCOwnGuideActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 登录
 * 
 */
public class YYCLoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Tag passed to every LogHelper call in this class.
	 */
	private static final String THIS_FILE = "YYCLoginActivity";

	private TextView mTextView;
	private LinearLayout mBackLayout;
	private View mActionbarView;
	private TextView mProtocolView;
	private EditText mPhoneText;
	private EditText mPasswordText;
	private RelativeLayout mPasswordLayout;
	private RelativeLayout mSureLayout;
	private TextView mPassView;
	private DialogUtils mDialogUtils;
	private LogHelper mLogHelper;
	private RelativeLayout mSoundLayout;

	private String mPhone;
	private String mPassword;
	/**
	 * Consumer parsed from a successful login reply by hanldeLoginResultString and then read by
	 * setCache, so it must be set before setCache runs.
	 */
	private ConsumerDomain mConsumerDomain;
	/**
	 * Push client id chosen in checkData, sent with the login request and then saved to
	 * preferences by setCache.
	 */
	private String mClientid;
	private PushManager mPushManager;
	private YYCUserApplication mApplication;
	/**
	 * login_type intent extra, defaulting to 0; loginType uses it to pick where to go after a
	 * successful login.
	 */
	private int mType;
	/**
	 * wash_type intent extra, passed on unchanged to the fill-info screen when mType is 0.
	 */
	private int mWashType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyc_login);
		mDialogUtils = new DialogUtils(this);
		mLogHelper = LogHelper.getInstance();
		mPushManager = PushManager.getInstance();
		// Initialized here so that checkData can later ask the push manager for a client id.
		mPushManager.initialize(this.getApplicationContext());
		mApplication = YYCUserApplication.getInstance();
		mType = getIntent().getIntExtra("login_type", 0);
		mWashType = getIntent().getIntExtra("wash_type", 0);

		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	private void initView() {
		hideActionBar();
		mActionbarView = findViewById(R.id.login_actionbar);
		mBackLayout = (LinearLayout) mActionbarView
				.findViewById(R.id.actionbar_back);

		mTextView = (TextView) mActionbarView
				.findViewById(R.id.actionbar_textview);
		mProtocolView = (TextView) findViewById(R.id.login_protocol);
		mPhoneText = (EditText) findViewById(R.id.login_phone);
		mPasswordText = (EditText) findViewById(R.id.login_passward);
		mPasswordLayout = (RelativeLayout) findViewById(R.id.login_get_passward);
		mPassView = (TextView) findViewById(R.id.login_get_passward_view);
		mSureLayout = (RelativeLayout) findViewById(R.id.login_sure_layout);
		mSoundLayout = (RelativeLayout) findViewById(R.id.login_sound_verify);

		mBackLayout.setOnClickListener(this);
		mPasswordLayout.setOnClickListener(this);
		mSureLayout.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it to keep
		// confirm disabled until checkNetSendRequest accepts a number and enables it.
		mSureLayout.setClickable(false);
		mProtocolView.setOnClickListener(this);
		mSoundLayout.setOnClickListener(this);

		mPhoneText.addTextChangedListener(mPhoneWatcher);
		mPasswordText.addTextChangedListener(mPasswordWatcher);
	}

	private void initData() {
		mTextView.setText(R.string.login);
	}

	// 隐藏actionbar
	private void hideActionBar() {
		getActionBar().hide();
	}

	// 检查输入数据
	private void checkData() {

		// Only the code is read here; mPhone is already kept current by the phone watcher.
		mPassword = mPasswordText.getText().toString();

		// Client id priority: a saved user code means an earlier login, so its saved client id is
		// reused; otherwise the push manager's id is used if non-empty; otherwise the
		// application's stored id.
		if (!TextUtils.isEmpty(PrefHelper.getUserCode(YYCLoginActivity.this))) {
			mClientid = PrefHelper.getUserClientId(YYCLoginActivity.this);
		} else if (!TextUtils.isEmpty(mPushManager
				.getClientid(getApplicationContext()))) {
			mClientid = mPushManager.getClientid(getApplicationContext());
		} else {

			mClientid = mApplication.getmClientId();
		}
		// Only an empty code is rejected here; the phone number was checked when the code was
		// requested.
		if (TextUtils.isEmpty(mPassword)) {
			Toast.makeText(YYCLoginActivity.this, R.string.login_verify_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (CommonUtils.isNetworkConnection()) {
				sendLoginRequest();
			} else {
				Toast.makeText(YYCLoginActivity.this, R.string.network_not_user,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 发送登陆请求
	 */
	private void sendLoginRequest() {
		mLogHelper.loge(THIS_FILE, "sendLoginRequest");
		// The dialog is hidden again in both the success and failure callbacks.
		mDialogUtils.showDialog("正在登录。。。");
		RequestParams params = new RequestParams();
		params.put("phone", mPhone);
		params.put("verifyCode", mPassword);
		params.put("clientId", mClientid);
		// clientType is always sent as "1".
		params.put("clientType", "1");

		YYCUserClient.post("consumer/login", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						// 返回内容含有会话信息，不写入日志
						mLogHelper.loge(THIS_FILE, "resultString");
						hanldeLoginResultString(resultString);
						mDialogUtils.hideDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						Toast.makeText(YYCLoginActivity.this,
								R.string.login_fail, Toast.LENGTH_SHORT).show();
						mDialogUtils.hideDialog();
					}
				});
	}

	/**
	 * 处理登录返回
	 * 
	 * @param resultString
	 */
	public void hanldeLoginResultString(String resultString) {
		// The reply is read as a JSON object with an integer code and a message; code 0 means
		// success and the reply then also carries session and consumer.
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if (status == 0) {
			String userSession = json.getString("session");
			Toast.makeText(YYCLoginActivity.this, message, Toast.LENGTH_SHORT).show();
			mConsumerDomain = JSONObject.parseObject(
					json.getString("consumer"),
					ConsumerDomain.class);
			// setCache reads mConsumerDomain, so the consumer must be parsed first; loginType
			// comes last because it finishes the activity.
			setCache(userSession);
			loginType();
		} else {
			Toast.makeText(YYCLoginActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置缓存
	 * 
	 * @param userSession
	 */
	private void setCache(String userSession) {
		PrefHelper.setUserSession(YYCLoginActivity.this, userSession);
		PrefHelper
				.setUserId(YYCLoginActivity.this, mConsumerDomain.getId());
		PrefHelper.setUserPhone(YYCLoginActivity.this,
				mConsumerDomain.getPhone());
		// The verification code is stored as the user code, and checkData later treats a non-empty
		// stored code as a sign of an earlier login when choosing the client id.
		PrefHelper.setUserCode(YYCLoginActivity.this, mPassword);
		PrefHelper.setUserClientId(YYCLoginActivity.this, mClientid);

		mApplication.setmConsumerDomain(mConsumerDomain);
		// Only the first car and the first address are copied into the application's shared
		// CarInfoDomain; a null or empty list leaves those fields as they were.
		List<ConsumerCarDomain> carDomains = mConsumerDomain.getCarList();
		CarInfoDomain ownInfoDomain = mApplication.getmCarInfoDomain();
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
		// Reads back the client id just saved so the application object holds the same value as
		// preferences.
		mApplication.setmClientId(PrefHelper.getUserClientId(this));
	}

	/**
	 * 登录完之后跳到哪里
	 */
	private void loginType() {
		Intent intent;
		// Mapping: 0 fill-in form, 1 broadcast only, 2 car info with car_type 1, 3 add address, 4
		// card records, 5 my cards, 7 buy card; any other value, such as 6, starts nothing.
		if (mType == 0) {
			// 跳到填单界面
			intent = new Intent(YYCLoginActivity.this,
					YYCFillInfoActivity.class);
			intent.putExtra("wash_type", mWashType);
			startActivity(intent);
		} else if (mType == 1) {
			//跳到首页
			intent = new Intent("data.broadcast.action.setviewpager");
			// For type 1 no activity is started; a broadcast with this action is sent and this
			// screen then closes.
			sendBroadcast(intent);
		} else if (mType == 2) {
			// 跳到车信息
			intent = new Intent(YYCLoginActivity.this,
					YYCCarInfoActivity.class);
			intent.putExtra("car_type", 1);
			startActivity(intent);
		} else if (mType == 3) {
			// 跳到地址
			intent = new Intent(YYCLoginActivity.this,
					YYCAddAddressActivity.class);
			startActivity(intent);
		} else if (mType == 4) {// 消费充值（我的界面）
			intent = new Intent(YYCUserApplication.getInstance(),
					YYCOwnCardRecorderActivity.class);
			startActivity(intent);
		} else if (mType == 5) {
			// 我的车卡
			intent = new Intent(YYCUserApplication.getInstance(),
					YYCOwnCardMyActivity.class);
			startActivity(intent);
		} else if (mType == 7) {// 买车卡
			intent = new Intent(YYCUserApplication.getInstance(),
					YYCOwnCardActivity.class);
			startActivity(intent);
		}
		// Runs for every type, so a successful login always closes the login screen.
		finish();
	}

	/**
	 * 获取验证码
	 */
	private void getPassword() {
		mDialogUtils.showDialog("正在获取。。。");
		// The button is disabled at once so repeated taps cannot start a second timer and request
		// while this one runs.
		mPasswordLayout.setClickable(false);
		mPasswordLayout.setBackgroundResource(R.drawable.yyc_password_border);
		// 60000 ms total with 1000 ms ticks; type 1 shows the remaining seconds on mPassView.
		final MyCount myCount = new MyCount(60000, 1000, 1);
		myCount.start();

		// Sets request headers on the shared client before the post.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);

		RequestParams params = new RequestParams();
		params.put("phone", mPhone);

		YYCUserClient.post("consumer/verifyCode", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						hanldeVerifyResult(resultString, 1);
						mDialogUtils.hideDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						Toast.makeText(YYCLoginActivity.this,
								R.string.login_verify_code_error, Toast.LENGTH_SHORT).show();
						// On failure the timer is cancelled and the button restored at once
						// instead of after the full 60 seconds.
						myCount.cancel();
						mPassView.setText(R.string.login_password);
						mPasswordLayout.setClickable(true);
						mPasswordLayout
								.setBackgroundResource(R.drawable.yyc_box_border);
						mDialogUtils.hideDialog();
					}
				});
	}

	/**
	 * 倒计时
	 * 
	 */
	class MyCount extends CountDownTimer {

		/**
		 * 1 means the text-code countdown, which updates the label and re-enables mPasswordLayout;
		 * any other value means the voice-code countdown, which only re-enables mSoundLayout when
		 * it ends.
		 */
		private int type;

		@Override
		public void onFinish() {
			// 倒计时结束
			if (type == 1) {
				mPassView.setText(R.string.login_password);
				mPasswordLayout.setClickable(true);
				mPasswordLayout
						.setBackgroundResource(R.drawable.yyc_box_border);
			} else {
				mSoundLayout.setClickable(true);
			}

		}

		public MyCount(long millisInFuture, long countDownInterval, int type) {
			super(millisInFuture, countDownInterval);
			this.type = type;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (type == 1) {
				// Integer division drops the remainder, so 59400 ms left shows as "59秒".
				long countTime = millisUntilFinished / 1000;
				mPassView.setText(countTime + "秒");
			}
		}

	}

	/**
	 * 处理发送验证码和获取语音验证码结果
	 * 
	 * @param resultString
	 * @param type
	 */
	private void hanldeVerifyResult(String resultString, int type) {
		mLogHelper.loge(THIS_FILE, resultString);
		// Only voice-code results (type 2) give a toast, and only on code 0; text-code results
		// (type 1) are just logged.
		if (type == 2) {
			if (!TextUtils.isEmpty(resultString)) {
				JSONObject json = (JSONObject) JSON.parse(resultString);
				int status = (Integer) json.get("code");
				if (status == 0) {
					Toast.makeText(YYCLoginActivity.this,
							R.string.login_sound_verify_prompt, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * @Description 跳到网页
	 * @param url
	 * @param name
	 * @return void
	 */
	private void webviewIntent(String url, String name) {
		// Without a network connection a toast is shown and nothing is opened.
		if (CommonUtils.isNetworkConnection()) {
			Intent intent = new Intent(YYCUserApplication.getInstance(),
					YYCOwnGuideActivity.class);
			intent.putExtra("web_name", url);
			intent.putExtra("web_url", name);
			startActivity(intent);
		} else {
			Toast.makeText(YYCUserApplication.getInstance(),
					R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取语音验证码
	 */
	private void getSoundVertiyCode() {
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);

		RequestParams params = new RequestParams();
		params.put("phone", mPhone);

		// The type 2 timer shows no countdown; it only re-enables the voice button after 60
		// seconds.
		final MyCount myCount = new MyCount(60000, 1000, 2);
		myCount.start();
		// Stays disabled until the timer's onFinish or the failure callback re-enables it.
		mSoundLayout.setClickable(false);

		YYCUserClient.post("consumer/sendSoundVerifyCode", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						// No progress dialog is shown for the voice request, so there is none to
						// hide here.
						hanldeVerifyResult(resultString, 2);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						mSoundLayout.setClickable(true);
						myCount.cancel();
						Toast.makeText(YYCLoginActivity.this,
								R.string.login_verify_code_error, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 检查手机号码并判断网络连接,发送请求
	 */
	private void checkNetSendRequest(int type) {

		if (CommonUtils.isNetworkConnection()) {
			if (!TextUtils.isEmpty(mPhone)) {
				// Only a number shorter than 11 characters is rejected here; the phone watcher
				// cuts longer input back to 11.
				if (mPhone.length() < 11) {
					Toast.makeText(YYCLoginActivity.this,
							R.string.login_phone_error, Toast.LENGTH_SHORT).show();
				} else {
					// The confirm button is enabled here, when a code is first requested with a
					// number of at least 11 characters.
					mSureLayout.setBackgroundResource(R.drawable.yyc_box_border);
					mSureLayout.setClickable(true);
					if (type == 1) {
						getPassword();
					} else if (type == 2) {
						getSoundVertiyCode();
					}
				}
			} else {
				Toast.makeText(YYCLoginActivity.this, R.string.login_phone_null, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(YYCLoginActivity.this, R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back:// 返回键
			finish();
			break;
		case R.id.login_get_passward:// 获取验证码
			checkNetSendRequest(1);
			break;
		case R.id.login_sound_verify:

			checkNetSendRequest(2);
			break;
		case R.id.login_sure_layout:// 确定

			checkData();

			break;
		case R.id.login_protocol:

			// 网页
			webviewIntent("http://service.example/terminal/consumer/serviceProtocol", mApplication.getString(R.string.service_protocol));
			break;

		}
	}

	/**
	 * 输入手机号码监听
	 */
	private TextWatcher mPhoneWatcher = new TextWatcher() {
		// Latest full text from onTextChanged, checked for length in afterTextChanged.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// mPhone is refreshed on every edit, so it always matches the field.
			mPhone = mPhoneText.getText().toString();
			editStart = mPhoneText.getSelectionStart();
			editEnd = mPhoneText.getSelectionEnd();
			// At exactly 11 characters the format is checked: a valid number enables the code
			// button, an invalid one shows a toast.
			if (s.length() == 11) {
				if (!CommonUtils.isMobileNO(mPhone)) {
					Toast.makeText(YYCLoginActivity.this,
							R.string.login_phone_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					mPasswordLayout.setClickable(true);
				}
			}
			// Over 11 characters, the range from one before the cursor start to the selection end
			// is deleted, so a 12th digit typed at the end is removed, and the cursor is then put
			// back.
			if (temp.length() > 11) {
				Toast.makeText(YYCLoginActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mPhoneText.setText(s);
				mPhoneText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * 输入密码监听
	 */
	private TextWatcher mPasswordWatcher = new TextWatcher() {

		// Registered on the code field, but every callback is empty, so edits there trigger
		// nothing.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}

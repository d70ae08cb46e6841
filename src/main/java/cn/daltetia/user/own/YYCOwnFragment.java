/*
 * Shows the account page: the stored phone number, the red-packet balance and coupon count, and
 * entries that open the red-packet, coupon, wash-card, car, address, guide and about screens.
 * initData fills the labels from preferences and from the consumer object held by the application.
 * They are refreshed on resume, on a broadcast, and after a silent re-login. Each time the
 * fragment becomes visible it posts the stored phone, verification code and client ID to the login
 * endpoint. A successful reply replaces the shared consumer, saves the new session, and copies the
 * first car and address into the shared car-info object.
 */
package cn.daltetia.user.own;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.ConsumerAddressDomain;
import cn.daltetia.user.domain.ConsumerCarDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.main.YYCAddAddressActivity;
import cn.daltetia.user.main.YYCCarInfoActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garlero.xchell.user.R;

import java.util.List;

import org.apache.http.Header;

public class YYCOwnFragment extends Fragment implements View.OnClickListener {
	

	/**
	 * Log tag passed to every LogHelper call in this class.
	 */
	private static final String THIS_FILE = "YYCOwnFragment";
	private LinearLayout mHBLayout, mYHJLayout, mloginLayout;
	private RelativeLayout mCarLayout, mAddressLayout, mGuideLayout, mSettingLayout, mCardLayout;
	private TextView mPhoneView, mHBView, mYHJView;
	/**
	 * Application singleton, set in onCreate; setUserVisibleHint treats null here as the sign that
	 * onCreate has not run yet.
	 */
	private YYCUserApplication mApplication;
	private LogHelper mLogHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = YYCUserApplication.getInstance();
		mLogHelper = LogHelper.getInstance();
		// The receiver is registered on the application context here and unregistered in
		// onDestroy, so it is active from creation to destruction of the fragment, not only while
		// the view exists; any broadcast with this action re-runs initData.
		IntentFilter ownFilter = new IntentFilter("data.broadcast.action.own.updatedate");
		mApplication.registerReceiver(broadcastReceiver, ownFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the application context and no parent, so the root's layout_* attributes
		// from the XML are not applied and the view is not attached to container.
		View view = LayoutInflater.from(YYCUserApplication.getInstance()).
				inflate(R.layout.yyc_own, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume picks up a login or balance change made on a screen opened
		// from here.
		initData();
	}
	
	/**
	 * Binds the labels and entry rows; every clickable view routes to onClick, which dispatches on
	 * view id, so a new entry needs both a listener here and a case there.
	 */
	private void initView(View view) {
		mPhoneView = (TextView) view.findViewById(R.id.home_own_phone);
		mHBView = (TextView) view.findViewById(R.id.home_own_hb_view);
		mYHJView = (TextView) view.findViewById(R.id.home_own_yhj_view);
		mHBLayout = (LinearLayout) view.findViewById(R.id.home_own_hb_layout);
		mYHJLayout = (LinearLayout) view.findViewById(R.id.home_own_yhj_layout);
		mCarLayout = (RelativeLayout) view.findViewById(R.id.home_own_car_info);
		mAddressLayout = (RelativeLayout) view.findViewById(R.id.home_own_location_info);
		mGuideLayout = (RelativeLayout) view.findViewById(R.id.home_own_guide_info);
		mSettingLayout = (RelativeLayout) view.findViewById(R.id.home_own_setting_info);
		mloginLayout = (LinearLayout) view.findViewById(R.id.home_own_login);
		mCardLayout = (RelativeLayout) view.findViewById(R.id.home_own_card_info);
		mHBLayout.setOnClickListener(this);
		mYHJLayout.setOnClickListener(this);
		mCarLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mGuideLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mPhoneView.setOnClickListener(this);
		mloginLayout.setOnClickListener(this);
		mCardLayout.setOnClickListener(this);
	}

	/**
	 * With no stored phone the label shows the un_login string. With no consumer in the
	 * application both counters fall back to "0". Otherwise the string form of the score and
	 * coupon count is inserted into the format strings from resources.
	 */
	private void initData() {
		if (TextUtils.isEmpty(PrefHelper.getUserPhone(YYCUserApplication.getInstance()))) {
			mPhoneView.setText(R.string.un_login);
		} else {
			mPhoneView.setText(PrefHelper.getUserPhone(YYCUserApplication.getInstance()));
		}
		String score = "0";
		String couponNum = "0";
		ConsumerDomain consumerDomain = mApplication.getmConsumerDomain();
		if (consumerDomain != null) {
			score = consumerDomain.getScore() + "";
			couponNum = consumerDomain.getCouponNum() + "";
			mLogHelper.loge(THIS_FILE, "score" + score + "   couponNum" + couponNum);
		}
		mHBView.setText(String.format(YYCUserApplication.getInstance().getString(R.string.own_hongbao_view), score));
		mYHJView.setText(String.format(YYCUserApplication.getInstance().getString(R.string.own_yhj_view), couponNum));
	}
	
	private void redpacketIntent() {
		//红包
		Intent intent = new Intent(YYCUserApplication.getInstance(), YYCOwnHBActivity.class);
		startActivity(intent);
	}
	
	private void couponIntent() {
		//优惠券
		Intent intent = new Intent(YYCUserApplication.getInstance(), YYCOwnCouponActivity.class);
		intent.putExtra("coupon_type", 1);
		startActivity(intent);
	}
	
	/**
	 * Goes through webviewIntent, so without a network the user gets a toast instead of the page.
	 */
	private void guideIntent() {
		webviewIntent("http://carwash-app.example/apphtml/shuoming.html", mApplication.getString(R.string.own_my_guide));
	}
	
	/**
	 * Starts the web page screen only when CommonUtils reports a connection; otherwise it shows
	 * the network_not_user toast and stays put. The URL travels under the extra key web_name and
	 * the title under web_url, the pairing YYCOwnGuideActivity reads back, so both keys must
	 * change together. It uses getActivity(), so the fragment must be attached.
	 */
	private void webviewIntent(String url, String name) {
		//联网
		if (CommonUtils.isNetworkConnection()) {
			Intent guideIntent = new Intent(YYCUserApplication.getInstance(), YYCOwnGuideActivity.class);
			guideIntent.putExtra("web_name", url);
			guideIntent.putExtra("web_url", name);
			getActivity().startActivity(guideIntent);
		} else {
			Toast.makeText(YYCUserApplication.getInstance(), R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void aboutIntent() {
		Intent aboutIntent = new Intent(YYCUserApplication.getInstance(), YYCOwnAboutActivity.class);
		startActivity(aboutIntent);
	}

	/**
	 * Login-gated entry: with no stored session it opens the login screen with login_type 2,
	 * otherwise the car-info screen with car_type 1. The other gated entries follow the same
	 * pattern with their own login_type values (3, 6, 7), which are passed to the login screen as
	 * they are.
	 */
	private void carIntent() {
		String userSession = PrefHelper.getUserSession(YYCUserApplication.getInstance());
		if (TextUtils.isEmpty(userSession)) {
			Intent tintent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
			tintent.putExtra("login_type", 2);
			startActivity(tintent);
		} else {
			Intent cIntent = new Intent(YYCUserApplication.getInstance(), YYCCarInfoActivity.class);
			cIntent.putExtra("car_type", 1);
			startActivity(cIntent);
		}
	}

	/**
	 * Same gate as carIntent with login_type 3; a logged-in user goes straight to adding an
	 * address.
	 */
	private void locationIntent() {
		String userSession = PrefHelper.getUserSession(YYCUserApplication.getInstance());
		if (TextUtils.isEmpty(userSession)) {
			Intent lintent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
			lintent.putExtra("login_type", 3);
			startActivity(lintent);
		} else {
			Intent aIntent = new Intent(YYCUserApplication.getInstance(), YYCAddAddressActivity.class);
			startActivity(aIntent);
		}
		
	}
	
	/**
	 * Acts only while no session is stored; once logged in, tapping the login row does nothing.
	 */
	private void login() {
		//去登陆
		String userSession = PrefHelper.getUserSession(YYCUserApplication.getInstance());
		if (TextUtils.isEmpty(userSession)) {
			Intent intent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
			intent.putExtra("login_type", 6);
			startActivity(intent);
		}
	}
	
	/**
	 * login_type 7 is also sent by the wash-card link in YYCOwnGuideActivity, so both routes reach
	 * the login screen the same way.
	 */
	private void ownCardIntent() {
		//我的洗车卡
		String userSession = PrefHelper.getUserSession(YYCUserApplication.getInstance());
		if (TextUtils.isEmpty(userSession)) {
			Intent intent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
			intent.putExtra("login_type", 7);
			startActivity(intent);
		} else {
			Intent intent = new Intent(YYCUserApplication.getInstance(), YYCOwnCardActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, a silent login is attempted to refresh the
		// consumer data and the session.
		if (isVisibleToUser) {
			// may be called before onCreate, when the helpers are not set yet
			if (mApplication != null) {
				mLogHelper.loge(THIS_FILE, "可见");
				sendLoginRequest(mApplication);
			}
		}
	}
	
	/**
	 * Returns without a request when any of phone, verification code or client ID is empty.
	 * Headers are added to the shared client before the post, and clientType is sent as the string
	 * "1". A failure only logs.
	 */
	private void sendLoginRequest(final Context context) {
		mLogHelper.loge(THIS_FILE, "sendLoginRequest");
		String userPhone = PrefHelper.getUserPhone(context);
		String vCode = PrefHelper.getUserCode(context);
		String clientId = PrefHelper.getUserClientId(context);
		if (TextUtils.isEmpty(userPhone) || TextUtils.isEmpty(vCode) || TextUtils.isEmpty(clientId)) {
			return;
		}
		AddRequestHeader.addHeader(YYCUserClient.getClient(), context, true);
		RequestParams params = new RequestParams();
		params.put("phone", userPhone);
		params.put("verifyCode", vCode);
		params.put("clientId", clientId);
		params.put("clientType", 1 + "");
		YYCUserClient.post("consumer/login", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset before parsing.
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "login response received");
				hanldeLoginResultString(resultString, context);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
			}
		});
	}
	
	/**
	 * Parses the reply as a JSON object and acts only when its code field is 0; any other code
	 * leaves all state unchanged. The reply must carry an integer code field for the cast.
	 */
	public void hanldeLoginResultString(String resultString, Context context) {
		//解析
		JSONObject object = (JSONObject) JSON.parse(resultString);
		int status = (Integer) object.get("code");
		if (status == 0) {
			mLogHelper.loge(THIS_FILE, "自动登录成功");
			//保存
			ConsumerDomain mConsumerDomain = 
					JSONObject.parseObject(object.getString("consumer"), ConsumerDomain.class);
			mLogHelper.loge(THIS_FILE, "score" + mConsumerDomain.getScore() + "   couponNum" + mConsumerDomain.getCouponNum());
			// Storing the new consumer before initData runs lets the labels show the new score and
			// coupon count straight away.
			mApplication.setmConsumerDomain(mConsumerDomain);
	        String session = object.getString("session");
	        // The saved session is what the login gates in this class and in YYCOwnGuideActivity
	        // check.
	        PrefHelper.setUserSession(context, session);
	        List<ConsumerCarDomain> carList = mConsumerDomain.getCarList();
	        initData();
	        CarInfoDomain mCarDomain = mApplication.getmCarInfoDomain();
	        // Only the first car in the list is copied into the shared car-info object, and its
	        // brand field is filled from the car model; a null or empty list leaves the previous
	        // car values as they were.
	        if (carList != null && carList.size() > 0) {
	        	//汽车品牌
		        ConsumerCarDomain mConsumerCarDomain = carList.get(0);
	        	mCarDomain.setCarBrank(mConsumerCarDomain.getCarModel());
	        	mCarDomain.setCarNum(mConsumerCarDomain.getCarNum());
	        	mCarDomain.setCarColor(mConsumerCarDomain.getCarColor());
	        	mCarDomain.setCarModelId(mConsumerCarDomain.getCarModelId());
	        }
	        List<ConsumerAddressDomain> addressList = mConsumerDomain.getAddressList();
	        // Likewise only the first address supplies the neighbourhood name and id.
	        if (addressList != null && addressList.size() > 0) {
	        	//住址
		        ConsumerAddressDomain mConsumerAddressDomain = addressList.get(0);
		        mCarDomain.setNeighborth(mConsumerAddressDomain.getName());
		        mCarDomain.setNeighborthId(mConsumerAddressDomain.getNeighborthId());
	        }
		}
	}
	
	@Override
	public void onClick(View view) {
		// An id without a case, including the phone label's, does nothing.
		switch (view.getId()) {
		case R.id.home_own_login:
			login();
			break;
		case R.id.home_own_hb_layout:
			redpacketIntent();
			break;
		case R.id.home_own_yhj_layout:
			couponIntent();
			break;
		case R.id.home_own_card_info:
			ownCardIntent();
			break;
		case R.id.home_own_car_info:
			carIntent();
			break;
		case R.id.home_own_location_info:
			locationIntent();
			break;
		case R.id.home_own_guide_info:
			guideIntent();
			break;
		case R.id.home_own_setting_info:
			aboutIntent();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		mApplication.unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Held in a field so the same instance is passed to register and unregister.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	};
}

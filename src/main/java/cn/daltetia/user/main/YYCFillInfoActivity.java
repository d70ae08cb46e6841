/*
 * Drives the order form for one car wash: it shows the car, address, time and remark or voice note
 * from the car info object shared through the application, and submits them as an order. Each
 * resume re-reads that shared object and calls setDataStateBg, which redraws the form, the order
 * button and the price after the car, address and remark screens edit it. Wash type 0 lets the
 * user pick a slot from a server list shown in a popup; wash type 1 fills the time from a
 * traffic-limit request instead. Holding the record button captures up to 30 seconds of audio.
 * Submitting uploads any recording first, then posts the order and opens its detail screen.
 */
package cn.daltetia.user.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCTimeInfoAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.BespeakDateDomain;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.domain.IndentDomain;
import cn.daltetia.user.domain.SchedulingDomain;
import cn.daltetia.user.indent.YYCIndentDetailActivity;
import cn.daltetia.user.own.YYCOwnGuideActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.Constants;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.FileUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.MediaPlayerUtil;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.SpeakRecordUtil;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.Header;

public class YYCFillInfoActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Log tag passed to every LogHelper call in this class.
	 */
	private static final String THIS_FILE = "YYCFillInfoActivity";
	private RelativeLayout mCarLayout;
	private RelativeLayout mLocationLayout;
	private RelativeLayout mTimeLayout;
	private ImageView mKeyboardView;
	private TextView mVoiceCancleView;
	private TextView mDeleteVoiceView;
	private View mactionbarView;
	private LinearLayout mBackLayout;
	private LogHelper mLogHelper;
	private YYCUserApplication mApplication;
	/**
	 * Shared with the other form screens through the application; onResume reloads it, and a
	 * successful order resets it.
	 */
	private CarInfoDomain mCarInfoDomain;
	private TextView mLocationView;
	private MediaPlayerUtil mPlayerUtil;
	private LinearLayout mRecorderLayout;
	private ImageView mWave1View;
	private ImageView mWave2View;
	private ImageView mWave3View;
	private ImageView mRecordView;
	/**
	 * Stays true unless the finger slides far enough up during a recording; stopRecorder keeps the
	 * clip only while it is true, then sets it back to true.
	 */
	private boolean mIsTouchUp = true;
	private TextView mbarTextView;
	private TextView mExplainView;
	/**
	 * 0 is a booked wash with a chosen slot, 1 is the traffic-limit wash; it selects the title,
	 * the price, the time source and the order parameters.
	 */
	private int mWashType;
	/**
	 * Counts the recording length and ends the recording when its 30 seconds run out.
	 */
	private MyCount mCount;
	// 语音录制工具类
	private SpeakRecordUtil mRecordUtil;
	/**
	 * Guards startRecorder so a second touch-down does not start a second recorder while one is
	 * running.
	 */
	private boolean mIsRecorder;
	private AnimationSet mWaveSet1;
	private AnimationSet mWaveSet2;
	private AnimationSet mWaveSet3;
	/**
	 * Delay in milliseconds between starting each of the three wave rings, so the second starts at
	 * 600 ms and the third at 1200 ms.
	 */
	private static final int ANIMATIONEACHOFFSET = 600;
	/**
	 * Tracks playback so one view can toggle between play and stop; the handler clears it when
	 * playback completes.
	 */
	private boolean mIsPlayer;
	/**
	 * Y coordinate of the touch-down on the record button, used to measure how far the finger has
	 * moved up.
	 */
	private float mEventY;
	private RelativeLayout mSpeakView;
	private TextView mVoiceTimeView;
	private LinearLayout mFillCarInfoLayout;
	private TextView mCarColorView;
	private TextView mCarModleView;
	private TextView mCarNumView;
	private TextView mFillCarView;
	private TextView mTimeView;
	private TextView mRemarkView;
	private ImageView mRemarkImageView;
	private LinearLayout mRemarkLayout;
	private View mParentView;
	/**
	 * Bookable days from the server; initPopData reads indexes 0 to 2, so the popup needs at least
	 * three.
	 */
	private List<BespeakDateDomain> mDateDomains;
	private ImageView mXiadanView;
	private PopupWindow mTimePop;
	private RelativeLayout mPParentLayout;
	private LinearLayout mPTodayLayout, mPTomorrowLayout, mPTomorrow2Layout;
	private LinearLayout mPTimeLayout;
	private TextView mPTView, mPTomView, mPTom2View, mPCancleView;
	private GridView mPGridView;
	private YYCTimeInfoAdapter mTimeInfoAdapter;
	/**
	 * Slots of the day currently shown in the popup grid; grid positions index into this list.
	 */
	private List<SchedulingDomain> mCurSchedulingDomains;
	/**
	 * Day label (today, tomorrow or the day after) put in front of the slot text stored as the
	 * display time.
	 */
	private String mTimeString;
	/**
	 * Date of the selected day; a grid click appends the hour to it to build the time sent with
	 * the order.
	 */
	private String mBespeakTime;
	private ImageView mTimeImageView;
	private TextView mPriceView;
	private TextView mTypeView;
	private LinearLayout mQuestionView;
	private ImageView mNeiView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content is inflated into mParentView and kept, because the time popup needs a parent
		// view to be shown against.
		super.onCreate(savedInstanceState);
		// 布局视图
		mParentView = getLayoutInflater()
				.inflate(R.layout.main_fill_info, null);
		setContentView(mParentView);
		mLogHelper = LogHelper.getInstance();
		mApplication = YYCUserApplication.getInstance();
		initView();
		// A login request is sent only for a stored consumer with at most five orders; its result
		// refreshes the consumer and the price.
		if (mApplication.getmConsumerDomain() != null) {
			if (mApplication.getmConsumerDomain().getIndentNum() <= 5) {
				sendLoginRequest();
			} else {
				mLogHelper.loge(THIS_FILE, "不是首单");
			}
		}
	}

	// 友盟：Activity页面打点
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// The car info is read here rather than in onCreate so that edits made on the car, address
		// and remark screens show up on return.
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
		// getWashType is called straight away, so the application must already hold a car info
		// object.
		mCarInfoDomain = mApplication.getmCarInfoDomain();
		mWashType = mCarInfoDomain.getWashType();
		if (mWashType == 0) {
			mbarTextView.setText(R.string.fill_bartext);
			mTimeImageView.setVisibility(View.VISIBLE);
		} else if (mWashType == 1) {
			mbarTextView.setText(R.string.main_xianxin2);
			mExplainView.setVisibility(View.VISIBLE);
			mTimeLayout.setClickable(false);
			mTimeView.setText(R.string.fill_xianxinxi_default);
			mTimeImageView.setVisibility(View.GONE);
			if (CommonUtils.isNetworkConnection()) {
				getTrafficControlsTime();
			} else {
				Toast.makeText(this, R.string.network_not_user,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Runs for both wash types and for any other value, so the form always matches the current
		// car info.
		setDataStateBg();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Runs first, because every other view lookup assumes the action bar is hidden.
		hideActionBar();
		mactionbarView = findViewById(R.id.fill_actionbar);
		mBackLayout = (LinearLayout) mactionbarView
				.findViewById(R.id.actionbar_back);
		mbarTextView = (TextView) mactionbarView
				.findViewById(R.id.actionbar_textview);
		mExplainView = (TextView) mactionbarView
				.findViewById(R.id.actionbar_explain);
		mCarLayout = (RelativeLayout) findViewById(R.id.fill_car_info);
		mLocationLayout = (RelativeLayout) findViewById(R.id.fill_location_info);
		mTimeLayout = (RelativeLayout) findViewById(R.id.fill_time_info);
		mLocationView = (TextView) findViewById(R.id.fill_location_view);
		mRecorderLayout = (LinearLayout) findViewById(R.id.fill_recorder_layout);
		mWave1View = (ImageView) findViewById(R.id.fill_voice_wave1);
		mWave2View = (ImageView) findViewById(R.id.fill_voice_wave2);
		mWave3View = (ImageView) findViewById(R.id.fill_voice_wave3);
		mRecordView = (ImageView) findViewById(R.id.fill_recorder_view);
		mKeyboardView = (ImageView) findViewById(R.id.fill_keyboard_view);
		mVoiceCancleView = (TextView) findViewById(R.id.fill_voice_cancle_view);
		mDeleteVoiceView = (TextView) findViewById(R.id.fill_voice_delete);
		mSpeakView = (RelativeLayout) findViewById(R.id.fill_voice_speak_view);
		mVoiceTimeView = (TextView) findViewById(R.id.fill_voice_time);
		// 车辆信息布局
		mFillCarInfoLayout = (LinearLayout) findViewById(R.id.fill_car_info_layout);
		mCarColorView = (TextView) findViewById(R.id.fill_car_info_color);
		mCarModleView = (TextView) findViewById(R.id.fill_car_info_brank);
		mCarNumView = (TextView) findViewById(R.id.fill_car_info_num);
		mFillCarView = (TextView) findViewById(R.id.fill_car_view);
		mTimeView = (TextView) findViewById(R.id.fill_time_text2);
		mRemarkView = (TextView) findViewById(R.id.fill_voice_remark);
		mRemarkImageView = (ImageView) findViewById(R.id.fill_voice_image);
		mRemarkLayout = (LinearLayout) findViewById(R.id.fill_remark_layout);
		mXiadanView = (ImageView) findViewById(R.id.fill_xiadan_view);
		mTimeImageView = (ImageView) findViewById(R.id.fill_time_wordarrow);
		mPriceView = (TextView) findViewById(R.id.fill_price_view);
		mTypeView = (TextView) findViewById(R.id.fill_price_type);
		mQuestionView = (LinearLayout) findViewById(R.id.fill_price_question);
		mNeiView = (ImageView) findViewById(R.id.fill_xinei_view);
		// 点击事件
		mBackLayout.setOnClickListener(this);
		mCarLayout.setOnClickListener(this);
		mLocationLayout.setOnClickListener(this);
		mTimeLayout.setOnClickListener(this);
		mKeyboardView.setOnClickListener(this);
		mDeleteVoiceView.setOnClickListener(this);
		mSpeakView.setOnClickListener(this);
		mXiadanView.setOnClickListener(this);
		mExplainView.setOnClickListener(this);
		mQuestionView.setOnClickListener(this);
		mNeiView.setOnClickListener(this);
		// The record button gets a touch listener, not a click listener, since recording runs from
		// touch-down to touch-up.
		recorderTouchListener();
		// 设置录音view的透明度
		mRecorderLayout.getBackground().setAlpha(200);
		mRecordView.setBackgroundResource(R.drawable.fill_recorder_selector);
		// Each ring gets its own set, so the rings can start at different times and be cleared one
		// by one.
		mWaveSet1 = getNewAnimationSet();
		mWaveSet2 = getNewAnimationSet();
		mWaveSet3 = getNewAnimationSet();
		// 预约时间
		mTimeString = getString(R.string.today);
	}

	/**
	 * 设置数据变化以后显示状态
	 */
	private void setDataStateBg() {
		// All seven fields are read once so that the checks below judge one consistent view of the
		// car info.
		String carNum = mCarInfoDomain.getCarNum();
		String carModle = mCarInfoDomain.getCarBrank();
		String carColor = mCarInfoDomain.getCarColor();
		String neighborth = mCarInfoDomain.getNeighborth();
		String remark = mCarInfoDomain.getAddressRemark();
		String time = mCarInfoDomain.getTime();
		String voiceUrl = mCarInfoDomain.getVoiceUrl();
		// The car summary is shown once any one of plate, model or color is set; with none set,
		// the fill-in prompt shows instead.
		if (TextUtils.isEmpty(carNum) && TextUtils.isEmpty(carModle)
				&& TextUtils.isEmpty(carColor)) {
			mFillCarView.setVisibility(View.VISIBLE);
			mFillCarInfoLayout.setVisibility(View.GONE);
		} else {
			mFillCarView.setVisibility(View.GONE);
			mFillCarInfoLayout.setVisibility(View.VISIBLE);
			mCarNumView.setText(carNum);
			mCarColorView.setText(carColor);
			mCarModleView.setText(carModle);
		}
		if (!TextUtils.isEmpty(neighborth)) {
			mLocationView.setText(neighborth);
		}
		if (!TextUtils.isEmpty(time)) {
			// A limit-type time gets an extra suffix string; a booked slot shows as stored.
			if (mWashType == 1) {
				mTimeView
						.setText(time + "  " + getString(R.string.fill_xianxinxi_total));
			} else {
				mTimeView.setText(time);
			}
		}
		// The remark row is visible when either a text remark or a voice note exists.
		if (TextUtils.isEmpty(remark) && TextUtils.isEmpty(voiceUrl)) {
			mRemarkLayout.setVisibility(View.GONE);
		} else {
			mRemarkLayout.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(remark)) {
			mRemarkView.setVisibility(View.VISIBLE);
			mSpeakView.setVisibility(View.GONE);
			mRemarkImageView.setBackgroundResource(R.drawable.ic_fill_remarks);
			mRemarkView.setText(remark);
		}
		// This branch runs after the text-remark branch, so when both are set the voice note is
		// what the row shows.
		if (!TextUtils.isEmpty(voiceUrl)) {
			mRemarkView.setVisibility(View.GONE);
			mSpeakView.setVisibility(View.VISIBLE);
			mRemarkImageView.setBackgroundResource(R.drawable.ic_fill_voicer);
			mVoiceTimeView
					.setText(mCarInfoDomain.getRecorderTime() + "s");
			setRecorderBg(mCarInfoDomain.getRecorderTime());
		}
		// The order cannot be placed without an address, a time and at least one car field: the
		// button turns gray and unclickable and the record and keyboard controls hide.
		if (TextUtils.isEmpty(neighborth) || TextUtils.isEmpty(time)
				|| (TextUtils.isEmpty(carNum) && TextUtils.isEmpty(carModle) && TextUtils
						.isEmpty(carColor))) {
			mRecordView.setVisibility(View.GONE);
			mXiadanView.setVisibility(View.VISIBLE);
			mXiadanView.setBackgroundResource(R.drawable.ic_fill_record_no);
			mXiadanView.setClickable(false);
			mKeyboardView.setVisibility(View.INVISIBLE);
		} else {
			// With everything filled but no remark or voice yet, the user is offered recording or
			// typing; once either exists, the active order button replaces them.
			if (TextUtils.isEmpty(voiceUrl) && TextUtils.isEmpty(remark)) {
				mRecordView.setVisibility(View.VISIBLE);
				mXiadanView.setVisibility(View.GONE);
				mKeyboardView.setVisibility(View.VISIBLE);
			} else {
				mRecordView.setVisibility(View.GONE);
				mXiadanView.setVisibility(View.VISIBLE);
				mXiadanView.setClickable(true);
				mXiadanView.setBackgroundResource(R.drawable.main_xiadan_selector);
				mKeyboardView.setVisibility(View.INVISIBLE);
			}
		}
		// Runs last so the price always matches the wash type and interior flag just read.
		setIndentPrice();
	}

	/**
	 * 设置订单的价格
	 */
	private void setIndentPrice() {
		// Without a stored consumer the price row is left untouched.
		if (mApplication.getmConsumerDomain() != null) {
			int indentNum = mApplication.getmConsumerDomain().getIndentNum();
			// Prices go into one format string: a consumer with no orders sees 1 whatever the
			// options; a limit wash sees 9, with only the type text following the interior flag; a
			// booked wash sees 15, or 19 with interior cleaning.
			if (indentNum == 0) {
				mPriceView.setText(String.format(
						getString(R.string.fill_indent_price), 1));
				mTypeView.setText(R.string.fill_indent_type1);
			} else if (mWashType == 1) {
				mPriceView.setText(String.format(
						getString(R.string.fill_indent_price), 9));
				if (!mCarInfoDomain.isNei()) {
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_close);
					mTypeView.setText(R.string.fill_indent_type2);
				} else {
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_open);
					mTypeView.setText(R.string.fill_indent_type3);
				}
			} else {
				if (!mCarInfoDomain.isNei()) {
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_close);
					mPriceView.setText(String.format(
							getString(R.string.fill_indent_price), 15));
					mTypeView.setText(R.string.fill_indent_type2);
				} else {
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_open);
					mPriceView.setText(String.format(
							getString(R.string.fill_indent_price), 19));
					mTypeView.setText(R.string.fill_indent_type3);
				}
			}
		}
	}

	/**
	 * 隐藏掉actionbar
	 */
	private void hideActionBar() {
		// getActionBar is used directly, so a theme without an action bar would fail here.
		getActionBar().hide();
	}

	/**
	 * 车辆信息页面跳转
	 */
	private void carIntent() {
		Intent carIntent = new Intent(this, YYCCarInfoActivity.class);
		// Extra read by the car info screen; 0 is the value this form always passes.
		carIntent.putExtra("car_type", 0);
		startActivity(carIntent);
	}

	/**
	 * 获取限行信息
	 */
	private void getTrafficControlsTime() {
		// Adds the client's request headers before each post on the shared client.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		// The limit date depends on the city and the car's plate, so the plate should already be
		// set when this runs.
		params.put("cityId", mApplication.getmCityId());
		params.put("carNum", this.mCarInfoDomain.getCarNum());
		YYCUserClient.post("rule/carLimitByCarNum", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset.
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						handleLimitTime(resultString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the time row keeps its default text and nothing else changes.
						mLogHelper.loge(THIS_FILE, "获取数据出错");
					}
				});
	}

	/**
	 * 处理限行信息
	 * 
	 * @param resultString
	 */
	private void handleLimitTime(String resultString) {
		// The response must be a JSON object with an integer code; a missing code makes the
		// unboxing cast fail.
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		if (status == 0) {
			String limitTime = json.getString("limitDate");
			// Time type 2 marks a limit-derived time, unlike 1 for a slot picked in the grid.
			mCarInfoDomain.setTime(limitTime);
			mCarInfoDomain
					.setTimeType(2);
			mTimeView.setText(limitTime);
			// Re-evaluated because the time was the missing field that kept the order button
			// disabled.
			setDataStateBg();
		}
	}

	/**
	 * 获取预约时间
	 */
	private void getDeptBespeakTimeList() {
		// A progress dialog covers the request and is hidden in both callbacks.
		final DialogUtils mDialogUtils = new DialogUtils(this);
		mDialogUtils.showDialog("获取预约时间");
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		// Slots depend on the chosen neighborhood, which is why showTimePop checks for an address
		// first.
		params.put("neighborhoodId", mCarInfoDomain.getNeighborthId());
		YYCUserClient.post("dict/deptBespeakTimeList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						// The popup is built inside handleTimeResult, so the dialog closes only
						// after the popup has been created.
						handleTimeResult(resultString);
						mDialogUtils.hideDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						mDialogUtils.hideDialog();
						Toast.makeText(YYCFillInfoActivity.this, R.string.yuyueshijian_fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 处理预约时间
	 * 
	 * @param resultString
	 */
	private void handleTimeResult(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		if (status == 0) {
			// The popup always starts on the first day: its slots and date are loaded before the
			// popup is built.
			mDateDomains = JSON.parseArray(
					json.getString("bespeakList"),
					BespeakDateDomain.class);
			mCurSchedulingDomains = mDateDomains.get(0).getSchedulingList();
			mBespeakTime = mDateDomains.get(0).getBespeakDate();
			initTimePop();
		} else {
			Toast.makeText(this, R.string.yuyueshijian_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 弹窗初始化
	 */
	private void initTimePop() {
		// A new popup and view are built for every request, so the popup always shows the latest
		// slot list.
		mTimePop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.fill_time_info_pop,
				null);
		mTimePop.setWidth(LayoutParams.MATCH_PARENT);
		mTimePop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable plus outside-touchable lets a tap outside or the back key dismiss
		// the popup.
		mTimePop.setBackgroundDrawable(new BitmapDrawable());
		mTimePop.setFocusable(true);
		mTimePop.setOutsideTouchable(true);
		mTimePop.setContentView(view);
		initPopView(view);
		// The popup always opens on the first tab, matching mTimeString, which hideTimePop
		// resets to "today".
		handleSelected(true, false, false);
		// The slide-in runs on the inner layout, not on the window.
		mPTimeLayout.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.pop_in));
		mTimePop.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 弹窗控件初始化
	 * 
	 * @param view
	 */
	private void initPopView(View view) {
		// The outer layout covers the popup's area around the content; clicks on it route to
		// onClick and close the popup.
		mPParentLayout = (RelativeLayout) view
				.findViewById(R.id.time_pop_parent);
		mPTimeLayout = (LinearLayout) view.findViewById(R.id.time_pop_layout);
		mPTodayLayout = (LinearLayout) view
				.findViewById(R.id.time_pop_today_layout);
		mPTomorrowLayout = (LinearLayout) view
				.findViewById(R.id.time_pop_tomorrow_layout);
		mPTomorrow2Layout = (LinearLayout) view
				.findViewById(R.id.time_pop_tomorrow2_layout);
		mPTView = (TextView) view.findViewById(R.id.time_pop_today_data);
		mPTomView = (TextView) view.findViewById(R.id.time_pop_tomorrow_data);
		mPTom2View = (TextView) view.findViewById(R.id.time_pop_tomorrow2_data);
		mPCancleView = (TextView) view.findViewById(R.id.time_pop_cancle);
		mPGridView = (GridView) view.findViewById(R.id.time_pop_gridview);
		// All popup views share this activity's onClick, which tells them apart by view id.
		mPParentLayout.setOnClickListener(this);
		mPTodayLayout.setOnClickListener(this);
		mPTomorrowLayout.setOnClickListener(this);
		mPTomorrow2Layout.setOnClickListener(this);
		mPCancleView.setOnClickListener(this);
		setGridClickListener();
		initPopData();
	}

	/**
	 * 设置网格布局点击事件
	 */
	private void setGridClickListener() {
		mPGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Slots with zero free places are ignored, so clicking a full slot neither closes
				// the popup nor changes the time.
				SchedulingDomain domain = mCurSchedulingDomains.get(position);
				mLogHelper.loge(THIS_FILE, "text" + domain.getTime());
				if (domain.getCanBespeakNum() != 0) {
					mCarInfoDomain
							.setTime(mTimeString + "  " + domain.getTime());
					mCarInfoDomain
							.setTimeType(1);
					// The hour is the text before the first colon, padded to two digits: a slot
					// "9:00" appends " 09:00:00" and "14:00" appends " 14:00:00" to the selected
					// date.
					String time = domain.getTime().substring(0,
							domain.getTime().indexOf(":"));
					if (time.length() == 1) {
						// The hour is appended to whatever mBespeakTime holds, which
						// handleTimeResult or handleItemClick set to the day's date.
						mBespeakTime = mBespeakTime + " 0" + time + ":00:00";
					} else {
						mBespeakTime = mBespeakTime + " " + time + ":00:00";
					}
					mCarInfoDomain.setBespeakTime(mBespeakTime);
					setDataStateBg();
					hideTimePop();
				}
			}
		});
	}

	/**
	 * 录音触摸监听事件
	 */
	private void recorderTouchListener() {
		mRecordView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch-down starts recording and waves; touch-up or cancel stops them; a move can
				// mark the clip to be dropped.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showWaveAnimation();
					mEventY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					cancalWaveAnimation();
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag of 200 pixels or more upward marks the take as cancelled: touch-down
					// at y 500 and a move to y 280 gives -220, so the clip is not kept.
					if (event.getY() - mEventY <= -200) {
						mVoiceCancleView.setText(R.string.fill_voice_cancle2);
						mIsTouchUp = false;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					cancalWaveAnimation();
					break;
				default:
					break;
				}
				// Returning true consumes touch-down, so the later move and up events keep coming
				// to this listener.
				return true;
			}
		});
	}

	/**
	 * 时间段弹窗数据初始化
	 */
	private void initPopData() {
		// Each tab shows its date without its first five characters, so each date string must be
		// at least five characters long.
		mPTView.setText(mDateDomains.get(0).getBespeakDate()
				.subSequence(5, mDateDomains.get(0).getBespeakDate().length()));
		mPTomView.setText(mDateDomains.get(1).getBespeakDate()
				.subSequence(5, mDateDomains.get(1).getBespeakDate().length()));
		mPTom2View.setText(mDateDomains.get(2).getBespeakDate()
				.subSequence(5, mDateDomains.get(2).getBespeakDate().length()));
		setGridAdapter();
	}

	/**
	 * 设置GridView adapter
	 */
	private void setGridAdapter() {
		// One adapter is reused across popups; only its slot list is replaced.
		if (mTimeInfoAdapter == null) {
			mTimeInfoAdapter = new YYCTimeInfoAdapter(this);
		}
		mTimeInfoAdapter.setSchedulingDomains(mCurSchedulingDomains);
		// The adapter is set again on each call because initTimePop inflates a new grid view each
		// time.
		mPGridView.setAdapter(mTimeInfoAdapter);
		mTimeInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * 选择预约时间,需先选择地址
	 */
	private void showTimePop() {
		// A neighborhood must be chosen first, since the slot request is keyed by its id.
		if (TextUtils.isEmpty(mCarInfoDomain.getNeighborth())) {
			Toast.makeText(this, R.string.fill_no_address_prompt,
					Toast.LENGTH_SHORT).show();
		} else {
			if (CommonUtils.isNetworkConnection()) {
				getDeptBespeakTimeList();
			} else {
				Toast.makeText(this, R.string.network_not_user,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 隐藏时间选择PopupWindow
	 */
	private void hideTimePop() {
		// The day label goes back to today, so the next popup, which opens on its first tab,
		// starts with a label that matches.
		mTimeString = getString(R.string.today);
		mPTimeLayout.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.pop_out));
		mTimePop.dismiss();
		// The animation is cleared just after dismiss, so the slide-out may not show; the next
		// popup is built new anyway.
		mPTimeLayout.clearAnimation();
	}

	/**
	 * 处理日期切换点击事件
	 * 
	 * @param position
	 */
	private void handleItemClick(int position) {
		mLogHelper.loge(THIS_FILE, "position" + position);
		// Positions outside 0 to 2 leave the label and tabs unchanged, but the list lookup below
		// still runs.
		if (position == 0) {
			mTimeString = getString(R.string.today);
			handleSelected(true, false, false);
		} else if (position == 1) {
			mTimeString = getString(R.string.tomorrow);
			handleSelected(false, true, false);
		} else if (position == 2) {
			mTimeString = getString(R.string.tomorrow2);
			handleSelected(false, false, true);
		}
		// Switching day loads that day's slots and resets the base date that a later grid click
		// appends to.
		mCurSchedulingDomains = mDateDomains.get(position).getSchedulingList();
		mBespeakTime = mDateDomains.get(position).getBespeakDate();
		setGridAdapter();
	}

	/**
	 * 弹窗几个布局选择状态是否选中
	 * 
	 * @param isToday
	 * @param isTomorrow
	 * @param isDayAfterTomorrow
	 */
	private void handleSelected(boolean isToday, boolean isTomorrow,
			boolean isDayAfterTomorrow) {
		// Exactly one of the three day tabs is marked selected, which drives their selector
		// backgrounds.
		mPTodayLayout.setSelected(isToday);
		mPTomorrowLayout.setSelected(isTomorrow);
		mPTomorrow2Layout.setSelected(isDayAfterTomorrow);
	}

	/**
	 * 地址页面跳转
	 */
	private void addressIntent() {
		Intent addressIntent = new Intent(this, YYCAddressInfoActivity.class);
		// Extra read by the address screen; this form always passes 0.
		addressIntent.putExtra("address_type", 0);
		startActivity(addressIntent);
	}

	/**
	 * 获取一个动画
	 * 
	 * @return
	 */
	private AnimationSet getNewAnimationSet() {
		// Passing true makes the scale and fade share the set's interpolator.
		AnimationSet as = new AnimationSet(true);
		// 中心点为:x轴为自身宽度的1/2,y轴为自身高度的1/2
		ScaleAnimation sa = new ScaleAnimation(1, 2.1f, 1, 2.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1800);// 时间
		sa.setRepeatCount(Animation.INFINITE);// 无限重复
		// 透明度变化
		AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);
		as.setDuration(1800);// 设置动画时间
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	/**
	 * 展示波动动画
	 */
	private void showWaveAnimation() {
		// Recording starts before any visuals, and startRecorder ignores repeats while one is
		// active.
		startRecorder();
		mRecorderLayout.setVisibility(View.VISIBLE);
		mWave1View.startAnimation(mWaveSet1);
		// 后两层波纹依次延迟启动
		handler.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
		handler.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);
	}

	/**
	 * 取消波动动画
	 */
	private void cancalWaveAnimation() {
		// The hint text is reset because a slide-up during the take changed it.
		mVoiceCancleView.setText(R.string.fill_voice_cancle);
		mRecorderLayout.setVisibility(View.GONE);
		mWave1View.clearAnimation();
		mWave2View.clearAnimation();
		mWave3View.clearAnimation();
		// Stops recording after the visuals, so each path that hides the overlay also ends the
		// recording.
		stopRecorder();
	}

	/**
	 * 开始录制
	 */
	private void startRecorder() {
		if (!mIsRecorder) {
			mLogHelper.loge(THIS_FILE, "startRecorder()");
			// Every take writes under the same name, so a new take replaces the previous
			// recording.
			mRecordUtil = new SpeakRecordUtil(this, "temp");
			mRecordUtil.startRecorder();
			mIsRecorder = true;
			// 30 seconds in one-second ticks; the ticks write the elapsed time to the car info and
			// the finish ends the take.
			mCount = new MyCount(30000, 1000);
			mCount.start();
		}
	}

	/**
	 * 停止录制
	 */
	private void stopRecorder() {
		mIsRecorder = false;
		// stopRecorder uses mRecordUtil, which exists only after startRecorder has run at least
		// once.
		mRecordUtil.stopRecorder();
		// Length comes from the timer's last tick, in whole seconds.
		long timeLength = mCarInfoDomain.getRecorderTime();
		// A clip is kept only if it is longer than 3 seconds and the finger was not slid up: 4
		// seconds keeps it, 3 seconds shows the too-short message.
		if (mIsTouchUp && timeLength > 3) {
			mRemarkLayout.setVisibility(View.VISIBLE);
			mRemarkView.setVisibility(View.GONE);
			mSpeakView.setVisibility(View.VISIBLE);
			mCarInfoDomain.setVoiceUrl(CommonUtils
					.getRecordPath(YYCFillInfoActivity.this) + "temp.amr");
			mRemarkImageView.setBackgroundResource(R.drawable.ic_fill_voicer);
			mVoiceTimeView
					.setText(mCarInfoDomain.getRecorderTime() + "s");
			setRecorderBg(timeLength);
		}
		// The too-short message appears for short takes even when the take was also cancelled by
		// sliding up.
		if (timeLength <= 3) {
			Toast.makeText(YYCFillInfoActivity.this, R.string.fill_recorder_short,
					Toast.LENGTH_SHORT).show();
		}
		// Reset so the next take is kept unless it too is slid away.
		mIsTouchUp = true;
		// Cancelled here because the timer would otherwise keep ticking and finish a take that has
		// already stopped.
		mCount.cancel();
		setDataStateBg();
	}

	/**
	 * 设置录音布局背景
	 * 
	 * @param timeLength
	 */
	private void setRecorderBg(long timeLength) {
		// Three background widths by length: up to 10 seconds, 11 to 20, and over 20; a 15-second
		// clip gets the middle one.
		if (timeLength <= 10) {
			mSpeakView.setBackgroundResource(R.drawable.ic_fill_voice10s);
		} else if (timeLength > 10 && timeLength <= 20) {
			mSpeakView.setBackgroundResource(R.drawable.ic_fill__voice20s);
		} else {
			mSpeakView.setBackgroundResource(R.drawable.ic_fill__voice30s);
		}
	}

	/**
	 * 播放器开启或停止
	 */
	private void playerOrStop() {
		if (!mIsPlayer) {
			// The player is made once and given this activity's handler, through which the
			// completion message clears mIsPlayer.
			if (mPlayerUtil == null) {
				mPlayerUtil = new MediaPlayerUtil(handler);
			}
			// Playback always reads the local recording file, even after the voice URL has been
			// replaced by an upload.
			mPlayerUtil.setPlayPath(CommonUtils
					.getRecordPath(YYCFillInfoActivity.this) + "temp.amr");
			mPlayerUtil.start();
			mIsPlayer = true;
		} else {
			mIsPlayer = false;
			mPlayerUtil.stop();
		}
	}

	/**
	 * 是否要删除提示
	 */
	private void deleteRecorderPromt() {
		// 如果为备注不出现提示框
		if (!TextUtils.isEmpty(mCarInfoDomain.getAddressRemark())) {
			// A text remark is removed at once without asking; only a voice note asks for
			// confirmation.
			mCarInfoDomain.setAddressRemark("");
			mRemarkLayout.setVisibility(View.GONE);
			setDataStateBg();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.fill_delete_sure));
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteRecorder();
						}
					});
			builder.setNegativeButton(getString(R.string.cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}

	}

	/**
	 * 删除录音
	 */
	private void deleteRecorder() {
		// Playback is stopped before the file is deleted.
		if (mIsPlayer) {
			playerOrStop();
		}
		String url = CommonUtils.getRecordPath(this) + "temp.amr";
		if (FileUtils.fileExists(url)) {
			FileUtils.deleteAssignFile(url);
		}
		mRemarkLayout.setVisibility(View.GONE);
		// Clearing the URL brings back the record and keyboard controls through setDataStateBg.
		mCarInfoDomain.setVoiceUrl("");
		setDataStateBg();
	}

	/**
	 * 备注信息跳转
	 */
	private void remarkIntent() {
		// The remark screen edits the shared car info, which onResume shows on return.
		Intent remarkIntent = new Intent(this, YYCRemarkInfoActivity.class);
		startActivity(remarkIntent);
	}

	/**
	 * 定义一个Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 546 and 819 come from showWaveAnimation and start the second and third rings on
			// schedule.
			if (msg.what == 546) {
				mWave2View.startAnimation(mWaveSet2);
			} else if (msg.what == 819) {
				mWave3View.startAnimation(mWaveSet3);
			} else if (msg.what == Constants.SPEAK_MESSAGE_CONSTANT.COMPLETE_CONSTANT) {
				mIsPlayer = false;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 判断是否有语音
	 */
	private void checkIsVoice() {
		if (CommonUtils.isNetworkConnection()) {
			// The order button stays unclickable until a failure path or handleAddIndentResult
			// makes it clickable again, which blocks double orders.
			mXiadanView.setClickable(false);
			String voiceUrl = mCarInfoDomain.getVoiceUrl();
			// Order type 1 sends the text remark; with a voice note the file is uploaded first and
			// the order goes out as type 2.
			if (TextUtils.isEmpty(voiceUrl)) {
				xiCheRequest(1);
			} else {
				uploadSound();
			}
		} else {
			Toast.makeText(this, R.string.network_not_user,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传语音
	 */
	private void uploadSound() {
		// The recording's own file, where playback reads it too: after an upload the voice URL
		// holds the server's address, and a rejected order is submitted again from this file.
		File myFile = new File(CommonUtils.getRecordPath(this) + "temp.amr");
		RequestParams params = new RequestParams();
		try {
			// If the file is missing, the error is printed and the request is still posted without
			// the file part.
			params.put("file", myFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Posted to the file URL through postUrl, not the relative API path used by the other
		// requests.
		YYCUserClient.postUrl(YYCUserClient.FILE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						hanldeUpSoundResult(resultString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						// Only the button is re-enabled; no message is shown to the user.
						mXiadanView.setClickable(true);
					}
				});
	}

	/**
	 * 处理语音上传结果
	 * 
	 * @param resultString
	 */
	private void hanldeUpSoundResult(String resultString) {
		// The server's message is read before the code check and shown when the upload is
		// rejected.
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if (status == 0) {
			// The uploaded file's address comes back under the key imageurl.
			String soundUrl = json.getString("imageurl");
			// The local path is replaced by the server URL before the order is sent; the order
			// carries that URL, and a new upload reads the recording's file.
			mCarInfoDomain.setVoiceUrl(soundUrl);
			xiCheRequest(2);
		} else {
			mXiadanView.setClickable(true);
			Toast.makeText(YYCFillInfoActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 洗车请求
	 */
	private void xiCheRequest(int type) {
		// Each order attempt gets its own progress dialog, closed by both callbacks.
		final DialogUtils mDialogUtils = new DialogUtils(this);
		mDialogUtils.showDialog("正在下单。。。");
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		// Interior cleaning sends wash type "2", the plain wash "1"; this is separate from
		// mWashType, which sets activeType.
		if (mCarInfoDomain.isNei()) {
			params.put("washType", "2");
		} else {
			params.put("washType", "1");
		}
		params.put("consumerId", PrefHelper.getUserId(this));
		params.put("phone", PrefHelper.getUserPhone(this));
		params.put("carNum", mCarInfoDomain.getCarNum());
		params.put("carModelId", mCarInfoDomain.getCarModelId());
		params.put("carModel", mCarInfoDomain.getCarBrank());
		params.put("carColor", mCarInfoDomain.getCarColor());
		params.put("neighborhoodId",
				mCarInfoDomain.getNeighborthId());
		// A booked wash sends the time built from the grid click; a limit wash sends a fixed time
		// string with activeType "1".
		if (mWashType == 0) {
			params.put("bespeakTime", mCarInfoDomain.getBespeakTime());
			params.put("activeType", "0");
		} else {
			params.put("bespeakTime", "1986-01-11 10:00:00");
			params.put("activeType", "1");
		}
		// Only one of remark and voice goes with the order, chosen by checkIsVoice or
		// hanldeUpSoundResult.
		if (type == 1) {
			params.put("remark", mCarInfoDomain.getAddressRemark());
		} else {
			params.put("soundUrl", mCarInfoDomain.getVoiceUrl());
		}
		
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		YYCUserClient.post("indent/consumerAdd", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						handleAddIndentResult(resultString);
						mDialogUtils.hideDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						mDialogUtils.hideDialog();
						Toast.makeText(YYCFillInfoActivity.this,
								R.string.xiadan_fail, Toast.LENGTH_SHORT)
								.show();
						mXiadanView.setClickable(true);
					}
				});
	}

	/**
	 * 处理下单结果
	 * 
	 * @param resultString
	 */
	private void handleAddIndentResult(String resultString) {
		// The message is read before the code check so a rejection can show the server's text.
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if (status == 0) {
			Toast.makeText(YYCFillInfoActivity.this, R.string.xiadan_success,
					Toast.LENGTH_SHORT).show();
			// Only the first returned order goes to the detail screen, so the list must not be
			// empty.
			List<IndentDomain> mIndentDomains = JSON.parseArray(
					json.getString("indentList"),
					IndentDomain.class);
			Intent indentDetail = new Intent(YYCFillInfoActivity.this,
					YYCIndentDetailActivity.class);
			indentDetail.putExtra("indent", mIndentDomains.get(0));
			// The detail screen gets 0 for a booked wash and 1 for any other type.
			if (mWashType == 0) {
				indentDetail.putExtra("indent_type", 0);
			} else {
				indentDetail.putExtra("indent_type", 1);
			}
			// The shared car info is cleared before leaving so the next order starts from an empty
			// form.
			mCarInfoDomain.resetData();
			startActivity(indentDetail);
			finish();
		} else {
			Toast.makeText(YYCFillInfoActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}
		// Re-enabled on both outcomes; after success the activity is already finishing.
		mXiadanView.setClickable(true);
	}

	/**
	 * 价格说明、限行说明跳转
	 * 
	 * @param url
	 * @param name
	 */
	private void webviewIntent(String url, String name) {
		// Both web pages need a connection, so the check is made before the screen opens.
		if (CommonUtils.isNetworkConnection()) {
			Intent webIntent = new Intent(YYCUserApplication.getInstance(),
					YYCOwnGuideActivity.class);
			// The first argument goes under "web_name" and the second under "web_url", the keys
			// the guide screen reads.
			webIntent.putExtra("web_name", url);
			webIntent.putExtra("web_url", name);
			startActivity(webIntent);
		} else {
			Toast.makeText(YYCUserApplication.getInstance(),
					R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 清内
	 */
	private void cleanNei() {
		// Same pricing as setIndentPrice, but each tap flips the interior flag first and sets the
		// icon and text to the new value.
		if (mApplication.getmConsumerDomain() != null) {
			int indentNum = mApplication.getmConsumerDomain().getIndentNum();
			// For a consumer with no orders the flag and icon still flip, but the price stays 1
			// and the type text does not change.
			if (indentNum == 0) {
				mPriceView.setText(String.format(
						getString(R.string.fill_indent_price), 1));
				mTypeView.setText(R.string.fill_indent_type1);
				if (mCarInfoDomain.isNei()) {
					mCarInfoDomain.setNei(false);
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_close);
				} else {
					mCarInfoDomain.setNei(true);
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_open);
				}
			} else if (mWashType == 1) {
				mPriceView.setText(String.format(
						getString(R.string.fill_indent_price), 9));
				if (mCarInfoDomain.isNei()) {
					mCarInfoDomain.setNei(false);
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_close);
					mTypeView.setText(R.string.fill_indent_type2);
				} else {
					mCarInfoDomain.setNei(true);
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_open);
					mTypeView.setText(R.string.fill_indent_type3);
				}
			} else {
				if (mCarInfoDomain.isNei()) {
					mCarInfoDomain.setNei(false);
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_close);
					mPriceView.setText(String.format(
							getString(R.string.fill_indent_price), 15));
					mTypeView.setText(R.string.fill_indent_type2);
				} else {
					mCarInfoDomain.setNei(true);
					mNeiView.setBackgroundResource(R.drawable.ic_fill_clean_open);
					mPriceView.setText(String.format(
							getString(R.string.fill_indent_price), 19));
					mTypeView.setText(R.string.fill_indent_type3);
				}
			}
		}
	}

	/**
	 * 发送登录请求
	 */
	private void sendLoginRequest() {

		mLogHelper.loge(THIS_FILE, "sendLoginRequest 判断是否为首单");
		// Login uses the phone, verify code and client id saved at an earlier login; if any of
		// them is empty, no request is sent.
		String phone = PrefHelper.getUserPhone(this);
		String verifyCode = PrefHelper.getUserCode(this);
		String clientId = PrefHelper.getUserClientId(this);
		final long startTime = System.currentTimeMillis();
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode)
				&& !TextUtils.isEmpty(clientId)) {
			AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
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
							// 返回内容含会话信息,不写入日志
							mLogHelper.loge(THIS_FILE, "login statusCode"
									+ statusCode);
							// Only the status code is logged, not the body.
							hanldeLoginResultString(resultString, startTime);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mLogHelper.loge(THIS_FILE, "获取数据出错");
						}
					});
		}
	}

	/**
	 * 登录的结果
	 * 
	 * @param resultString
	 */
	public void hanldeLoginResultString(String resultString, long startTime) {
		// Same response shape as the other handlers: an integer code, then the consumer object and
		// the session string.
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		if (status == 0) {
			ConsumerDomain mConsumerDomain = JSONObject.parseObject(
					json.getString("consumer"),
					ConsumerDomain.class);
			// The new consumer replaces the one held by the application, so the order count used
			// by pricing is up to date.
			mApplication.setmConsumerDomain(mConsumerDomain);
			String userSession = json.getString("session");
			PrefHelper.setUserSession(this, userSession);
			// The price is redrawn because the order count that picks the price may have changed.
			setIndentPrice();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the form and the popup; popup ids arrive only after initPopView has
		// registered them.
		switch (v.getId()) {
		// 弹窗点击事件
		case R.id.time_pop_parent:
			hideTimePop();
			break;
		case R.id.time_pop_cancle:
			hideTimePop();
			break;
		case R.id.time_pop_today_layout:
			handleItemClick(0);
			break;
		case R.id.time_pop_tomorrow_layout:
			handleItemClick(1);
			break;
		case R.id.time_pop_tomorrow2_layout:
			handleItemClick(2);
			break;
		case R.id.fill_car_info:
			carIntent();
			break;
		case R.id.fill_location_info:
			addressIntent();
			break;
		case R.id.fill_time_info:
			showTimePop();
			break;
		case R.id.fill_xinei_view:
			cleanNei();
			break;
		case R.id.fill_price_question:
			webviewIntent("http://shop.carwash.example/wx/apphtml/fwjs.html?v=0520",
					mApplication.getString(R.string.discover_fwjs));
			break;
		case R.id.fill_voice_speak_view:
			playerOrStop();
			break;
		case R.id.fill_voice_delete:
			deleteRecorderPromt();
			break;
		case R.id.fill_xiadan_view:
			// Submits the order; the button is clickable only when setDataStateBg found the form
			// complete with a remark or voice note.
			checkIsVoice();
			break;
		case R.id.fill_keyboard_view:
			remarkIntent();
			break;
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_explain:
			webviewIntent("http://carwash.example/apphtml/xianxing.html",
					mApplication.getString(R.string.main_xianxin_shuoming));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取录音时间
	 * 
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Made by startRecorder with 30000 ms and 1000 ms ticks.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mLogHelper.loge(THIS_FILE, "onFinish()");
			// Reaching the full 30 seconds ends the take as if the finger had been lifted, keeping
			// it unless it was slid away.
			cancalWaveAnimation();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed seconds are 30 minus the whole seconds left: with 26400 ms left, 26 seconds
			// remain and the recording time becomes 4.
			long countTime = millisUntilFinished / 1000;
			mCarInfoDomain.setRecorderTime(30 - countTime);
			mLogHelper.loge(THIS_FILE, "countTime" + countTime);
		}
	}
}

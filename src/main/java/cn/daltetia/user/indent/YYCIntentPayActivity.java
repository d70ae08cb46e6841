/*
 * Shows the payment screen for the order passed in the "pay_intent" extra. The user applies at
 * most one discount (a coupon, the consumer's score balance or a card) and then picks a payment
 * channel. The discount choice lives in shared state: mPayPrice, mHBPrice and the flags mIsSelect,
 * mIsCoupon and mIsXCKSelect, which each selector rewrites and payOnLine reads to build the
 * "indent/onlinePay" request. A coupon is handed between screens through the application object:
 * handleResultString or the coupon picker stores it, onResume applies it, and back() clears it.
 * Server replies branch by pay type into a card confirmation, the ZhiFuBaoPayUtils flow or a
 * WeChat PayReq.
 */
package cn.daltetia.user.indent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.domain.CouponDomain;
import cn.daltetia.user.domain.IndentDomain;
import cn.daltetia.user.own.YYCOwnCardActivity;
import cn.daltetia.user.own.YYCOwnCouponActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;
import cn.daltetia.user.utils.ZhiFuBaoPayUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garlero.xchell.user.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 选择支付界面
 */
public class YYCIntentPayActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Tag passed to mLogHelper.loge in every network callback of this screen.
	 */
	private static final String THIS_FILE = "YYCIntentPayActivity";
	/**
	 * 根View
	 */
	private View mParentView;
	/**
	 * 标题栏View
	 */
	private View mActionBarView;
	/**
	 * 用户使用积分
	 */
	private String mScore = "0";
	/**
	 * 优惠卷数量
	 */
	private String mCouponNum = "0";
	/**
	 * 洗车卡数量
	 */
	private int mCardNum;
	/**
	 * 实际支付价格
	 */
	private String mPayPrice;
	/**
	 * 使用红包价格
	 */
	private String mHBPrice;
	/**
	 * 应付金额View
	 */
	private TextView mYFTextView;
	/**
	 * 优惠卷View
	 */
	private TextView mYHJTextView;
	/**
	 * 红包View
	 */
	private TextView mHBYETextView;
	/**
	 * 提示语View
	 */
	private TextView mPromptTextView;
	/**
	 * 实际所需支付金额View
	 */
	private TextView mSJZFView;
	/**
	 * 支付信息View
	 */
	private TextView mSJZFPTextView;
	/**
	 * 标题栏View
	 */
	private TextView mTextView;
	/**
	 * 洗车类型View
	 */
	private TextView mWashTypeView;
	/**
	 * 洗车卡（2）View
	 */
	private TextView mXCKTextView2;
	/**
	 * 洗车卡（1）View
	 */
	private TextView mXCKTextView1;
	/**
	 * 返回键的动作View
	 */
	private LinearLayout mBackLayout;
	/**
	 * 支付方式布局View
	 */
	private LinearLayout mIndentPayLayout;
	/**
	 * 支付方式PopupWindow
	 */
	private PopupWindow mPopupWindow;
	
	/**
	 * Row that opens the coupon picker; initData makes it unclickable for orders with a non-zero
	 * active type or a price of exactly 1.
	 */
	private RelativeLayout mYHJLayout;
	
	/**
	 * Pay button; payOnLine disables it while a request is pending, and both response callbacks
	 * enable it again.
	 */
	private RelativeLayout mZFLayout;
	
	/**
	 * Whole card row; a click on it goes to buyCard, while the separate mXCKView toggle goes to
	 * xckSelect.
	 */
	private RelativeLayout mXCKLayout;
	/**
	 * 优惠卷View
	 */
	private ImageView mYHJView;
	/**
	 * 红包View
	 */
	private ImageView mHBSView;
	/**
	 * 是否使用红卷View
	 */
	private boolean mIsSelect;
	/**
	 * 是否选择优惠卷View
	 */
	private boolean mIsCoupon;
	/**
	 * 洗车View
	 */
	private ImageView mXCKView;
	/**
	 * 日志工具类
	 */
	private LogHelper mLogHelper;
	/**
	 * 是否选择洗车卡View
	 */
	private boolean mIsXCKSelect;
	/**
	 * 优惠卷对象
	 */
	private CouponDomain mCouponDomain;
	/**
	 * Application对象
	 */
	private YYCUserApplication mApplication;
	/**
	 * 用户信息
	 */
	private ConsumerDomain mConsumerDomain;
	/**
	 * 订单对象
	 */
	private IndentDomain mIndentDomain;
	/**
	 * 广播接收器
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "data.broadcast.action.zhifu" broadcast closes this screen through back(), so
			// the stored coupon is cleared the same way as on a manual exit.
			back();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParentView = getLayoutInflater().inflate(R.layout.indent_pay, null);
		setContentView(mParentView);
		IntentFilter filter = new IntentFilter("data.broadcast.action.zhifu");
		// Registered for the whole life of the activity and paired with unregisterReceiver in
		// onDestroy.
		registerReceiver(broadcastReceiver, filter);
		mApplication = YYCUserApplication.getInstance();
		mLogHelper = LogHelper.getInstance();
		// Every pricing path dereferences mIndentDomain without a null check, so the launching
		// intent must carry this extra.
		mIndentDomain = (IndentDomain) this.getIntent().getSerializableExtra("pay_intent");
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Both analytics agents get matching pause and resume calls from this activity's
		// lifecycle.
		TCAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
		// Runs after onCreate and again when returning from the coupon picker, so a coupon stored
		// in the application object meanwhile is applied here.
		mCouponDomain = mApplication.getmCouponDomain();
		// An applied coupon replaces any card or score selection: the card toggle is switched off
		// and the flags are reset so payOnLine sends only couponId.
		if (mCouponDomain != null) {
			mXCKView.setBackgroundResource(R.drawable.ic_fill_clean_close);
			mIsCoupon = true;
			mIsXCKSelect = false;
			mYHJTextView.setText(mCouponDomain.getName());
			// Example: order 30, coupon 10 gives 20, shown as "20"; a coupon of 35 gives -5, so
			// the price falls back to the "0.01" minimum below.
			double price = mIndentDomain.getPrice() - mCouponDomain.getPrice();
			mSJZFPTextView.setVisibility(View.VISIBLE);
			if (price <= 0) {
				// 优惠券金额不小于订单金额
				mPayPrice = "0.01";
				mSJZFPTextView.setText(R.string.indent_wash_zf_sj_yhj2);
			} else {
				// 优惠券金额小于订单金额
				mPayPrice = getPriceString(price);
				mSJZFPTextView.setText(R.string.indent_wash_zf_sj_yhj);
			}
			mHBSView.setBackgroundResource(R.drawable.ic_fill_clean_close);
			mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
			// If the score balance was in use, it is switched off and its original balance text
			// restored. The old mHBPrice stays, but payOnLine sends it only when mIsSelect is
			// true.
			if (mIsSelect) {
				// 使用了红包
				mIsSelect = false;
				mHBSView.setBackgroundResource(R.drawable.ic_fill_clean_close);
				mHBYETextView.setText(String.format(getString(R.string.indent_wash_hb), mScore));
			}
		}
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		// The platform action bar is hidden; the included layout mActionBarView acts as the title
		// bar instead.
		getActionBar().hide();
		mActionBarView = findViewById(R.id.indent_pay_actionbar);
		// The back button and title are looked up inside the title bar view, not the whole content
		// view.
		mBackLayout = (LinearLayout) mActionBarView.findViewById(R.id.actionbar_back);
		mTextView = (TextView) mActionBarView.findViewById(R.id.actionbar_textview);
		mYFTextView = (TextView) findViewById(R.id.indent_pay_yf_text);
		mYHJTextView = (TextView) findViewById(R.id.indent_pay_yfj_text);
		mHBYETextView = (TextView) findViewById(R.id.indent_pay_hb_text);
		mPromptTextView = (TextView) findViewById(R.id.indent_pay_text_prompt);
		mSJZFView = (TextView) findViewById(R.id.indent_pay_sj);
		mSJZFPTextView = (TextView) findViewById(R.id.indent_pay_text_sj);
		mZFLayout = (RelativeLayout) findViewById(R.id.indent_pay_zf_layout);
		mYHJLayout = (RelativeLayout) findViewById(R.id.indent_pay_yfj_info);
		mHBSView = (ImageView) findViewById(R.id.indent_pay_hb_select);
		mWashTypeView = (TextView) findViewById(R.id.indent_pay_wash_text);
		mXCKTextView2 = (TextView) findViewById(R.id.indent_pay_xck_text2);
		mXCKTextView1 = (TextView) findViewById(R.id.indent_pay_xck_text1);
		mXCKView = (ImageView) findViewById(R.id.indent_pay_xck_select);
		mXCKLayout = (RelativeLayout) findViewById(R.id.indent_pay_xck_info);
		mYHJView = (ImageView) findViewById(R.id.indent_pay_yfj_wordarrow);
		// 设置监听器
		mBackLayout.setOnClickListener(this);
		mYHJLayout.setOnClickListener(this);
		mZFLayout.setOnClickListener(this);
		mHBSView.setOnClickListener(this);
		// Both the toggle image and its row are registered; onClick sends them to different
		// methods by view id.
		mXCKView.setOnClickListener(this);
		mXCKLayout.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 设置标题栏信息
		mTextView.setText(R.string.indent_wash_zf_text2);
		// 获取应付金额
		mPayPrice = getPriceString(mIndentDomain.getPrice());
		// 设置应付金额
		mYFTextView.setText(String.format(getString(R.string.indent_wash_zf), mPayPrice));
		// 获取用户信息
		mConsumerDomain = mApplication.getmConsumerDomain();
		// Without consumer data, mScore and mCouponNum stay "0" and mCardNum stays 0, so the card
		// row later shows its empty state.
		if (mConsumerDomain != null) {
			// 获取用户积分
			mScore = getPriceString(mConsumerDomain.getScore());
			// 获取用户优惠券
			mCouponNum = mConsumerDomain.getCouponNum() + "";
			// 获取用户洗车卡
			mCardNum = mConsumerDomain.getCardNum();
		}
		// 设置实际支付金额
		mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
		// 获取订单类型
		int activeType = mIndentDomain.getActiveType();
		// Active type 0 keeps the normal prompt; any other value disables the coupon row and shows
		// the other prompt.
		if (activeType == 0) {
			// 非线下活动
			mPromptTextView.setText(R.string.indent_wash_prompt);
		} else {
			// 设置优惠券为不可用
			mYHJLayout.setClickable(false);
			mPromptTextView.setText(R.string.indent_wash_xianxin_prompt);
		}
		/**
		 * 未选择优惠券时从服务器获取
		 */
		if (mApplication.getmCouponDomain() == null && mIndentDomain.getPrice() != 1 && mIndentDomain.getActiveType() != 1 && mCardNum == 0) {
			// The request is asynchronous; if it returns a usable coupon, handleResultString later
			// overwrites the mPayPrice set below.
			getCouponFromService();
		}
		// A user with cards gets a card preselected and a price of "0.00". Example: price 1 with 2
		// cards fails this test and falls to the last branch, so the card is shown but not
		// selected.
		if (mCardNum != 0 && mIndentDomain.getPrice() != 1) {
			// 使用洗车卡
			mIsXCKSelect = true;
			setCardNumValue(2, mCardNum);
			mPayPrice = "0.00";
			mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
			mSJZFPTextView.setVisibility(View.VISIBLE);
			mSJZFPTextView.setText(R.string.indent_wash_zf_xck);
		} else if (mCardNum == 0) {
			// 没有洗车卡
			mXCKTextView1.setVisibility(View.GONE);
			mXCKTextView2.setText(R.string.indent_pay_xck_null);
			mXCKView.setVisibility(View.GONE);
		} else {
			// 有洗车卡，不使用
			setCardNumValue(1, mCardNum);
		}
		// A price of exactly 1 gets its own prompt and greys out the coupon and score controls, so
		// neither discount can be chosen for it.
		if (mIndentDomain.getPrice() == 1) {
			// 首单洗车界面设置
			mPromptTextView.setText(R.string.indent_wash_shoudan_prompt);
			// 禁止点击优惠卷界面
			mYHJLayout.setClickable(false);
			mYHJView.setVisibility(View.INVISIBLE);
			// 禁止点击红包
			mHBSView.setVisibility(View.INVISIBLE);
			// 设置禁用红包文字
			mHBYETextView.setText(R.string.indent_wash_shoudan_hb_prompt);
			mHBYETextView.setTextColor(getResources().getColor(R.color.yyc_b5));
			// 设置禁用优惠券文字
			mYHJTextView.setText(R.string.indent_wash_shoudan_yhj_prompt);
			mYHJTextView.setTextColor(getResources().getColor(R.color.yyc_b5));
		} else {
			// 设置红卷
			mHBYETextView.setText(String.format(getString(R.string.indent_wash_hb), mScore));
			// 设置优惠券
			mYHJTextView.setText(String.format(getString(R.string.indent_wash_yhj), mCouponNum));
		}
		// Wash type 1 picks one label; every other value shows the second.
		if (mIndentDomain.getWashType() == 1) {
			mWashTypeView.setText(R.string.fill_indent_type2);
		} else {
			mWashTypeView.setText(R.string.fill_indent_type3);
		} 
	}
	
	/**
	 * 设置洗车卡
	 * @param type 类型，1为不使用；2为使用
	 */
	private void setCardNumValue(int type, int cardNum) {
		// Both views are forced visible because this method is the shared way to show the card row
		// in either state.
		mXCKTextView1.setVisibility(View.VISIBLE);
		mXCKView.setVisibility(View.VISIBLE);
		if (type == 1) {
			mXCKView.setBackgroundResource(R.drawable.ic_fill_clean_close);
		} else {
			mXCKView.setBackgroundResource(R.drawable.ic_fill_clean_open);
		}
		// cardNum is the count to display, which xckSelect passes as one less than mCardNum while
		// a card is selected.
		String cardNumString = String.format(getString(R.string.indent_wash_xck), cardNum);
		SpannableStringBuilder style = new SpannableStringBuilder(cardNumString);
		// The colour span starts at the first place the count's digits occur in the formatted text
		// and covers their length. Example: cardNum 12 colours the first "12" found.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yyc_o1)),
				cardNumString.indexOf(cardNum + ""), cardNumString.indexOf(cardNum + "") + (cardNum + "").length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mXCKTextView2.setText(style);
	}
	
	/**
	 * 获取团购优惠券
	 */
	private void getCouponFromService() {
		// Request headers are added to the shared client before every post, as payOnLine also
		// does.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		// Posts without parameters; only the first coupon in the reply is ever used.
		YYCUserClient.post("consumer/couponObtainList", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset before JSON parsing.
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				handleResultString(resultString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				Toast.makeText(YYCIntentPayActivity.this, R.string.youhuijuan_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 处理获取优惠券返回结果
	 * 
	 * @param resultString
	 *            返回结果
	 */
	private void handleResultString(String resultString) {
		// Expects a JSON object with an integer "code"; any other shape ends in a cast or null
		// exception in this callback.
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		if (status == 0) {
			List<CouponDomain> mCouponDomains = JSON.parseArray(json.getString("couponList"), CouponDomain.class);
			if (mCouponDomains != null && mCouponDomains.size() > 0) {
				CouponDomain couponDomain = mCouponDomains.get(0);
				// A coupon whose status is 2 is ignored, and the price computed by initData stays.
				if (couponDomain != null && couponDomain.getStatus() != 2) {
					// 存储当前所使用的优惠券
					mApplication.setmCouponDomain(couponDomain);
					mCouponDomain = mApplication.getmCouponDomain();
					mIsCoupon = true;
					mYHJTextView.setText(couponDomain.getName());
					// Same arithmetic as onResume: order minus coupon, with "0.01" as the minimum
					// when the coupon covers the whole order.
					double price = mIndentDomain.getPrice() - couponDomain.getPrice();
					if (price <= 0) {
						// 优惠券金额不小于订单金额
						mPayPrice = "0.01";
						mSJZFPTextView.setText(R.string.indent_wash_zf_sj_yhj2);
					} else {
						// 优惠券金额小于订单金额
						mPayPrice = getPriceString(price);
						mSJZFPTextView.setText(R.string.indent_wash_zf_sj_yhj);
					}
					mHBSView.setBackgroundResource(R.drawable.ic_fill_clean_close);
					mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
					mSJZFPTextView.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through back() so the stored coupon is cleared; returning true stops the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回方法
	 */
	private void back() {
		// 清除存储的优惠券
		mApplication.setmCouponDomain(null);
		// Also reached from the broadcast receiver and after a successful card payment.
		finish();
	}
	
	/**
	 * 跳转到优惠券选择界面
	 */
	private void getCoupon() {
		Intent yhjIntent = new Intent(YYCIntentPayActivity.this, YYCOwnCouponActivity.class);
		// onResume reads the application's coupon when this screen comes back to the foreground,
		// so the result of the picker needs no request code here.
		yhjIntent.putExtra("coupon_type", 0);
		startActivity(yhjIntent);
	}
	
	/**
	 * 使用红卷的方法
	 */
	private void hbSelect() {
		// Acts as a toggle: the first tap spends the score balance and the next tap restores the
		// full price.
		if (!mIsSelect) {
			// Without consumer data there is no balance to spend, so the tap is ignored and
			// nothing changes.
			if (mConsumerDomain == null) {
				// 未获取到用户信息，红包余额显示为0，不能使用
				return;
			}
			mIsSelect = true;
			// Turning the score on clears the coupon and card flags, so payOnLine sends only
			// redpacket together with payPrice.
			mIsCoupon = false;
			mIsXCKSelect = false;
			mXCKView.setBackgroundResource(R.drawable.ic_fill_clean_close);
			mHBSView.setBackgroundResource(R.drawable.ic_fill_clean_open);
			mYHJTextView.setText(String.format(getString(R.string.indent_wash_yhj), mCouponNum));
			// Example: score 50, price 30 gives 20 left, pay "0.01" and mHBPrice "30". With score
			// 10 and price 30, pay is "20", mHBPrice "10" and the shown balance is 0.
			double score = mConsumerDomain.getScore() - mIndentDomain.getPrice();
			if (score >= 0) {
				// 红包余额不小于订单价格
				mSJZFPTextView.setVisibility(View.VISIBLE);
				mSJZFPTextView.setText(String.format(getString(R.string.indent_wash_hb_prompt2),
						getPriceString(mIndentDomain.getPrice())));
				mHBYETextView.setText(String.format(getString(R.string.indent_wash_hb), getPriceString(score)));
				mPayPrice = "0.01";
				mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
				mHBPrice = getPriceString(mIndentDomain.getPrice());
			} else {
				mSJZFPTextView.setVisibility(View.VISIBLE);
				mSJZFPTextView.setText(String.format(getString(R.string.indent_wash_hb_prompt1),
						getPriceString(mConsumerDomain.getScore())));
				mPayPrice = getPriceString(mIndentDomain.getPrice() - mConsumerDomain.getScore());
				mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
				mHBYETextView.setText(String.format(getString(R.string.indent_wash_hb), 0));
				mHBPrice = getPriceString(mConsumerDomain.getScore());
			}
		} else {
			// Switching off restores the full order price; it does not bring back a coupon or card
			// that was dropped when the score was chosen.
			mIsSelect = false;
			mSJZFPTextView.setVisibility(View.INVISIBLE);
			mHBSView.setBackgroundResource(R.drawable.ic_fill_clean_close);
			mHBYETextView.setText(String.format(getString(R.string.indent_wash_hb), mScore));
			mPayPrice = getPriceString(mIndentDomain.getPrice());
			mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
		}
	}
	
	/**
	 * 使用洗车卡
	 */
	private void xckSelect() {
		// Acts as a toggle. Choosing the card clears the score and coupon flags, and the price
		// becomes "0.00".
		if (!mIsXCKSelect) {
			mIsXCKSelect = true;
			mIsSelect = false;
			mIsCoupon = false;
			// At price 1, initData replaced these texts with disabled prompts, so they are left
			// alone then.
			if (mIndentDomain.getPrice() != 1) {
				mHBYETextView.setText(String.format(getString(R.string.indent_wash_hb), mScore));
				mHBSView.setBackgroundResource(R.drawable.ic_fill_clean_close);
				mYHJTextView.setText(String.format(getString(R.string.indent_wash_yhj), mCouponNum));
			}
			mPayPrice = "0.00";
			mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
			mSJZFPTextView.setVisibility(View.VISIBLE);
			mSJZFPTextView.setText(R.string.indent_wash_zf_xck);
			// Shows the count left after this use. Example: with 3 cards the row shows 2 while
			// selected and 3 again after deselecting.
			setCardNumValue(2, mCardNum - 1);
		} else {
			mIsXCKSelect = false;
			// Deselecting restores the full order price, not an earlier coupon or score price.
			mPayPrice = getPriceString(mIndentDomain.getPrice());
			mSJZFView.setText(String.format(getString(R.string.indent_wash_zf_sj), mPayPrice));
			mSJZFPTextView.setVisibility(View.INVISIBLE);
			setCardNumValue(1, mCardNum);
		}
	}
	
	/**
	 * 将价格转换为至多两位小数的字符串，"1.0"转换为"1"，"12.5"保持"12.5"
	 * 
	 * @param price
	 *            要转换的价格
	 * @return 新的价格
	 */
	private String getPriceString(double price) {
		// Always uses '.' as the decimal separator whatever the device locale, since the result is
		// also sent as payPrice. Rounds to at most two decimals: 30.0 gives "30", 19.999 gives
		// "20".
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
	}
	
	/**
	 * 初始化支付方式选择页面
	 */
	@SuppressLint("InflateParams")
	private void initIndentPayPager() {
		// A fresh popup and view are built on every call, and mIndentPayLayout is replaced with
		// the new layout.
		mPopupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.indent_pay_item_popup, null);
		mIndentPayLayout = (LinearLayout) view.findViewById(R.id.intdnt_pay_popup_layout);
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the focusable popup can be closed by touches outside it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.intdnt_pay_popup_parent);
		LinearLayout mWXLayout = (LinearLayout) view.findViewById(R.id.indent_pay_poup_weixin);
		LinearLayout mZFBLayout = (LinearLayout) view.findViewById(R.id.indent_pay_poup_zhifubao);
		TextView mCancleView = (TextView) view.findViewById(R.id.indent_pay_poup_cancel);
		/**
		 * 设置监听器
		 */
		mWXLayout.setOnClickListener(this);
		mZFBLayout.setOnClickListener(this);
		mCancleView.setOnClickListener(this);
		// Tapping the popup's outer area hides it, just like the cancel button.
		parent.setOnClickListener(this);
	}
	
	/**
	 * 显示PopupWindow方法
	 */
	private void showPayPager() {
		// With a card selected there is no channel to choose, so the payment goes straight to type
		// 6 without the popup.
		if (!mIsXCKSelect) {
			initIndentPayPager();
			// The slide-in animation runs on the inner layout, and hidePayPager clears it again.
			mIndentPayLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		} else {
			payOnLine(6);
		}
	}
	
	/**
	 * 隐藏PopupWindow
	 */
	private void hidePayPager() {
		// Needs initIndentPayPager to have run first; mPopupWindow and mIndentPayLayout are null
		// until then.
		mPopupWindow.dismiss();
		mIndentPayLayout.clearAnimation();
	}
	
	/**
	 * 在线支付
	 * 
	 * @param type
	 *            支付类型：2为支付宝，3为微信，6为洗车卡
	 */
	private void payOnLine(final int type) {
		// Blocks repeated taps on the pay button until one of the response callbacks enables it
		// again.
		mZFLayout.setClickable(false);
		if (!mIsXCKSelect) {
			// The popup was shown only when no card was selected, so it is hidden only in that
			// case.
			hidePayPager();
		}
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		params.put("indentId", mIndentDomain.getIndentId());
		params.put("washType", mIndentDomain.getWashType() + "");
		params.put("payType", type + "");
		// Sends whatever price the last coupon, score or card selection left in mPayPrice.
		params.put("payPrice", mPayPrice);
		// Score and coupon fields are added only for the discount whose flag is still set.
		if (mIsSelect) {
			params.put("redpacket", mHBPrice);
		}
		if (mIsCoupon && mCouponDomain != null) {
			// 使用了优惠券
			params.put("couponId", mCouponDomain.getId());
		}
		if (type == 3) {
			params.put("appId", "YOUR_WX_APP_ID");
		}
		// The progress dialog stays up until either callback hides it.
		final DialogUtils dialogUtils = new DialogUtils(this);
		dialogUtils.showDialog("正在支付。。。");
		YYCUserClient.post("indent/onlinePay", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				mZFLayout.setClickable(true);
				// Handled before the dialog is hidden; for a card payment this already finishes
				// the activity through back().
				handlePayServiceResult(resultString, type);
				dialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				mZFLayout.setClickable(true);
				Toast.makeText(YYCIntentPayActivity.this, R.string.dingdanshengcheng_fail, Toast.LENGTH_SHORT).show();
				dialogUtils.hideDialog();
			}
		});
	}
	
	/**
	 * 处理获取在线支付方式返回结果
	 * 
	 * @param resultString
	 *            返回结果
	 * @param type
	 *            支付类型：2为支付宝，3为微信，6为洗车卡
	 */
	private void handlePayServiceResult(String resultString, int type) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		// Expects an integer "code" and reads "message"; a non-zero code only shows that message.
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if (status == 0) {
			if (type == 2) {
				// 支付宝
				handleZFBResult(json);
			} else if (type == 3) {
				// 微信
				handleWXResult(json);
			} else if (type == 6) {
				// A card payment is settled by the server call itself, so the order id is
				// broadcast and the screen closes.
				Intent intent = new Intent("data.broadcast.action.updatedate");
				intent.putExtra("indent_id", mIndentDomain.getIndentId());
				sendBroadcast(intent);
				Toast.makeText(YYCIntentPayActivity.this, message, Toast.LENGTH_SHORT).show();
				back();
			}
		} else {
			Toast.makeText(YYCIntentPayActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 处理支付宝返回结果
	 * 
	 * @param json
	 *            返回结果
	 */
	private void handleZFBResult(JSONObject json) {
		// "payParam" is a JSON string nested inside the reply, so it is parsed a second time.
		JSONObject payParam = (JSONObject) JSON.parse(json.getString("payParam"));
		String sign = payParam.getString("sign");
		String signType = payParam.getString("signType");
		String orderInfo = payParam.getString("payUrl");
		// The server's "payUrl" value is passed on as the order info, together with its signature
		// and signature type.
		ZhiFuBaoPayUtils payUtils = new ZhiFuBaoPayUtils(YYCIntentPayActivity.this, orderInfo, sign, signType);
		payUtils.pay();
	}
	
	/**
	 * 处理微信支付返回结果
	 * 
	 * @param json
	 *            返回结果
	 */
	private void handleWXResult(JSONObject json) {
		PayReq req = new PayReq();
		// Created without an app id; registerApp below uses the appid the server returned, before
		// sendReq is called.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		JSONObject payParam = (JSONObject) JSON.parse(json.getString("payParam"));
		String noncestr = payParam.getString("noncestr");
		String timestamp = payParam.getString("timestamp");
		String prepayid = payParam.getString("prepayid");
		String packageString = payParam.getString("package");
		String sign = payParam.getString("sign");
		String appid = payParam.getString("appid");
		String partnerid = payParam.getString("partnerid");
		// All PayReq fields come unchanged from the server's payParam, so this client signs
		// nothing.
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = packageString;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		msgApi.registerApp(appid);
		msgApi.sendReq(req);
	}
	
	/**
	 * 购买洗车卡
	 */
	private void buyCard() {
		// Opens the card screen only for users with no cards; otherwise the tap is only logged.
		if (mCardNum == 0) {
			Intent cardIntent = new Intent(YYCIntentPayActivity.this, YYCOwnCardActivity.class);
			cardIntent.putExtra("card_type", 1);
			startActivity(cardIntent);
		} else {
			mLogHelper.loge(THIS_FILE, "已有洗车卡");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The popup's views are handled here too, because initIndentPayPager registers this
		// activity as their listener.
		switch (v.getId()) {
		case R.id.indent_pay_xck_info:
			// 购买洗车卡
			buyCard();
			break;
		case R.id.indent_pay_xck_select:
			// 使用洗车卡
			xckSelect();
			break;
		case R.id.indent_pay_yfj_info:
			// 选择优惠券
			getCoupon();
			break;
		case R.id.indent_pay_hb_select:
			// 使用红包
			hbSelect();
			break;
		case R.id.indent_pay_zf_layout:
			showPayPager();
			break;
		case R.id.intdnt_pay_popup_parent:
			hidePayPager();
			break;
		case R.id.indent_pay_poup_weixin:
			payOnLine(3);
			break;
		case R.id.indent_pay_poup_zhifubao:
			payOnLine(2);
			break;
		case R.id.indent_pay_poup_cancel:
			hidePayPager();
			break;
		case R.id.actionbar_back:
			back();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}
}

/*
 * Hosts a two-page pager (activate page and buy page), shows the user's card count, and runs the
 * online payment for a card picked on the buy page. The buy fragment calls showPayPager with its
 * selected WashCardDomain, which is kept in mCardDomain. A popup then offers two pay buttons whose
 * clicks call payOnLine with type 1 or 2; that posts an order request and hands the server's
 * payParam to the WeChat SDK or to ZhiFuBaoPayUtils. A broadcast with action
 * "data.broadcast.action.zhifu" finishes the activity. tabChange keeps the tab colours and the
 * pager position in step, whether a header is tapped or a page is swiped.
 */
package cn.daltetia.user.own;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.WashCardDomain;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;
import cn.daltetia.user.utils.ZhiFuBaoPayUtils;
import cn.daltetia.user.widget.CustomViewPager;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class YYCOwnCardActivity extends FragmentActivity implements View.OnClickListener {
	private static final String THIS_FILE = "YYCOwnCardActivity";
	private LinearLayout mOwnLayout;
	private LinearLayout mExplainLayout;
	private TextView mNumView;
	private RelativeLayout mActivateLayout;
	private RelativeLayout mBuyLayout;
	private TextView mActivateView;
	private TextView mBuyView;
	private CustomViewPager mViewPager;
	private View mActivateLineView;
	private View mBuyLineView;
	private List<Fragment> mTabPagerList;
	/**
	 * 1 (also the default when the extra is absent) opens on the buy page; any other value opens
	 * on the activate page.
	 */
	private int mCardType;
	private LogHelper mLogHelper;
	private YYCUserApplication mApplication;
	private LinearLayout mBackLayout;
	private TextView mRecordView;
	
	/**------------------调用支付二级页面Poup-----------------**/
	private PopupWindow mPopupWindow;
	/**
	 * Root of the inflated layout, kept as the anchor view that the payment popup is shown
	 * against.
	 */
	private View mParentView;
	private LinearLayout mIndentPayLayout;
	/**
	 * Card chosen on the buy page, set by showPayPager and read by payOnLine for its id and price;
	 * null until showPayPager is first called.
	 */
	private WashCardDomain mCardDomain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand rather than by resource id so the root can be kept in mParentView for
		// the popup.
		mParentView = getLayoutInflater().inflate(R.layout.own_card_manager, null);
		setContentView(mParentView);
		mLogHelper = LogHelper.getInstance();
		mApplication = YYCUserApplication.getInstance();
		IntentFilter filter = new IntentFilter("data.broadcast.action.zhifu");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(broadcastReceiver, filter);
		mCardType = getIntent().getIntExtra("card_type", 1);
		// initView must run before initData, because initData calls tabChange, which recolours
		// views found in initView and drives mViewPager.
		initView();
		initData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		
		getActionBar().hide();
		
		mOwnLayout = (LinearLayout)this.findViewById(R.id.own_card_layout);
		mExplainLayout = (LinearLayout)this.findViewById(R.id.own_card_explain);
		mNumView = (TextView)this.findViewById(R.id.own_card_num);
		mActivateView = (TextView)this.findViewById(R.id.own_card_activate_text);
		mBuyView = (TextView)this.findViewById(R.id.own_card_buy_text);
		mActivateLineView = this.findViewById(R.id.own_card_activate_line);
		mBuyLineView = this.findViewById(R.id.own_card_buy_line);
		mActivateLayout = (RelativeLayout)this.findViewById(R.id.own_card_activate);
		mBuyLayout = (RelativeLayout)this.findViewById(R.id.own_card_buy);
		mViewPager = (CustomViewPager)this.findViewById(R.id.own_card_pager);
		mBackLayout = (LinearLayout)this.findViewById(R.id.own_card_back);
		mRecordView = (TextView)this.findViewById(R.id.own_card_record);
		
		mExplainLayout.setOnClickListener(this);
		mActivateLayout.setOnClickListener(this);
		mBuyLayout.setOnClickListener(this);	
		mOwnLayout.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mRecordView.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Runs before the adapter is set, so in effect it only colours the tabs for page 0; the
		// page actually shown is chosen further down.
		tabChange(0);
		String userSession = PrefHelper.getUserSession(YYCOwnCardActivity.this);
		// The count is shown only when a session exists and the application already holds the
		// consumer data; every other case shows "0".
		if(!TextUtils.isEmpty(userSession)){
			if(mApplication.getmConsumerDomain() != null){
				mNumView.setText(mApplication.getmConsumerDomain().getCardNum()+"");
			}else{
				mNumView.setText("0");
			}
		}else{
			mNumView.setText("0");
		}
		mTabPagerList = new ArrayList<Fragment>();
		mTabPagerList.add(new YYCOwnCardActivateFragment());
		mTabPagerList.add(new YYCOwnCardBuyFragment());
		// The adapter serves fragments from mTabPagerList, so the list must be filled before this
		// line.
		mViewPager.setAdapter(new MyPagerAdapter(this.getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The listener is set just above, so moving to item 1 raises onPageSelected and
		// tabChange(1) turns the buy tab blue. For item 0 the page does not change, and the
		// colours from the earlier tabChange(0) stay.
		if(mCardType == 1){
			mViewPager.setCurrentItem(1);
		}else{
			mViewPager.setCurrentItem(0);
		}
		// With only two pages, this keeps both fragments alive, so neither is rebuilt (and the buy
		// list is not fetched again) when switching tabs.
		mViewPager.setOffscreenPageLimit(2);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the matching call in
		// onPause.
		MobclickAgent.onResume(YYCOwnCardActivity.this);
	    TCAgent.onResume(YYCOwnCardActivity.this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(YYCOwnCardActivity.this);
	    TCAgent.onPause(YYCOwnCardActivity.this);
	}
	
	/**
	 * 跳转到会员卡详情
	 */
	private void ownCardIntent(){
		String userSession = PrefHelper.getUserSession(YYCUserApplication.getInstance());
		// Without a session, the login screen opens with login_type 5; recordIntent uses the same
		// pattern with 4.
		if(TextUtils.isEmpty(userSession)){
			Intent intent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
			intent.putExtra("login_type", 5);
			startActivity(intent);
		}else{
			Intent intent = new Intent(YYCUserApplication.getInstance(), YYCOwnCardMyActivity.class);
			startActivity(intent);
		}
	}


	/**
	 * Only page selection matters; the scroll callbacks are left empty on purpose.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    	@Override
    	public void onPageScrollStateChanged(int state) {

    	}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
    	public void onPageSelected(int position) {
    		// Keeps the header colours matching a page reached by swiping.
    		tabChange(position);
    	}
   }
	
	/**
	 * The count is fixed at 2 to match the two fragments added in initData; getItem returns those
	 * same instances rather than new ones.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return mTabPagerList.get(position);
		}	
	}
	
	/**
	 * 切换各个fragment
	 * @param position
	 */
	private void tabChange(int position){
		// Position 0 is the activate page; any other value selects the buy page. Selecting the
		// page already shown raises no new page-selected event, so the call from onPageSelected
		// does not loop back here.
		if(position == 0){			
			setTabBg(R.color.yyc_blue,R.color.yyc_blue,R.color.yyc_b7,R.color.yyc_b3);
			mViewPager.setCurrentItem(0);
		}else{
			setTabBg(R.color.yyc_b7,R.color.yyc_b3,R.color.yyc_blue,R.color.yyc_blue);
			mViewPager.setCurrentItem(1);
		}
	}
	
	/**
	 * All four arguments are colour resource ids, resolved through getResources().getColor.
	 */
	private void setTabBg(int activateTextColorId,int activateLineColorId,int buyTextColorId,int buyLineColorId){
		mActivateView.setTextColor(getResources().getColor(activateTextColorId));
		mActivateLineView.setBackgroundColor(getResources().getColor(activateLineColorId));
		mBuyView.setTextColor(getResources().getColor(buyTextColorId));
		mBuyLineView.setBackgroundColor(getResources().getColor(buyLineColorId));
	}
	
	/**
	 * 跳转到Webview
	 * @param url
	 * @param name
	 */
	private void webviewIntent(String url,String name){
		// Launching the guide page depends only on the network check. Note the url argument is
		// stored under "web_name" and the name argument under "web_url".
		if(CommonUtils.isNetworkConnection()){
			Intent intent = new Intent(YYCUserApplication.getInstance(),YYCOwnGuideActivity.class);
			intent.putExtra("web_name", url);
			intent.putExtra("web_url", name);
			startActivity(intent);
		}else{
			Toast.makeText(YYCUserApplication.getInstance(), R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void recordIntent(){
		String userSession = PrefHelper.getUserSession(YYCUserApplication.getInstance());
		if(TextUtils.isEmpty(userSession)){
			Intent intent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
			intent.putExtra("login_type", 4);
			startActivity(intent);
		}else{
			Intent intent = new Intent(YYCUserApplication.getInstance(), YYCOwnCardRecorderActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 初始化支付方式选择Poup
	 */
	private void initIndentPayPager(){
		// Called on every showPayPager, so each showing builds a fresh popup and layout and
		// re-binds the click listeners to this activity.
		mPopupWindow = new PopupWindow(YYCOwnCardActivity.this);
		View view = getLayoutInflater().inflate(R.layout.indent_pay_item_popup, null);
		mIndentPayLayout = (LinearLayout)view.findViewById(R.id.intdnt_pay_popup_layout);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		// Giving the window a background, together with focusable and outside-touchable, lets a
		// touch outside the popup or the back key dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());  
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(view);  
		RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.intdnt_pay_popup_parent);
		LinearLayout mWXLayout = (LinearLayout)view.findViewById(R.id.indent_pay_poup_weixin);
		LinearLayout mZFBLayout = (LinearLayout)view.findViewById(R.id.indent_pay_poup_zhifubao);
		TextView mCancleView = (TextView)view.findViewById(R.id.indent_pay_poup_cancel);
		mWXLayout.setOnClickListener(this);
		mZFBLayout.setOnClickListener(this);
		mCancleView.setOnClickListener(this);
		// A tap on the popup's outer parent area closes it, the same as the cancel button.
		parent.setOnClickListener(this);
	}
	
	public void showPayPager(WashCardDomain cardDomain){
		mCardDomain = cardDomain;
		initIndentPayPager();
		// The slide-in animation plays on the inner layout; hidePayPager clears it.
		mIndentPayLayout.startAnimation(AnimationUtils.loadAnimation(YYCOwnCardActivity.this, R.anim.activity_translate_in));
		mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Requires an earlier showPayPager, since the window and layout are created there.
	 */
	public void hidePayPager(){
		mPopupWindow.dismiss();
		mIndentPayLayout.clearAnimation();
	}
	
	private void payOnLine(final int type){
		// The popup is closed before the request; mCardDomain must already be set by showPayPager.
		hidePayPager();
		// Headers are added to the shared client before every post.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		params.put("consumerId", PrefHelper.getUserId(YYCOwnCardActivity.this));
		params.put("cardProjectId", mCardDomain.getId());
		// payType is "1" or "2" as a string. payPrice is the card price concatenated to a string,
		// so a price of 98.0 is sent as "98.0".
		params.put("payType", type+"");
		params.put("payPrice", mCardDomain.getPrice()+"");
		params.put("appId", "YOUR_WECHAT_APP_ID");
		// The progress dialog covers the request and is hidden in both callbacks.
		final DialogUtils dialogUtils = new DialogUtils(this);
		dialogUtils.showDialog("正在支付。。。");
		YYCUserClient.post("washCard/onlinePay", params, new AsyncHttpResponseHandler(){			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String resultString = new String(responseBody);
				handlePayServiceResult(resultString,type);
				dialogUtils.hideDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				Toast.makeText(YYCOwnCardActivity.this, R.string.dingdanshengcheng_fail, Toast.LENGTH_SHORT).show();
				dialogUtils.hideDialog();
			}	
		});
	}
	
	/**
	 * 处理支付下单的返回结果
	 * @param resultString
	 */
	private void handlePayServiceResult(String resultString,int type){
		// Expected reply: an integer "code" (0 means success), a "message", and "payParam". A
		// non-zero code shows the message; a type other than 1 or 2 does nothing.
		JSONObject object = (JSONObject)JSON.parse(resultString);
		int status = (Integer) object.get("code");
		String message = object.getString("message");
		if(status == 0){
			if(type == 2){//支付宝支付
				handleZFBResult(object);
			}else if(type == 1){//微信支付
				handleWXResult(object);
			}
		}else{
			Toast.makeText(YYCOwnCardActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 处理微信支付的返回结果
	 * @param object
	 */
	private void handleWXResult(JSONObject object){
		// Fills a PayReq from the server's payParam fields and registers the returned appid before
		// sending the request.
		PayReq req = new PayReq();
	    IWXAPI msgApi = WXAPIFactory.createWXAPI(YYCOwnCardActivity.this, null);
	    // payParam arrives as a string holding JSON, hence the second parse.
	    JSONObject payParam = (JSONObject)JSON.parse(object.getString("payParam"));
	    String noncestr = payParam.getString("noncestr");
		String timestamp = payParam.getString("timestamp");
		String prepayid = payParam.getString("prepayid");
		String packageString = payParam.getString("package");
		String sign = payParam.getString("sign");
		String appid = payParam.getString("appid");
		String partnerid = payParam.getString("partnerid");
		req.appId = appid;
		req.partnerId = partnerid;
        req.prepayId=prepayid;
        req.packageValue = packageString;
        req.nonceStr= noncestr;
        req.timeStamp = timestamp;
        req.sign=sign;
        msgApi.registerApp(appid);
        msgApi.sendReq(req);
	}
	
	/**
	 * 处理支付宝支付的返回结果
	 * @param object
	 */
	private void handleZFBResult(JSONObject object){
		// payParam is a nested JSON string; its payUrl, sign and signType are passed unchanged to
		// ZhiFuBaoPayUtils.
		JSONObject payParam = (JSONObject)JSON.parse(object.getString("payParam"));
		String sign = payParam.getString("sign");
		String signType = payParam.getString("signType");
		String orderInfo = payParam.getString("payUrl");
		ZhiFuBaoPayUtils payUtils = new ZhiFuBaoPayUtils(YYCOwnCardActivity.this ,orderInfo,sign,signType);
		payUtils.pay();
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves both the activity's own views and the popup's buttons, which
		// initIndentPayPager binds to this activity.
		switch(v.getId()){
			case R.id.intdnt_pay_popup_parent:
				hidePayPager();
				break;
			case R.id.indent_pay_poup_weixin:
				payOnLine(1);
				break;
			case R.id.indent_pay_poup_zhifubao:
				payOnLine(2);
				break;
			case R.id.indent_pay_poup_cancel:
				hidePayPager();
				break;
			case R.id.own_card_back:
				finish();
				break;
			case R.id.own_card_record:
				recordIntent();
				break;
			case R.id.own_card_layout:
				ownCardIntent();
				break;
			case R.id.own_card_explain:
				webviewIntent("http://www.carwash.example/apphtml/xckjs.html", mApplication.getString(R.string.discover_xckjs));
				break;
			case R.id.own_card_activate:
				tabChange(0);
				break;
			case R.id.own_card_buy:
				tabChange(1);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Any broadcast with the registered action simply closes this screen; the intent's contents
	 * are not read.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}	
	};

}

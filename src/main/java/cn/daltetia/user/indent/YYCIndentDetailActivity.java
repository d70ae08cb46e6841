/*
 * Shows one order's details and progress, and lets the user cancel it, call the worker, open the
 * pay screen, leave feedback or open YYCOwnHBActivity. The order arrives as a serialized extra or,
 * when that is absent, is fetched by id from indent/detail; a later broadcast can fetch the same
 * order again. Each load goes through initData, which reads the order's status, service status and
 * pay status and calls at most one state method to toggle the step views and fill their times and
 * prices. The field mType starts as the intent value and is then replaced by the order's active
 * type; it decides both how the bespeak time is written and where back() sends the user.
 */
package cn.daltetia.user.indent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.domain.ImageDomain;
import cn.daltetia.user.domain.IndentDomain;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.own.YYCOwnHBActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 订单详情界面
 */
public class YYCIndentDetailActivity extends Activity implements View.OnClickListener, Animation.AnimationListener{

	/**
	 * Log tag passed with every LogHelper call in this class.
	 */
	private final static String THIS_FILE="YYCIndentDetailActivity";

	/**
	 * Set from the indent_type extra (0 when absent) and replaced by the order's active type in
	 * initData whenever the bespeak time is non-empty; back() reads it, so the exit path can
	 * change once an order is loaded.
	 */
	private int mType;
	/**
	 * Taken from the indent_name extra, but initData overwrites it with a day label or a date for
	 * type 0 orders before it is shown.
	 */
	private String mTypeName;

	private LogHelper mLogHelper;
	private DialogUtils mDialogUtils;
	/**
	 * Null until an order is passed in or fetched; the receiver and both failure paths test it to
	 * tell a first load from a refresh.
	 */
	private IndentDomain mIndentDomain;
	private LinearLayout mBackLayout, mS4KsZfAllLayout, mS4KsUnZfLayout, mS4KsZfLayout, mQBYLayout,
	  mQGJLayout, mS1TextLayout, mCancleLayout, mS2WcLayout, mS3WcLayout, mNumLayout1, mNumLayout2;
	private TextView mS1CTimeView, mS1BSTime, mS1JsView, mS2TextView, mS2TimeView,
	  mS4YyZfView, mS4KsZfView, mS4KsZfTimeView, mS4KsZfQView, mS3YyWcView, mCancleView,
	  mS2TimeView2, mS3TimeView, mS4HbPView;
	private RelativeLayout mS2YyLayout, mS1ImageLayout, mS4HLayout;
	private ImageView mSanlunLeftView,mSanlunRightView,mS4KsZfImageView,
	  mS1PhoneView, mS2ImageView, mS4ImageView, mS4ImageView2, mS2CarView, mS3CarView;
	/** 动画对象 */
	private TranslateAnimation mAnimationLeft,mAnimationRight;
	private ImageLoader imageLoader;
	/**
	 * Built once in onCreate and used for both the first and the fallback request in showPic.
	 */
	private DisplayImageOptions options;

	/**@see 广播接收器，接收更新订单通知*/
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String indent_id = intent.getStringExtra("indent_id");
			// Only this screen's order is fetched again; the result replaces mIndentDomain and
			// redraws the screen. A broadcast for another order is ignored.
			if(mIndentDomain==null||mIndentDomain.getIndentId().equals(indent_id)){
				// With no order loaded yet, the id from any such broadcast is fetched.
				getIndentDetailRequest(indent_id);
			}
		}
	};

	/**@see 获取订单详情*/
	private void getIndentDetailRequest(String indent_id){
		RequestParams params=new RequestParams();
		params.put("indentId", indent_id);
		YYCUserClient.post("indent/detail", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset before parsing.
				String resultString=new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				hanldeDetailResultString(resultString);
			}
			// A failed refresh keeps whatever is currently shown; with no order shown yet, the
			// failure is reported and the screen is left.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(mIndentDomain==null){
					Toast.makeText(YYCIndentDetailActivity.this,R.string.dingdanliebiao_fail, Toast.LENGTH_SHORT).show();
					back();
				}
			}
		});
	}

	/**@see 解析订单请求的返回结果*/
	private void hanldeDetailResultString(String resultString){
		// The response must carry an integer "code". Only code 0 updates the screen; other codes
		// keep what is shown, or, with no order shown yet, show the message and leave the screen.
		JSONObject json=(JSONObject)JSON.parse(resultString);
		int status=(Integer)json.get("code");
		if(status==0){
			String dataIndent = json.getString("indent");
			// The fetched order replaces the current one; initData changes only the views that the
			// matching state sets, so views set by an earlier state keep their values unless
			// overwritten.
			mIndentDomain = JSON.parseObject(dataIndent, IndentDomain.class);
			initData();
		}else if(mIndentDomain==null){
			Toast.makeText(YYCIndentDetailActivity.this, json.getString("message"),Toast.LENGTH_SHORT).show();
			back();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indent_detail);

		mLogHelper=LogHelper.getInstance();
		mDialogUtils =new DialogUtils(YYCIndentDetailActivity.this);
		// When this extra is missing, the order is fetched below using the indent_id extra
		// instead.
		mIndentDomain=(IndentDomain) getIntent().getSerializableExtra("indent");
		mType=getIntent().getIntExtra("indent_type", 0);
		mTypeName=getIntent().getStringExtra("indent_name");
		String indentId=getIntent().getStringExtra("indent_id");

		imageLoader=ImageLoader.getInstance();
		// Images are cached in memory and on disk, scaled to the target view size, decoded as
		// RGB_565 (two bytes per pixel, no alpha) and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		// Registered here and unregistered in onDestroy, so refresh broadcasts are handled only
		// while this screen exists.
		IntentFilter intentFilter=new IntentFilter("data.broadcast.action.updatedate");
		registerReceiver(broadcastReceiver, intentFilter);

		NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, not just those for this order.
		notificationManager.cancelAll();

		// Views must be found before initData runs, because every state method writes to them.
		initView();

		// A passed-in order is shown at once with no request; only when it is absent does the
		// screen wait for the fetch.
		if(mIndentDomain!=null){
			initData();
		}else{
			getIndentDetailRequest(indentId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each analytics session opened here is closed in onPause.
		MobclickAgent.onResume(this);       //统计时长
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	private void initView(){
		// The layout supplies its own back control, mBackLayout, in place of the action bar.
		getActionBar().hide();

		mBackLayout=(LinearLayout) findViewById(R.id.indent_detail_actionbar_back);
		mS4KsZfAllLayout=(LinearLayout) findViewById(R.id.indent_detail_ksfw_zf_layout);
		mS4KsUnZfLayout=(LinearLayout) findViewById(R.id.indent_detail_ksfw_unzf_image);
		mS4KsZfLayout=(LinearLayout) findViewById(R.id.indent_detail_ksfw_zf_image2);
		mQBYLayout=(LinearLayout) findViewById(R.id.indent_detail_biaoyang);
		mQGJLayout=(LinearLayout) findViewById(R.id.indent_detail_gaijing);
		mS1TextLayout=(LinearLayout) findViewById(R.id.indent_detail_yycg_text_prompt);
		mCancleLayout=(LinearLayout) findViewById(R.id.indent_detail_step_num_cancle);
		mNumLayout1=(LinearLayout) findViewById(R.id.indent_detail_step_num_layout);
		mNumLayout2=(LinearLayout) findViewById(R.id.indent_detail_step_num_layout2);
		mS2WcLayout=(LinearLayout) findViewById(R.id.indent_detail_image_step2);
		mS3WcLayout=(LinearLayout) findViewById(R.id.indent_detail_image_step3);

		mCancleView=(TextView) findViewById(R.id.indent_detail_cancle);
		mS1CTimeView=(TextView) findViewById(R.id.indent_detail_yycg_time);
		mS1BSTime=(TextView) findViewById(R.id.indent_detail_yycg_time2);
		mS1JsView=(TextView) findViewById(R.id.indent_detail_yycg_name);
		mS2TextView=(TextView) findViewById(R.id.indent_detail_yycg_ksfu_text);
		mS2TimeView=(TextView) findViewById(R.id.indent_detail_yycg_ksfu_time);
		mS4YyZfView=(TextView) findViewById(R.id.indent_detail_yycg_zf);
		mS4KsZfView=(TextView) findViewById(R.id.indent_detail_ksfw_zf_text);
		mS4KsZfTimeView=(TextView) findViewById(R.id.indent_detail_ksfw_zf_time);
		mS4KsZfQView=(TextView) findViewById(R.id.indent_detail_zf_qian);
		mS3YyWcView=(TextView) findViewById(R.id.indent_detail_yycg_wg);
		mS2TimeView2=(TextView) findViewById(R.id.indent_detail_ksfu_time2);
		mS3TimeView=(TextView) findViewById(R.id.indent_detail_wc_time);
		mS4HbPView=(TextView) findViewById(R.id.indent_detail_hongbao_text);

		mS1PhoneView=(ImageView) findViewById(R.id.indent_detail_yycg_phone);
		mSanlunRightView=(ImageView) findViewById(R.id.indent_detail_yycg_image_right);
		mSanlunLeftView=(ImageView) findViewById(R.id.indent_detail_yycg_image_left);
		mS4KsZfImageView=(ImageView) findViewById(R.id.indent_detail_ksfw_zf);
		mS2ImageView=(ImageView) findViewById(R.id.indent_detail_step_num_two);
		mS4ImageView=(ImageView) findViewById(R.id.indent_detail_step_num_four);
		mS4ImageView2=(ImageView) findViewById(R.id.indent_detail_step_num_four2);
		mS2CarView=(ImageView) findViewById(R.id.indent_detail_ksfu_image);
		mS3CarView=(ImageView) findViewById(R.id.indent_detail_wc_image);

		mS2YyLayout=(RelativeLayout) findViewById(R.id.indent_detail_no_image_step2);
		mS1ImageLayout=(RelativeLayout) findViewById(R.id.indent_detail_yycg_image_prompt);
		mS4HLayout=(RelativeLayout) findViewById(R.id.indent_detail_hongbao);

		// Seven views share this activity as listener; onClick tells them apart by view id, so
		// each id here needs a case there.
		mS1PhoneView.setOnClickListener(this);
		mBackLayout.setOnClickListener(YYCIndentDetailActivity.this);
		mCancleView.setOnClickListener(YYCIndentDetailActivity.this);
		mQGJLayout.setOnClickListener(YYCIndentDetailActivity.this);
		mQBYLayout.setOnClickListener(YYCIndentDetailActivity.this);
		mS4KsZfLayout.setOnClickListener(YYCIndentDetailActivity.this);
		mS4KsZfImageView.setOnClickListener(YYCIndentDetailActivity.this);
	}

	/**
	 * Fills the shared header fields, then picks at most one state method. The six status checks
	 * are disjoint: the first three need pay status 0 while indentDWG needs it above 0, and the
	 * status 2 and status 1 cases exclude the rest. A combination none matches, such as status 0,
	 * service status 2 and pay status above 0, changes no step views.
	 */
	private void initData(){
		String cTime = mIndentDomain.getCreateTime();
		if(!TextUtils.isEmpty(cTime)){
			// Times must have at least 16 characters; for a value shaped like YYYY-MM-DD hh:mm:ss,
			// characters 5 to 15 give MM-DD hh:mm, which the replace turns into MM/DD hh:mm. The
			// same cut is used for every time on this screen.
			cTime = cTime.substring(5, 16).toString();
			cTime = cTime.replace("-", "/");
			mS1CTimeView.setText(cTime);
		}
		String bTime = mIndentDomain.getBespeakTime();
		mLogHelper.loge(THIS_FILE, "bTime"+bTime);
		if(!TextUtils.isEmpty(bTime)){
			// The active type replaces the intent value here, which also changes the path back()
			// takes.
			mType=mIndentDomain.getActiveType();
			if(mType==0){
				// Characters 11 and 12 are the hour, so hour 09 gives startHour 9 and the text
				// 9-10; hour 23 gives 23-24, as no wrap to 0 is done.
				int startHour = Integer.parseInt(bTime.substring(11, 13).toString());
				int endHour = startHour+1;
				bTime = new StringBuilder().append(startHour).append("-").append(endHour).toString();
				// Only the date part before the first space is handed to CommonUtils.dataSubtract;
				// results 0, 1 and 2 pick the today, tomorrow and tomorrow2 strings, and any other
				// result shows that date part itself.
				long subtract=CommonUtils.dataSubtract(mIndentDomain.getBespeakTime().split(" ")[0]);
				if(subtract==0){
					mTypeName=getString(R.string.today);
				}else if(subtract==1){
					mTypeName=getString(R.string.tomorrow);
				}else if(subtract==2){
					mTypeName=getString(R.string.tomorrow2);
				}else{
					mTypeName =mIndentDomain.getBespeakTime().split(" ")[0];
				}
				mS1BSTime.setText(String.format(getString(R.string.indent_bespeak_time), mTypeName+" "+bTime));
			}else if(mType==1){
				// The first ten characters, the YYYY-MM-DD part, are kept and 全天 is appended; an
				// active type other than 0 or 1 leaves the bespeak text unset.
				bTime = bTime.substring(0, 10).toString();
				bTime +="全天";
				mS1BSTime.setText(String.format(getString(R.string.indent_bespeak_time_xianxing), bTime));
			}
		}
		// A null worker name leaves the worker line as laid out; an empty name is still formatted
		// in.
		if(mIndentDomain.getWorkerName()!=null){
			mS1JsView.setText(String.format(getString(R.string.indent_js),mIndentDomain.getWorkerName()));
		}
		if(mIndentDomain.getStatus()==0&&mIndentDomain.getServiceStatus()==0&&mIndentDomain.getPayStatus()==0){//预约成功
			indentYYCG();
			// The moving image animation is started only in this first state.
			initAnimation();
		}
		if(mIndentDomain.getStatus()==0&&mIndentDomain.getServiceStatus()==1&&mIndentDomain.getPayStatus()==0){//开始服务
			indentKSFW();
		}
		if(mIndentDomain.getStatus()==0&&mIndentDomain.getServiceStatus()==2&&mIndentDomain.getPayStatus()==0){//开始付款
			indentDFK();
		}
		if(mIndentDomain.getStatus()==0&&mIndentDomain.getServiceStatus()<2&&mIndentDomain.getPayStatus()>0){//已付款,服务未完成
			indentDWG();
		}
		if(mIndentDomain.getStatus()==2){//用户取消
			indentYQX();
		}
		if(mIndentDomain.getStatus()==1&&mIndentDomain.getServiceStatus()==2&&mIndentDomain.getPayStatus()>0){//服务完成
			indentYWG();
		}
	}
	//预约成功
	private void indentYYCG(){
		// Shows the first step-number row with the bespeak prompt image and text, and hides the
		// payment block, both feedback layouts and the service start time.
		mNumLayout1.setVisibility(View.VISIBLE);
		mNumLayout2.setVisibility(View.GONE);
		mS2TimeView.setVisibility(View.GONE);
		mS4KsZfAllLayout.setVisibility(View.GONE);
		mS4YyZfView.setVisibility(View.VISIBLE);
		mS1ImageLayout.setVisibility(View.VISIBLE);
		mS1TextLayout.setVisibility(View.VISIBLE);
		mQBYLayout.setVisibility(View.GONE);
		mQGJLayout.setVisibility(View.GONE);
		mS2YyLayout.setVisibility(View.VISIBLE);
		mS2WcLayout.setVisibility(View.GONE);
		mS3YyWcView.setVisibility(View.VISIBLE);
		mS3WcLayout.setVisibility(View.GONE);
	}
	//用户取消订单
	private void indentYQX(){
		// Makes the same view changes handleCancleRequest makes after a successful cancel, and
		// also hides the feedback layouts and the payment block; the two need to stay in step.
		mCancleView.setVisibility(View.GONE);
		mCancleLayout.setVisibility(View.GONE);
		mS4YyZfView.setVisibility(View.GONE);
		mS1ImageLayout.setVisibility(View.GONE);
		mS1TextLayout.setVisibility(View.GONE);
		mS3YyWcView.setVisibility(View.GONE);
		mS2TextView.setText(R.string.indent_cancle2);
		mS2TextView.setTextColor(getResources().getColor(R.color.yyc_b8));
		mS2ImageView.setBackgroundResource(R.drawable.ic_indent_step_two_selected);
		mQBYLayout.setVisibility(View.GONE);
		mQGJLayout.setVisibility(View.GONE);
		mS4KsZfAllLayout.setVisibility(View.GONE);
	}
	//开始服务
	private void indentKSFW(){
		// Uses the first step-number row like indentYYCG, but marks step two selected, shows the
		// payment block in its unpaid form (mS4KsUnZfLayout) and hides the cancel button.
		mS2YyLayout.setVisibility(View.VISIBLE);
		mS2WcLayout.setVisibility(View.GONE);
		mS3YyWcView.setVisibility(View.VISIBLE);
		mS3WcLayout.setVisibility(View.GONE);
		mNumLayout1.setVisibility(View.VISIBLE);
		mNumLayout2.setVisibility(View.GONE);
		mCancleView.setVisibility(View.GONE);
		mS2TimeView.setVisibility(View.VISIBLE);
		mS4KsZfAllLayout.setVisibility(View.VISIBLE);
		mS4YyZfView.setVisibility(View.GONE);
		mS1ImageLayout.setVisibility(View.GONE);
		mS1TextLayout.setVisibility(View.GONE);
		mS2TextView.setText(R.string.indent_ksfu);
		mS2TextView.setTextColor(getResources().getColor(R.color.yyc_b8));
		mS4KsUnZfLayout.setVisibility(View.VISIBLE);
		mS4KsZfLayout.setVisibility(View.GONE);
		mS2ImageView.setBackgroundResource(R.drawable.ic_indent_step_two_selected);

		// In this row layout the begin time goes to mS2TimeView; indentWgAndFk writes it to
		// mS2TimeView2 instead.
		String startTime = mIndentDomain.getServiceBeginTime();
		if(!TextUtils.isEmpty(startTime)){
			startTime = startTime.substring(5, 16).toString();
			startTime = startTime.replace("-", "/");
			mS2TimeView.setText(startTime);
		}

	}
	//已付款,服务未完成
	private void indentDWG(){
		// Covers orders paid while service status is below 2: the payment block shows its paid
		// form and payLayout fills it.
		mS2YyLayout.setVisibility(View.VISIBLE);
		mS2WcLayout.setVisibility(View.GONE);
		mS3YyWcView.setVisibility(View.VISIBLE);
		mS3WcLayout.setVisibility(View.GONE);
		mNumLayout1.setVisibility(View.VISIBLE);
		mNumLayout2.setVisibility(View.GONE);
		mCancleView.setVisibility(View.GONE);
		mS4KsZfTimeView.setVisibility(View.VISIBLE);
		mS2TimeView.setVisibility(View.VISIBLE);
		mS4KsZfAllLayout.setVisibility(View.VISIBLE);
		mS4YyZfView.setVisibility(View.GONE);
		mS1ImageLayout.setVisibility(View.GONE);
		mS1TextLayout.setVisibility(View.GONE);
		// Service status here is 0 or 1, so step two is marked only for 1; with 0 the step stays
		// as laid out.
		if(mIndentDomain.getServiceStatus()>0){
			mS2TextView.setText(R.string.indent_ksfu);
			mS2TextView.setTextColor(getResources().getColor(R.color.yyc_b8));
			mS2ImageView.setBackgroundResource(R.drawable.ic_indent_step_two_selected);
		}
		mS4KsUnZfLayout.setVisibility(View.GONE);
		mS4KsZfLayout.setVisibility(View.VISIBLE);
		mS4ImageView.setBackgroundResource(R.drawable.ic_indent_step_four_selected);
		payLayout();
	}
	//开始付款
	private void indentDFK(){
		// indentWgAndFk switches to the second row layout first; the unpaid pay block is then
		// shown because pay status is 0 in this state.
		indentWgAndFk();
		setCarPic();

		mS4KsUnZfLayout.setVisibility(View.VISIBLE);
		mS4KsZfLayout.setVisibility(View.GONE);
	}
	//已完成
	private void indentYWG(){
		// Same row layout as indentDFK, but with the paid pay block, the second-row step four
		// marked and payLayout filling prices and times.
		indentWgAndFk();
		mS4KsUnZfLayout.setVisibility(View.GONE);
		mS4KsZfLayout.setVisibility(View.VISIBLE);
		mS4ImageView2.setBackgroundResource(R.drawable.ic_indent_step_four_selected);
		setCarPic();

		payLayout();
	}

	/**
	 * Fills the paid form of the payment block for indentDWG and indentYWG. The red packet row
	 * follows pay status: 2 shows a fixed text, 1 shows the given red packet amount or hides the
	 * row while keeping its space when that amount is 0, and any other value leaves the row as it
	 * was.
	 */
	private void payLayout(){
		if(mIndentDomain.getPayStatus()==2){
			mS4HLayout.setVisibility(View.VISIBLE);
			mS4HbPView.setText(R.string.indent_yhj5);
		}else if(mIndentDomain.getPayStatus()==1){
			double giveRedpacket=mIndentDomain.getGiveRedpacket();
			if(giveRedpacket==0){
				mS4HLayout.setVisibility(View.INVISIBLE);
			}else{
				mS4HLayout.setVisibility(View.VISIBLE);
				// giveRedpacket is a double, so the indent_yhj2 placeholder has to accept a
				// floating value or String.format throws.
				mS4HbPView.setText(String.format(getString(R.string.indent_yhj2), giveRedpacket));
			}
		}
		mS4KsZfView.setText(R.string.indent_zf);
		mS4KsZfView.setTextColor(getResources().getColor(R.color.yyc_b8));

		// Writes the begin time to mS2TimeView even in the second row layout, where indentWgAndFk
		// has already written it to mS2TimeView2.
		String startTime = mIndentDomain.getServiceBeginTime();
		if(!TextUtils.isEmpty(startTime)){
			startTime = startTime.substring(5, 16).toString();
			startTime = startTime.replace("-", "/");
			mS2TimeView.setText(startTime);
		}
		String payTime = mIndentDomain.getPayTime();
		if(!TextUtils.isEmpty(payTime)){
			payTime = payTime.substring(5, 16).toString();
			payTime = payTime.replace("-", "/");
			mS4KsZfTimeView.setText(payTime);
		}
		// The price line takes the first rule that holds: a coupon id, then a non-zero red packet
		// price, then pay type 6, then the plain pay price. With no coupon, red packet price 5 and
		// pay price 20, indent_yhj3 is formatted with 5 and 20.
		if(mIndentDomain.getCouponId()!=null){
			mS4KsZfQView.setText(String.format(getString(R.string.indent_yhj1), mIndentDomain.getPayPrice()));
		}else if(mIndentDomain.getRedpacketPrice()!=0){
			mS4KsZfQView.setText(String.format(getString(R.string.indent_yhj3),
			  mIndentDomain.getRedpacketPrice(), mIndentDomain.getPayPrice()));
		}else if(mIndentDomain.getPayType()==6){
			mS4KsZfQView.setText(R.string.indent_yhj6);
		}else{
			mS4KsZfQView.setText(String.format(getString(R.string.indent_yhj4), mIndentDomain.getPayPrice()));
		}
	}

	/**
	 * Shared by indentDFK and indentYWG: swaps to the second step-number row, replaces the step
	 * two and three placeholders with their completed layouts, shows the payment block and both
	 * feedback layouts, and writes the service begin and end times.
	 */
	private void indentWgAndFk(){
		mNumLayout1.setVisibility(View.GONE);
		mNumLayout2.setVisibility(View.VISIBLE);
		mCancleView.setVisibility(View.GONE);
		mS2YyLayout.setVisibility(View.GONE);
		mS2WcLayout.setVisibility(View.VISIBLE);
		mS3YyWcView.setVisibility(View.GONE);
		mS3WcLayout.setVisibility(View.VISIBLE);
		mS4KsZfAllLayout.setVisibility(View.VISIBLE);
		mS4YyZfView.setVisibility(View.GONE);
		mS1ImageLayout.setVisibility(View.GONE);
		mS1TextLayout.setVisibility(View.GONE);
		mQBYLayout.setVisibility(View.VISIBLE);
		mQGJLayout.setVisibility(View.VISIBLE);
		mS2TextView.setText(R.string.indent_ksfu);
		mS2TextView.setTextColor(getResources().getColor(R.color.yyc_b8));

		String startTime = mIndentDomain.getServiceBeginTime();
		mLogHelper.loge(THIS_FILE, "startTime"+startTime);
		if(!TextUtils.isEmpty(startTime)){
			startTime = startTime.substring(5, 16).toString();
			startTime = startTime.replace("-", "/");
			mS2TimeView2.setText(startTime);
		}
		String endTime = mIndentDomain.getServiceEndTime();
		mLogHelper.loge(THIS_FILE, "endTime"+endTime);
		if(!TextUtils.isEmpty(endTime)){
			endTime = endTime.substring(5, 16).toString();
			endTime = endTime.replace("-", "/");
			mS3TimeView.setText(endTime);
		}
	}

	/**
	 * Only the first image of each list is shown; a null or empty list leaves that view untouched.
	 */
	private void setCarPic(){
		List<ImageDomain> startDomains=mIndentDomain.getServiceBeginImageList();
		if(startDomains!=null&&startDomains.size()>0){
			ImageDomain startDomain =startDomains.get(0);
			showPic(startDomain,mS2CarView);
		}
		List<ImageDomain> endDomains=mIndentDomain.getServiceEndImageList();
		if(endDomains!=null&&endDomains.size()>0){
			ImageDomain endDomain =endDomains.get(0);
			showPic(endDomain,mS3CarView);
		}
	}

	/**
	 * Loads from the PIC_URL_OSS base first and, on failure, once more from the PIC_URL base. The
	 * retry carries no listener, so a second failure ends there and cannot loop.
	 */
	private void showPic(final ImageDomain domain,final ImageView imageView){
		imageLoader.displayImage(YYCUserClient.PIC_URL_OSS+domain.getUrl(),
		  imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					imageLoader.displayImage(YYCUserClient.PIC_URL+domain.getUrl(),imageView, options);
					mLogHelper.loge(THIS_FILE, "fileservice get pic");
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
	}

	/**
	 * Display width in pixels from the resources' metrics; initAnimation uses it as the travel
	 * span.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	private void initAnimation(){
		// Posted so it runs after layout; before that getWidth returns 0 and the travel would be
		// the full screen width.
		mSanlunLeftView.post(new Runnable() {
			public void run() {
				int sanLunWidth = mSanlunLeftView.getWidth();
				mLogHelper.loge(THIS_FILE, "sanLunWidth"+sanLunWidth);
				//平移动画的设置
				mAnimationRight=new TranslateAnimation(0, getScreenWidth()-sanLunWidth, 0, 0);
				mAnimationRight.setDuration(5000);
				mAnimationLeft=new TranslateAnimation(0, -(getScreenWidth()-sanLunWidth), 0,0);
				mAnimationLeft.setDuration(5000);
				mAnimationRight.setAnimationListener(YYCIndentDetailActivity.this);
				mAnimationLeft.setAnimationListener(YYCIndentDetailActivity.this);
                //开启
				mSanlunRightView.setVisibility(View.VISIBLE);
				// Only the right move is started here; onAnimationEnd then alternates the two
				// views without end.
				mSanlunRightView.startAnimation(mAnimationRight);
			}
		});
	}

	//打给服务人员
	private void contactWorker(){
		String phone = mIndentDomain.getWorkerPhone();
		if (!TextUtils.isEmpty(phone)) {
			// An empty or null phone does nothing; ACTION_DIAL only opens the dialer with the
			// number filled in, so the user places the call and no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	//取消订单提示框
	private void cancleIndentPrompt(){
		// Only the positive button sends the cancel request; the negative one just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(YYCIndentDetailActivity.this);
		builder.setMessage(getString(R.string.indent_cancle_prompt));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendCancleRequest();
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	//发送取消订单请求
	private void sendCancleRequest() {
		// The progress dialog is hidden in both callbacks below.
		mDialogUtils.showDialog("正在取消。。。");
		AddRequestHeader.addHeader(YYCUserClient.getClient(),
		  YYCIndentDetailActivity.this, true);
		RequestParams param = new RequestParams();
		param.put("indentId", mIndentDomain.getIndentId());
		YYCUserClient.post("indent/cancel", param,
		  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				handleCancleRequest(resultString);
				mDialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			  Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				mDialogUtils.hideDialog();
				Toast.makeText(YYCIndentDetailActivity.this,R.string.dingdanquxiao_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * On code 0 hides the cancel and bespeak parts and marks step two with the cancelled text, as
	 * indentYQX does; mIndentDomain is not changed, so its status stays as before until a refresh.
	 * Any other code shows the server message.
	 */
	private void handleCancleRequest(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if (status == 0) {
			mCancleView.setVisibility(View.GONE);
			mCancleLayout.setVisibility(View.GONE);
			mS4YyZfView.setVisibility(View.GONE);
			mS1ImageLayout.setVisibility(View.GONE);
			mS1TextLayout.setVisibility(View.GONE);
			mS3YyWcView.setVisibility(View.GONE);
			mS2TextView.setText(R.string.indent_cancle2);
			mS2TextView.setTextColor(getResources().getColor(R.color.yyc_b8));
			mS2ImageView.setBackgroundResource(R.drawable.ic_indent_step_two_selected);
		} else {
			Toast.makeText(YYCIndentDetailActivity.this, message,Toast.LENGTH_SHORT).show();
		}
	}

	//意见反馈
	private void improve(int opinionType){
		// Opens the opinion screen with the feedback kind and order id; onClick passes 2 for the
		// biaoyang layout and 1 for the gaijing layout.
		Intent improveIntent = new Intent(this,YYCIndentOpinionActivity.class);
		improveIntent.putExtra("indent_opinion", opinionType);
		improveIntent.putExtra("indent_id", mIndentDomain.getIndentId());
		startActivity(improveIntent);
	}

	private void seeHongBaoIntent(){
		// Opens YYCOwnHBActivity with no order data attached.
		Intent hbIntent = new Intent(this,YYCOwnHBActivity.class);
		startActivity(hbIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through back() so the caller is notified before finish; other keys keep
		// their usual handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A non-zero mType broadcasts setviewpager and finishes; zero starts YYCHomeManager before
	 * finishing. Because initData can replace mType with the order's active type, the same entry
	 * can leave by either path depending on the loaded order.
	 */
	private void back(){
		if(mType!=0){
			Intent intent = new Intent("data.broadcast.action.setviewpager");
			sendBroadcast(intent);
		}else{
			Intent homeIntent = new Intent(YYCIndentDetailActivity.this, YYCHomeManager.class);
			startActivity(homeIntent);
		}
		finish();
	}

	private void payIntent(){
		// The whole order object travels as the pay_intent extra, so the pay screen gets the state
		// as last loaded here.
		Intent payIntent=new Intent(YYCIndentDetailActivity.this,YYCIntentPayActivity.class);
		payIntent.putExtra("pay_intent", mIndentDomain);
		startActivity(payIntent);
	}

	public void onClick(View v) {
		// Each case matches one of the seven listeners set in initView; other ids do nothing.
		switch (v.getId()) {
		case R.id.indent_detail_actionbar_back:
			back();
			break;
		case R.id.indent_detail_cancle:
			cancleIndentPrompt();
			break;
		case R.id.indent_detail_yycg_phone:
			contactWorker();
			break;
		case R.id.indent_detail_ksfw_zf:
			payIntent();
			break;
		case R.id.indent_detail_ksfw_zf_image2:
			seeHongBaoIntent();
			break;
		case R.id.indent_detail_biaoyang:
			improve(2);
			break;
		case R.id.indent_detail_gaijing:
			improve(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each end starts the other view's move, so the two images take turns; any animation other
		// than mAnimationRight is treated as the left one, which holds while only these two use
		// this listener.
		if(animation.equals(mAnimationRight)){
			mSanlunRightView.clearAnimation();
			mSanlunRightView.setVisibility(View.INVISIBLE);
			mSanlunLeftView.setVisibility(View.VISIBLE);
			mSanlunLeftView.startAnimation(mAnimationLeft);
		}else{
			mSanlunLeftView.clearAnimation();
			mSanlunLeftView.setVisibility(View.INVISIBLE);
			mSanlunRightView.setVisibility(View.VISIBLE);
			mSanlunRightView.startAnimation(mAnimationRight);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in onCreate; unregisterReceiver throws for a receiver
		// that is not registered.
		unregisterReceiver(broadcastReceiver);
	}
}

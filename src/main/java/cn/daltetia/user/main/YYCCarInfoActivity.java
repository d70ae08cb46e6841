package cn.daltetia.user.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCCarNumberAdapter;
import cn.daltetia.user.adapter.YYCCarOfenAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.ConsumerCarDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;
import cn.daltetia.user.widget.CustomListView;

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
 * Registered as the click listener for its own rows and for the popup's background and confirm
 * views, so onClick dispatches on all of those ids.
 */
public class YYCCarInfoActivity extends Activity implements View.OnClickListener{
	private static final String THIS_FILE = "YYCCarInfoActivity";
	private LinearLayout mBackLayout;											//返回
	private TextView mbarTextView;												//标题
	private View mParentView;													//父布局
	private View mactionbarView;												//自定义view
	/**
	 * mSureLayout acts as confirm in mode 0 and as save in mode 1. mParentLayout belongs to the
	 * plate popup and is bound only once that popup is built.
	 */
	private RelativeLayout mNumberLayout,mBrankLayout,
	mColorLayout,mSureLayout,mParentLayout;										//车辆信息
	private CustomListView mListView;											//使用过的车辆
	private TextView mNumView,mColorView,mModleView,mSureTextView;				//车牌，颜色,型号
	private LinearLayout mOftenLayout,mCarNumLayout;							// 常用车辆
	/**
	 * Rebuilt on each showCarNumberPop, so the popup views found inside it (mCarNumLayout,
	 * mCarNumGridView, mCPopTextView and the rest) always refer to the latest window.
	 */
	private PopupWindow mCarPop;												//车牌输入框
	private GridView mCarNumGridView;											//车牌切换
	private YYCCarNumberAdapter mNumberAdapter;									//车牌适配器
	private TextView mCPopSureView,mCPopBottomView;								//车牌输入
	private EditText mCPopTextView;												//车牌
	/**
	 * Null until a reload after an add, delete or set-default succeeds. From then on deleteCar,
	 * setDefaultCarRequest and back() index into it instead of the consumer's list.
	 */
	private List<ConsumerCarDomain> mCarDomains;								//车列表
	private ConsumerDomain mConsumerDomain;										//用户信息
	private YYCCarOfenAdapter mAdapter; 										//适配器
	/**
	 * The application's shared car info domain, fetched again in each onResume. showDataByType,
	 * list taps, sureClick, sendAddCarRequest and back() read or fill it.
	 */
	private CarInfoDomain mInfoDomain;
	private LogHelper mLogHelper;
	private YYCUserApplication mApplication;
	/**
	 * 0 picks a car and hands it back through mInfoDomain; 1 manages saved cars. Read once from
	 * the "car_type" extra, with 0 when the extra is missing.
	 */
	private int mType;
	/**
	 * Set when the model or color picker is launched, so that in mode 1 the next onResume shows
	 * the picked value. back() clears both.
	 */
	private boolean mIsShowModel,mIsShowColor;
	/**
	 * Keys shown while the plate is empty (mNumberType 1). It has 36 entries, and the last four
	 * are empty strings, so tapping them appends nothing.
	 */
	private String[] mCarNum1=new String[]{"京","津","沪","渝","冀","豫"
			,"鲁","苏","浙","辽","黑","吉","鄂","粤","晋","陕","云","湘","皖","新"
			,"蒙","闽","贵","甘","赣","藏","川","宁","琼","桂","青","使","","","",""};
	
	/**
	 * Keys shown once the plate has text (mNumberType 2). It has 42 entries. Index 41 is the empty
	 * last entry that the grid handler turns into a backspace; index 35 is also empty and appends
	 * nothing.
	 */
	private String[] mCarNum2=new String[]{"A","B","C","D","1","2","E","F"
			,"G","H","3","4","J","K","L","M",
			"5","6","N","O","P","Q","7","8","R","S","T","U","9","0","V",
			"W","X","Y","Z","","学","警","港","澳","领",""};
	//车牌类型  默认第一种
	private int mNumberType=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in a field because the plate popup is anchored to it in
		// showAtLocation.
		mParentView=getLayoutInflater().inflate(R.layout.fill_car_info, null);
		setContentView(mParentView);
		mLogHelper=LogHelper.getInstance();
		mApplication=YYCUserApplication.getInstance();
		mType=getIntent().getIntExtra("car_type", 0);
		// initView must run before initData, which sets text and visibility on the views that
		// initView finds.
		initView();
		initData();
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	  public void onPause() {
	    super.onPause();
	    //友盟统计单个activity的暂停
	    MobclickAgent.onPause(this);
	    //talkingdata
	    TCAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//talkingdata
		TCAgent.onResume(this);
		// Read on every resume because the color and model pickers run as separate activities, and
		// their results must be visible when this screen comes back to the front.
		mInfoDomain=mApplication.getmCarInfoDomain();
		showDataByType();
	}
	
	/**
	 * Mode 0 copies each non-empty field of mInfoDomain into its label. Mode 1 retitles the screen
	 * for adding and shows model or color only after that picker was opened, so values already in
	 * the shared domain stay hidden until the user has chosen.
	 */
	private void showDataByType(){
		if(mType==0){
			if(!TextUtils.isEmpty(mInfoDomain.getCarNum()))
			mNumView.setText(mInfoDomain.getCarNum());
			if(!TextUtils.isEmpty(mInfoDomain.getCarColor()))
			mColorView.setText(mInfoDomain.getCarColor());
			if(!TextUtils.isEmpty(mInfoDomain.getCarBrank()))
			mModleView.setText(mInfoDomain.getCarBrank());
		}else{
			mbarTextView.setText(R.string.fill_car_add);
			mSureTextView.setText(R.string.save);
			if(mIsShowModel){
				if(!TextUtils.isEmpty(mInfoDomain.getCarBrank()))
				mModleView.setText(mInfoDomain.getCarBrank());
			}
			if(mIsShowColor){
				if(!TextUtils.isEmpty(mInfoDomain.getCarColor()))
				mColorView.setText(mInfoDomain.getCarColor());
			}
		}
	}
	
	/**
	 * Binds the custom bar and the field rows. The back row, the three field rows and the sure row
	 * all share this activity's onClick.
	 */
	private void initView(){
		hideActionBar();
		mactionbarView=findViewById(R.id.car_actionbar);
		mBackLayout=(LinearLayout)mactionbarView.findViewById(R.id.actionbar_back);
		mbarTextView=(TextView)mactionbarView.findViewById(R.id.actionbar_textview); 
		mNumberLayout=(RelativeLayout)findViewById(R.id.car_number_info);
		mBrankLayout=(RelativeLayout)findViewById(R.id.car_brand_info);
		mColorLayout=(RelativeLayout)findViewById(R.id.car_color_info);
		mSureLayout=(RelativeLayout)findViewById(R.id.car_sure);	
		mListView=(CustomListView)findViewById(R.id.car_ofen_listview);
		mNumView=(TextView)findViewById(R.id.car_number_text2);
		mColorView=(TextView)findViewById(R.id.car_color_text2);
		mOftenLayout=(LinearLayout)findViewById(R.id.car_often_layout);
		mModleView=(TextView)findViewById(R.id.car_brand_text2);
		mSureTextView=(TextView)findViewById(R.id.car_sure_text);
		mBackLayout.setOnClickListener(this);
		mNumberLayout.setOnClickListener(this);
		mBrankLayout.setOnClickListener(this);
		mColorLayout.setOnClickListener(this);
		mSureLayout.setOnClickListener(this);
		setListClickListener();
		mListView.setFocusable(false);
		setListLongClickListener();
	}
	
	private void setListClickListener(){
		// In mode 1 a tap asks whether to make that car the default. In mode 0 it copies the car
		// at that position from the consumer's list into mInfoDomain and finishes, so the caller
		// reads the choice from the shared domain.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mType==1){
					setDefaultCarPrompt(position);
				}else{
					ConsumerCarDomain carDomain=mApplication.getmConsumerDomain().getCarList().get(position);
					mInfoDomain.setCarNum(carDomain.getCarNum());
					mInfoDomain.setCarColor(carDomain.getCarColor());
					mInfoDomain.setCarBrank(carDomain.getCarModel());
					mInfoDomain.setCarModelId(carDomain.getCarModelId());
					finish();
				}
			}
		});
	}
	
	private void setListLongClickListener(){
		// Long press acts only in mode 1, where it asks to delete. Returning true consumes the
		// press in both modes, so no item click follows it.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mType==1){
					deleteCarPrompt(position);
				}
				return true;
			}
		});
	}
	
	/**
	 * Confirming runs deleteCar with the same index; cancel only closes the dialog.
	 */
	private void deleteCarPrompt(final int index){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.fill_car_delete));
	        
	        builder.setPositiveButton(getString(R.string.sure),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        deleteCar(index);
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
	
	/**
	 * Fills the often-used list from the consumer's cars at creation. The section is hidden when
	 * the consumer is null, or its list is null or empty.
	 */
	private void initData(){
		mbarTextView.setText(R.string.car_select);
		mConsumerDomain=mApplication.getmConsumerDomain();
		if(mConsumerDomain!=null){
			List<ConsumerCarDomain> carDomains=mConsumerDomain.getCarList();
			if(carDomains!=null&&carDomains.size()>0){
				mOftenLayout.setVisibility(View.VISIBLE);
				mAdapter=new YYCCarOfenAdapter();
				mAdapter.setCarDomains(carDomains);
				mListView.setAdapter(mAdapter);
			}else{
				mOftenLayout.setVisibility(View.GONE);
			}
		}else{
			mOftenLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts consumer/carDelete with the id of the car at index, so the index must match the list
	 * the adapter shows. The dialog created here is passed on through handleDeleteResult so the
	 * later reload can close it.
	 */
	private void deleteCar(final int index){
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params=new RequestParams();
		// A reloaded list, once present, is the one on display; before any reload the consumer's
		// list is.
		if(mCarDomains!=null){
			params.put("carId", mCarDomains.get(index).getId());
		}else{
			params.put("carId", mApplication.getmConsumerDomain().getCarList().get(index).getId());
		}
		final DialogUtils mDialogUtils=new DialogUtils(this);
		mDialogUtils.showDialog("正在删除。。。");
		YYCUserClient.post("consumer/carDelete", params, new AsyncHttpResponseHandler() {
			@Override
			  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString=new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				handleDeleteResult(resultString, mDialogUtils);
			}
			  
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a transport failure nothing is reloaded; a failure toast is shown and the
				// dialog is hidden here.
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				Toast.makeText(YYCCarInfoActivity.this, 
						R.string.shanchucheliang_fail, Toast.LENGTH_SHORT).show();
				mDialogUtils.hideDialog();
			}
		});
	}

	private void handleDeleteResult(String resultString,DialogUtils dialogUtils){
		// Expects a JSON object with an integer "code" and a "message" string.
		JSONObject json=(JSONObject) JSON.parse(resultString);
		int status=(Integer) json.get("code");
		String message=json.getString("message");
		// On code 0 the list is reloaded, and getCarList hides the progress dialog when that
		// request ends; otherwise it is hidden here. The server message is shown in either case.
		if(status==0){
			getCarList(dialogUtils);
		}else{
			dialogUtils.hideDialog();
		}
		Toast.makeText(YYCCarInfoActivity.this, message, Toast.LENGTH_SHORT).show();
	}
	
	private void hideActionBar(){
		// The screen uses its own bar view (car_actionbar) in place of the platform action bar.
		getActionBar().hide();
	}
	
	/**
	 * 写车牌信息pop
	 */
	private void initCarNumberPop() {
		// A new window and content view are built on every call, and the popup fields are rebound
		// to them. The number adapter is created once, reused, and loaded with mCarNum1 here.
		mCarPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.fill_car_number_pop, null);
		mCarPop.setWidth(LayoutParams.MATCH_PARENT);
		mCarPop.setHeight(LayoutParams.WRAP_CONTENT);
		mCarPop.setBackgroundDrawable(new BitmapDrawable());
		mCarPop.setFocusable(true);
		mCarPop.setOutsideTouchable(true);
		mCarPop.setContentView(view);
		mParentLayout=(RelativeLayout)view.findViewById(R.id.car_pop_parent);
		mCarNumLayout=(LinearLayout) view.findViewById(R.id.car_pop_layout);
		mCarNumGridView=(GridView)view.findViewById(R.id.car_pop_gridview);
		mCPopSureView=(TextView)view.findViewById(R.id.car_pop_sure);
		mCPopTextView=(EditText)view.findViewById(R.id.car_pop_text_view);
		mCPopBottomView=(TextView)view.findViewById(R.id.car_pop_bottom);
		// The watcher switches between the two key sets and caps the length as the text changes.
		mCPopTextView.addTextChangedListener(mNumberWatcher);
		mCPopTextView.setCursorVisible(false);//去掉光标
		mParentLayout.setOnClickListener(this);
		mCPopSureView.setOnClickListener(this);
		listenGridViewClick();
		if(mNumberAdapter==null){
			mNumberAdapter=new YYCCarNumberAdapter();
		}
		mNumberAdapter.setCarNumberData(mCarNum1,mNumberType);
		mCarNumGridView.setAdapter(mNumberAdapter);
	}
	
	/*
	 * 车牌  词监听
	 */
	private TextWatcher mNumberWatcher=new TextWatcher() {
		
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
			//输入框只能输入7个车牌
			if(s.length()==1){
				// Length 1 means the first key was just entered, so the grid switches to mCarNum2.
				// Length 0, after backspacing to empty, switches back. Posting through mHandler
				// lets the adapter swap run after the text change has finished.
				Message message=new Message();
				message.what=1;
				mHandler.sendMessage(message);
			}else if(s.length()==0){
				Message message=new Message();
				message.what=0;
				mHandler.sendMessage(message);
			}else if(s.length()>7){
				// Grid keys add one character at a time, so too long means 8. Deleting index 7
				// trims it to 7, and setText fires this watcher again with length 7, which matches
				// no branch.
				s.delete(7, 8);
				mCPopTextView.setText(s);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) {
			int what=msg.what;
			if(mNumberAdapter==null){
				mNumberAdapter=new YYCCarNumberAdapter();
			}
			if(what==1){
				mCPopBottomView.setVisibility(View.GONE);
				mNumberType=2;
				mNumberAdapter.setCarNumberData(mCarNum2,mNumberType);
			}else{
				mCPopBottomView.setVisibility(View.VISIBLE);
				mNumberType=1;
				mNumberAdapter.setCarNumberData(mCarNum1, mNumberType);
			}
			mCarNumGridView.setAdapter(mNumberAdapter);
		};
	};
	
	/*
	 * 点击车牌  排列
	 */
	private void listenGridViewClick(){
		mCarNumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Appends the key at the tapped position from whichever array mNumberType selects.
				// The empty-text branch yields the same result as appending to an empty string.
				String tempText=mCPopTextView.getText().toString();
				if(!TextUtils.isEmpty(tempText)){
					if(mNumberType==1){
						tempText=tempText+mCarNum1[position];
					}else{
						tempText=tempText+mCarNum2[position];
					}
				}else{
					if(mNumberType==1){
						tempText=mCarNum1[position];
					}else{
						tempText=mCarNum2[position];
					}
				}
				mCPopTextView.setText(tempText);
				// Position 41 exists only in mCarNum2 and holds an empty string. The append above
				// therefore left the text unchanged, and this removes the last character: tapping
				// it on "京A12" gives "京A1". Deleting down to empty makes the watcher restore the
				// mCarNum1 keys.
				if(position==41){
					Editable editable=mCPopTextView.getText();
					editable.delete(editable.length()-1, editable.length());
					mCPopTextView.setText(editable);
				}
			}
		});
	}
	
	/**
	 * 显示车牌编写pop
	 */
	private void showCarNumberPop() {
		// Must be called before hideCarNumberPop or settingCarNum, which use the popup fields this
		// call binds.
		mLogHelper.loge(THIS_FILE, "showCarNumberPop");
		initCarNumberPop();
		mCarNumLayout.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.pop_in));
		mCarPop.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 隐藏pop
	 */
	private void hideCarNumberPop() {
		//关闭时，回到默认状态
		mNumberType=1;
		// The window is dismissed right after pop_out starts, and clearAnimation then removes the
		// animation from the layout.
		mCarNumLayout.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.pop_out));
		mCarPop.dismiss();
		mCarNumLayout.clearAnimation();
	}
	
	private void settingCarNum(){
		// The watcher caps the text at 7, so only a text of exactly 7 characters passes. A shorter
		// text gets a toast and the popup stays open. On success the plate goes into the
		// application's car info domain and into the label.
		if(mCPopTextView.getText().toString().length()<7){
			Toast.makeText(this, R.string.car_number_error, Toast.LENGTH_SHORT).show();
		}else{
			hideCarNumberPop();
			mApplication.getmCarInfoDomain().setCarNum(mCPopTextView.getText().toString());
			mNumView.setText(mCPopTextView.getText().toString());
		}
	}
	
	
	private void carColorIntent(){
		// The flag is set as the picker starts, so that on return the next onResume shows the
		// chosen color in mode 1.
		Intent intent=new Intent(this, YYCCarColorInfoActivity.class);
		startActivity(intent);
		mIsShowColor=true;
	}
	
	private void carModleIntent(){
		// Same pattern as carColorIntent, for the model picker.
		Intent intent=new Intent(this, YYCCarBrandInfoActivity.class);
		startActivity(intent);
		mIsShowModel=true;
	}
	
	/**
	 * 确认添加车辆
	 */
	private void sureClick(){
		// All three fields of the shared domain must be non-empty first. Mode 0 then just
		// finishes, which leaves the pick in the shared domain.
		if(TextUtils.isEmpty(mInfoDomain.getCarNum())||TextUtils.isEmpty(mInfoDomain.getCarColor())
				||TextUtils.isEmpty(mInfoDomain.getCarBrank())){
			Toast.makeText(this, R.string.car_info_all, Toast.LENGTH_SHORT).show();
		}else{
			if(mType==0){
				finish();
			}else{
				// Mode 1 also refuses while any label still shows its placeholder text.
				// handleCarListResult puts the placeholders back after each successful reload, so
				// each new car needs all three fields chosen again.
				if(getString(R.string.car_number2).equals(mNumView.getText())
						||getString(R.string.car_brand2).equals(mModleView.getText())
						||getString(R.string.car_color2).equals(mColorView.getText())){
					Toast.makeText(this, R.string.fill_address_no_all, Toast.LENGTH_SHORT).show();
				}else{
					saveCarInfoPrompt();
				}
			}
		}
	}
	
	/**
	 * 设置默认车辆
	 */
	private void setDefaultCarPrompt(final int index){
		 // Yes sends the set-default request for the tapped index; no only closes the dialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(YYCCarInfoActivity.this);
	        builder.setMessage(getString(R.string.fill_car_isdefault));
	        
	        builder.setPositiveButton(getString(R.string.yes),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        setDefaultCarRequest(index);
	                    }
	                });

	        builder.setNegativeButton(getString(R.string.no),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.show();
	}
	
	private void setDefaultCarRequest(int index){
		// The response goes through handleAddResultString, so a success reloads the list the same
		// way as after adding a car.
		final DialogUtils dialogUtils=new DialogUtils(this);
		dialogUtils.showDialog("正在设置。。。");
		RequestParams params=new RequestParams();
		// Resolved against the list on display, as in deleteCar.
		params.put("carId", (mCarDomains!=null?mCarDomains:mConsumerDomain.getCarList()).get(index).getId());
		YYCUserClient.post("consumer/setDefaultCar",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String resultString=new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				handleAddResultString(resultString, dialogUtils);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				// A failure only hides the dialog; unlike add and delete, no toast is shown.
				dialogUtils.hideDialog();
			}
		});
	}
	
	/**
	 * 保存车辆信息
	 */
	private void saveCarInfoPrompt(){
		 // Both answers save the car. They differ only in the default flag set on mInfoDomain,
		 // which sendAddCarRequest then reads.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.fill_car_isdefault));
	        
	        builder.setPositiveButton(getString(R.string.yes),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        mInfoDomain.setDefaultCar(true);
	                        sendAddCarRequest();
	                    }
	                });

	        builder.setNegativeButton(getString(R.string.no),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        mInfoDomain.setDefaultCar(false);
	                        sendAddCarRequest();
	                    }
	                });
	        builder.show();
	}
	
	private void sendAddCarRequest(){
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params=new RequestParams();
		params.put("carNum", mInfoDomain.getCarNum());
		//车辆类型id
		params.put("carModelId", mInfoDomain.getCarModelId());
		params.put("carColor", mInfoDomain.getCarColor());	
		params.put("carModel", mInfoDomain.getCarBrank());
		// The boolean is sent as the text "true" or "false".
		params.put("isDefault", mInfoDomain.isDefaultCar()+"");
		final DialogUtils mDialogUtils=new DialogUtils(this);
		mDialogUtils.showDialog("正在添加。。。");
		YYCUserClient.post("consumer/carAdd", params, new AsyncHttpResponseHandler() {
			@Override
			  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString=new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				handleAddResultString(resultString, mDialogUtils);
			}
			  
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				Toast.makeText(YYCCarInfoActivity.this, 
						R.string.tianjiacheliang_fail, Toast.LENGTH_SHORT).show();
				mDialogUtils.hideDialog();
			}
		});
	}
	
	private void handleAddResultString(String resultString,DialogUtils dialogUtils){
		JSONObject json=(JSONObject) JSON.parse(resultString);
		// This method also handles set-default responses. On code 0 the list is reloaded, and
		// getCarList hides the progress dialog when that request ends; otherwise it is hidden here.
		// The server message is shown in either case.
		int status=(Integer) json.get("code");
		String message=json.getString("message");
		if(status==0){
			getCarList(dialogUtils);
		}else{
			dialogUtils.hideDialog();
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	//添加删除车辆后，更新车辆列表
	private void getCarList(final DialogUtils dialogUtils) {
		// Takes over the progress dialog from the caller and hides it on both outcomes. On success
		// it is hidden only after the result has been applied.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		YYCUserClient.post("consumer/carList", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				handleCarListResult(resultString);
				dialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				dialogUtils.hideDialog();
			}
		});
	}

	private void handleCarListResult(String resultString) {
			// On code 0 the server list replaces mCarDomains. For example, after deleting the only
			// car the list has size 0 and the often section is hidden. On any other code nothing
			// on screen changes.
			JSONObject json = (JSONObject) JSON.parse(resultString);
			int status = (Integer) json.get("code");
			if (status == 0) {
				mCarDomains = JSON.parseArray(json.getString("carList"),
						ConsumerCarDomain.class);
				if (mCarDomains.size() == 0) {
					mOftenLayout.setVisibility(View.GONE);
				} else {
					mOftenLayout.setVisibility(View.VISIBLE);
					if (mAdapter == null) {
						mAdapter = new YYCCarOfenAdapter();
					}
					// An existing adapter is reused and given the new list, then set again and
					// notified so the rows redraw.
					mAdapter.setCarDomains(mCarDomains);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
				// The labels go back to their placeholder texts, which sureClick treats as fields
				// not yet chosen.
				mNumView.setText(R.string.car_number2);
				mColorView.setText(R.string.car_color2);
				mModleView.setText(R.string.car_brand2);
				if(mConsumerDomain!=null){
					// Keeps the consumer's list equal to what the adapter shows, since list taps
					// index into it.
					mConsumerDomain.setCarList(mCarDomains);
				}
			}

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}
		// Back stops here and closes the screen only through back(); other keys go on to the system.
		return keyCode==KeyEvent.KEYCODE_BACK||super.onKeyDown(keyCode, event);
	};
	
	/**
	 * Leaving mode 0 clears the pick. Leaving mode 1 puts the first car of the list on display (the
	 * reloaded list, or before any reload the consumer's) into the shared domain, or empty fields
	 * when there is no car.
	 */
	private void back(){
		if(mType==0){
			mInfoDomain.setCarColor("");
			mInfoDomain.setCarBrank("");
			mInfoDomain.setCarNum("");
		}else{
			// Uses mCarDomains once a reload has set it. Before that it uses the consumer's list.
			// With neither a reload nor a consumer, carDomains stays null and the fields below are
			// emptied.
			List<ConsumerCarDomain> carDomains=mCarDomains!=null||mConsumerDomain==null?mCarDomains:mConsumerDomain.getCarList();
			if(carDomains!=null&&carDomains.size()>0){
				ConsumerCarDomain domain=carDomains.get(0);
				mInfoDomain.setCarColor(domain.getCarColor());
				mInfoDomain.setCarBrank(domain.getCarModel());
				mInfoDomain.setCarNum(domain.getCarNum());
				mInfoDomain.setCarModelId(domain.getCarModelId());
			}else{
				mInfoDomain.setCarColor("");
				mInfoDomain.setCarBrank("");
				mInfoDomain.setCarNum("");
			}
		}
		mIsShowColor=false;
		mIsShowModel=false;
		finish();
	}

	@Override
	public void onClick(View v) {
		// The popup ids arrive only after initCarNumberPop has registered them. car_pop_parent
		// closes the popup, and car_pop_sure tries to accept the plate.
		switch (v.getId()) {
		case R.id.car_number_info:
			showCarNumberPop();
			break;
		case R.id.car_brand_info:
			carModleIntent();
			break;
		case R.id.car_color_info:
			carColorIntent();
			break;
		case R.id.car_sure:
			sureClick();
			break;
		case R.id.car_pop_parent:
			hideCarNumberPop();
			break;
		case R.id.car_pop_sure:
			settingCarNum();
			break;
		case R.id.actionbar_back:
			back();
			break;
		default:
			break;
		}
	}
}

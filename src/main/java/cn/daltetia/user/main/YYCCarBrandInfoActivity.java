/*
 * Shows car brands fetched from the server as a list grouped by initial letter, with a side letter
 * bar that jumps to a group. onCreate registers a receiver that closes the screen on a finish
 * broadcast, then initView wires the side bar and back button and initData starts the request.
 * handleResultString groups the parsed brands and creates the adapter, which the side bar listener
 * then uses to look up positions. The receiver is unregistered in onDestroy.
 */
package cn.daltetia.user.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCCarCategoryAdapter;
import cn.daltetia.user.domain.CarCategoryDomain;
import cn.daltetia.user.domain.CarOCategoryDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;
import cn.daltetia.user.widget.SideBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class YYCCarBrandInfoActivity extends Activity {
	private static final String THIS_FILE = "YYCCarBrandInfoActivity";
	private ListView mListView;
	private List<CarCategoryDomain> mCategoryDomains;
	/**
	 * Groups in order of first appearance of each initial; its being non-empty also guards the
	 * side bar listener, since the adapter is created in the same step.
	 */
	private List<CarOCategoryDomain> mOCategoryDomains;
	private YYCCarCategoryAdapter mCarCategoryAdapter;
	private LogHelper mLogHelper;
	private DialogUtils mDialogUtils;
	private TextView mDialogView;
	private SideBar mSideBar;
	private View mActionView;
	private LinearLayout mBackLayout;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_car_modle_category);
		mLogHelper = LogHelper.getInstance();
		mDialogUtils = new DialogUtils(this);
		// Registered here and unregistered in onDestroy, so it is live for the activity's whole
		// life; any broadcast with this action finishes the screen.
		IntentFilter filter = new IntentFilter("data.broadcast.action.finish");
		registerReceiver(broadcastReceiver, filter);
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
		getActionBar().hide();
		mListView = (ListView)findViewById(R.id.car_category_listview);
		mActionView = findViewById(R.id.car_category_actionbar);
		mBackLayout = (LinearLayout)mActionView.findViewById(R.id.actionbar_back);
		mTextView = (TextView)mActionView.findViewById(R.id.actionbar_textview);
		mDialogView = (TextView)findViewById(R.id.car_category_dialog);
		mSideBar = (SideBar)findViewById(R.id.car_category_sidrbar);
		// Alpha 200 out of 255 makes the letter popup's background partly see-through.
		mDialogView.getBackground().setAlpha(200);

		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Skips touches before data loads; mCarCategoryAdapter is only set once the groups
				// exist.
				if(mOCategoryDomains != null && mOCategoryDomains.size()>0){
				     //该字母首次出现的位置
	                 int position = mCarCategoryAdapter.getPositionForSection(s.charAt(0));
	                 // -1 means no group starts with that letter, so the list does not move.
	                 if(position != -1){
	                     mListView.setSelection(position);
	                 }
				}
			}
			
		});
		
		
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		mTextView.setText(R.string.car_modle_select);
		if(CommonUtils.isNetworkConnection()){
			sendCarListRequest();
		}else{
			Toast.makeText(this, R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}
		mSideBar.setTextView(mDialogView);
	}

	private void sendCarListRequest() {
		mDialogUtils.showDialog("正在加载。。。");
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this,true);
		YYCUserClient.post("dict/carCategory", new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				handleResultString(resultString);
				// The dialog is hidden only after the adapter has been set.
				mDialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mLogHelper.loge(THIS_FILE,"获取数据出错");
				mDialogUtils.hideDialog();
				Toast.makeText(YYCCarBrandInfoActivity.this, R.string.pinpai_fail, Toast.LENGTH_SHORT).show();
			}
		});
	
	}
	
	private void handleResultString(String resultString) {
		JSONObject json = (JSONObject)JSON.parse(resultString);
		int status = (Integer)json.get("code");
		// A non-zero code shows the server's message and leaves the list without an adapter.
		if(status == 0){
			// Groups brands by getInitial() in one pass: the map points each key at the same list
			// stored in its group, so later brands are appended in place. Initials A, B, A give
			// groups A [1st, 3rd] and B [2nd], in first-seen order with no sorting.
			Map<String, List<CarCategoryDomain>> tempMap = new HashMap<String, List<CarCategoryDomain>>();
			mCategoryDomains = JSON.parseArray(
					json.getString("categoryList"), CarCategoryDomain.class);
			mOCategoryDomains = new ArrayList<CarOCategoryDomain>();
			for(int i = 0;i<mCategoryDomains.size();i++){
				CarCategoryDomain categoryDomain = mCategoryDomains.get(i);
				String key = categoryDomain.getInitial();
				if(tempMap.containsKey(key)){
					List<CarCategoryDomain> list = tempMap.get(key);
					list.add(categoryDomain);
				}else{
					CarOCategoryDomain oCategoryDomain = new CarOCategoryDomain();
					oCategoryDomain.setKey(key);
					List<CarCategoryDomain> list = new ArrayList<CarCategoryDomain>();
					list.add(categoryDomain);
					oCategoryDomain.setmCategoryDomains(list);
					mOCategoryDomains.add(oCategoryDomain);
					tempMap.put(key, list);
				}
			}
			mLogHelper.loge(THIS_FILE, ""+mOCategoryDomains.size());
			mCarCategoryAdapter = new YYCCarCategoryAdapter(this);
			mCarCategoryAdapter.setCategoryDatas(mOCategoryDomains);
			mListView.setAdapter(mCarCategoryAdapter);
		}else{
			Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
		}
		
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}

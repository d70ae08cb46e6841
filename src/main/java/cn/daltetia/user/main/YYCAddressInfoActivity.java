/*
 * Lets the user pick a neighborhood, either from the consumer's saved addresses or from a server
 * list that can be narrowed by a text search, and writes the choice into the application object
 * before finishing. Loading runs as a chain: initData checks the network and calls getCityRequest,
 * whose result picks a city id that sendNeighborhoodRequest then sends along with the stored
 * coordinates. Every list shown goes through setDataToAdapter, which records it in
 * mCurNeighborthDomains so a tapped row is resolved against the same list the user sees. Typing
 * posts each non-empty text through mHandler to searchRequest, and emptying the field restores the
 * full list.
 */
package cn.daltetia.user.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCAddressAdapte;
import cn.daltetia.user.adapter.YYCAddressOftenAdapte;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CityDomain;
import cn.daltetia.user.domain.ConsumerAddressDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.domain.NeighborthDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class YYCAddressInfoActivity extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "YYCAdressInfoActivity";
	private LinearLayout mBackLayout;
	private TextView mTextView;
	private View mActionbarView;
	
	/**
	 * Full neighborhood list from the last successful neighborhood request; search results never
	 * overwrite it, so clearing the search can restore it.
	 */
	private List<NeighborthDomain> mNeighborthDomains;
	/**
	 * Latest search results; reset to an empty list by mHandler before each search request is
	 * sent.
	 */
	private List<NeighborthDomain> mTempNeighborthDomains;
	/**
	 * The list currently bound to the adapter, which the row click handler uses to map a position
	 * to a neighborhood.
	 */
	private List<NeighborthDomain> mCurNeighborthDomains;
	private List<CityDomain> mCityDomains;
	
	/**
	 * Id of the matched city, sent with both the neighborhood and search requests; it stays 0
	 * until a city name in the server list matches.
	 */
	private long mCityId;
	/**
	 * Read from the address_type extra, defaulting to 0; only type 0 shows saved addresses and
	 * writes the pick into the car info domain.
	 */
	private int mAddressType;
	
	private EditText mSearchText;
	private ImageView mSearchView;
	private ImageView mClearView;
	private CustomListView mListView;
	private YYCAddressAdapte mAdapte;
	private LogHelper mLogHelper;
	private DialogUtils mDialogUtils;
	
	private CustomListView mOftenView;
	private YYCAddressOftenAdapte mOftenAdapte;
	
	private LinearLayout mOftenLayout;
	
	private YYCUserApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_address_info);
		mLogHelper = LogHelper.getInstance();
		mApplication = YYCUserApplication.getInstance();
		mAddressType = getIntent().getIntExtra("address_type", 0);
		mDialogUtils = new DialogUtils(this);
		// initView must run first, because initData writes into the title and list views that
		// initView looks up.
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
	private void initView(){
		hideActionBar();
		mActionbarView = findViewById(R.id.address_actionbar);
		mBackLayout = (LinearLayout)mActionbarView.findViewById(R.id.actionbar_back);
		mTextView = (TextView)mActionbarView.findViewById(R.id.actionbar_textview);
		mOftenView = (CustomListView)findViewById(R.id.address_often_listview);
		mSearchText = (EditText)findViewById(R.id.address_search_text);
		mSearchView = (ImageView)findViewById(R.id.address_search);
		mClearView = (ImageView)findViewById(R.id.address_clear);
		mListView = (CustomListView)findViewById(R.id.address_listview);
		mOftenLayout = (LinearLayout)findViewById(R.id.address_often_layout);
		setNeighborClickListenter();
		
		mClearView.setOnClickListener(this);
		mSearchText.addTextChangedListener(mWatcher);
		mBackLayout.setOnClickListener(this);
		
	}
	private void setNeighborClickListenter(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// Type 0 fills the car info name and id and clears the address remark; any other
				// type stores the whole neighborhood object on the application.
				if(mAddressType == 0){
					mApplication.getmCarInfoDomain().setNeighborth(mCurNeighborthDomains.get(position).getName());
					mApplication.getmCarInfoDomain().setNeighborthId(mCurNeighborthDomains.get(position).getId());
					mApplication.getmCarInfoDomain().setAddressRemark("");
				}else{
					mApplication.setmNeighborthDomain(mCurNeighborthDomains.get(position));
				}
				finish();
			}
		
		});
		mOftenView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// Indexes the consumer's address list directly, which is the same list handed to
				// the often adapter in initData, so row positions line up.
				ConsumerAddressDomain addressDomain = mApplication.getmConsumerDomain().getAddressList().get(position);
				mApplication.getmCarInfoDomain().setNeighborth(addressDomain.getName());
				mApplication.getmCarInfoDomain().setNeighborthId(addressDomain.getNeighborthId());
				mApplication.getmCarInfoDomain().setAddressRemark(addressDomain.getAddressRemark());
				finish();
			}
		
		});
	}

	private void initData() {
		mTextView.setText(R.string.address_select);
		if(mAddressType == 0){
			ConsumerDomain consumerDomain = mApplication.getmConsumerDomain();
			if (consumerDomain != null) {
				List<ConsumerAddressDomain> addressDomains = consumerDomain.getAddressList();
				// The saved-address section is shown only for type 0 with a non-empty list; a null
				// consumer or an empty list hides it.
				if (addressDomains != null && addressDomains.size() > 0) {
					mOftenLayout.setVisibility(View.VISIBLE);
					mOftenAdapte = new YYCAddressOftenAdapte();
					mOftenAdapte.setAddressDomains(addressDomains);
					mOftenView.setAdapter(mOftenAdapte);
				} else {
					//隐藏常用地址
					mOftenLayout.setVisibility(View.GONE);
				}
			} else {
				//隐藏常用地址
				mOftenLayout.setVisibility(View.GONE);
			}
		}else{
			mOftenLayout.setVisibility(View.GONE);
		}
		//获取城市列表
		if(CommonUtils.isNetworkConnection()){
			// Without a connection nothing is requested, so both lists stay empty until the screen
			// is opened again.
			getCityRequest();
		}else{
			Toast.makeText(this, R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}
	}
	private void getCityRequest() {
		// One dialog covers both the city and neighborhood loads: the neighborhood request
		// callbacks hide it, or the city callbacks when no neighborhood request follows.
		mDialogUtils.showDialog("正在加载。。。");
		// Headers are added to the shared client before each post; every request method in this
		// class repeats this step.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		YYCUserClient.post("dict/deptList", new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				hanldeCityResultString(resultString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				mDialogUtils.hideDialog();
				Toast.makeText(YYCAddressInfoActivity.this, R.string.xiaoquleibiao_fail, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	/**
	 * Picks mCityId from the server's city list: the application's stored city name if one is set,
	 * otherwise the name 北京市. With several equal names the last one wins; with none, mCityId keeps
	 * its earlier value. For example, no stored city and a list [X id 5, 北京市 id 7] gives mCityId
	 * 7.
	 */
	private void hanldeCityResultString(String resultString){
		JSONObject json = (JSONObject)JSON.parse(resultString);
		// The code field is cast straight to Integer, so it must arrive as a JSON integer; 0 means
		// success.
		int status = (Integer)json.get("code");
		String message = json.getString("message");
		if(status == 0){
			
			mCityDomains = JSON.parseArray(json.getString("deptList"), CityDomain.class);
			for(int i = 0;i<mCityDomains.size();i++){
				if(TextUtils.isEmpty(mApplication.getmCity())){
					if(mCityDomains.get(i).getName().equals("北京市")){
						mCityId = mCityDomains.get(i).getId();
					}
				}else{
					if(mCityDomains.get(i).getName().equals(mApplication.getmCity())){
						mCityId = mCityDomains.get(i).getId();
					}
				}
				
			}
			// The neighborhood request is sent only after the city id is chosen, and its callbacks
			// take over hiding the loading dialog.
			sendNeighborhoodRequest();
		}else{
			// No follow-up request is made on this path, so the dialog is hidden here.
			mDialogUtils.hideDialog();
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	private void sendNeighborhoodRequest() {
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		params.put("cityId", ""+mCityId);
		// Coordinates are taken from the application object as stored and sent as strings.
		params.put("lon", ""+mApplication.getmLontitude());
		params.put("lat", ""+mApplication.getmLatitude());
		YYCUserClient.post("dict/neighborhoodList", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				handleNeighborResultString(resultString);
				// On success the dialog is hidden only after the list has been bound.
				mDialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mDialogUtils.hideDialog();
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				Toast.makeText(YYCAddressInfoActivity.this, R.string.xiaoquleibiao_fail, Toast.LENGTH_SHORT).show();
				
			}
		});
	
	}

	private void handleNeighborResultString(String resultString) {
		JSONObject json = (JSONObject)JSON.parse(resultString);
		int status = (Integer)json.get("code");
		String message = json.getString("message");
		if(status == 0){
			mNeighborthDomains = JSON.parseArray(json.getString("neighborhoodList"), NeighborthDomain.class);
			setDataToAdapter(mNeighborthDomains);
		
		}else{
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		
		
	}
	/**
	 * Records the shown list, reuses a single adapter for both the full and the search lists, and
	 * rebinds it to the list view.
	 */
	private void setDataToAdapter(List<NeighborthDomain> neighborthDomains){
		mCurNeighborthDomains = neighborthDomains;
		if(mAdapte == null){
			mAdapte = new YYCAddressAdapte();
		}
		mAdapte.setNeighborDatas(neighborthDomains);
		mListView.setAdapter(mAdapte);
		mAdapte.notifyDataSetChanged();
	}
	private void searchRequest(final String searchString){
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		params.put("cityId", ""+mCityId);
		// Search is scoped by the current city id only; no coordinates are sent.
		params.put("search", searchString);
		YYCUserClient.post("dict/neighborhoodSearchList", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				// A result for text no longer in the field is dropped, so it cannot replace the
				// restored full list or a newer result.
				if(searchString.equals(mSearchText.getText().toString())){
					handleSearchNeighborResultString(resultString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				// Failure only shows a toast; the list keeps whatever it showed before.
				Toast.makeText(YYCAddressInfoActivity.this, R.string.xiaoquleibiao_fail2, Toast.LENGTH_SHORT).show();
				
			}
		});
	
	}
	private void handleSearchNeighborResultString(String resultString) {
		JSONObject json = (JSONObject)JSON.parse(resultString);
		int status = (Integer)json.get("code");
		String message = json.getString("message");
		if(status == 0){
			// Results go into the temporary list, leaving mNeighborthDomains intact for clearText
			// and for an emptied field.
			mTempNeighborthDomains = JSON.parseArray(json.getString("neighborhoodList"), NeighborthDomain.class);
			setDataToAdapter(mTempNeighborthDomains);
		}else{
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		
		
	}
	private void clearText(){
		// Setting empty text also fires the watcher's empty branch, which restores the full list
		// as well.
		mSearchText.setText("");
		setDataToAdapter(mNeighborthDomains);
	}
	/**
	 * Created as a field on the UI thread, so search messages run on the main looper after
	 * afterTextChanged returns; dispatchMessage is overridden, so every message starts a search
	 * with msg.obj as the text.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			String searchString = (String)msg.obj;
			mTempNeighborthDomains = new ArrayList<NeighborthDomain>();
			searchRequest(searchString);
		}
		
	};
	
	private TextWatcher mWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			mLogHelper.loge(THIS_FILE, "Editable" + s.toString());
			// Empty text swaps the clear icon for the search icon and shows the full list again
			// without a request.
			if(s.length() == 0){
				mClearView.setVisibility(View.GONE);
				mSearchView.setVisibility(View.VISIBLE);
				setDataToAdapter(mNeighborthDomains);
			}else{
				mClearView.setVisibility(View.VISIBLE);
				mSearchView.setVisibility(View.GONE);
				// Each non-empty edit posts one message, so typing "ab" sends two searches; the
				// check in searchRequest drops the reply for "a" once the field holds "ab".
				Message message = new Message();
				message.obj = s.toString();
				mHandler.sendMessage(message);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	};
	
	private void hideActionBar(){
		getActionBar().hide();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.address_clear:
				clearText();
				break;
			case R.id.actionbar_back:
				finish();
				break;
		}
	}
}

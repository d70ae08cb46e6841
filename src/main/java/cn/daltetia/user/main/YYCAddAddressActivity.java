/*
 * Activity screen for adding a consumer address and managing the saved ones. A new address pairs a
 * neighbourhood, read from the application object, with a remark typed here. Tapping a saved
 * address offers to make it the default, and a long press offers to delete it. Each server change
 * (add, set default, delete) that answers with code 0 reloads the address list, and the reload
 * replaces both the list on display and the consumer's list. Leaving by the back key or the back
 * button copies the first address into the application's car info and then finishes.
 */
package cn.daltetia.user.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCAddressOftenAdapte;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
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

import java.util.List;

import org.apache.http.Header;

public class YYCAddAddressActivity extends Activity implements View.OnClickListener{
	private static final String THIS_FILE = "YYCAddAddressActivity";
	private View mActionBarView;
	private LinearLayout mBackLayout;
	private TextView mTextView;
	private RelativeLayout mSaveLayout,mLocationLayout;
	private EditText mEditText;
	private CustomListView mListView;
	private TextView mLocationView;
	private LinearLayout mOftenLayout;
	private YYCUserApplication mApplication;
	private ConsumerDomain mConsumerDomain;
	/**
	 * Holds the same reference as the application's neighbourhood. It is refreshed in onResume and
	 * again in saveAddress, and saveAddressToService reads its id, name, lon and lat.
	 */
	private NeighborthDomain mNeighborthDomain;
	/**
	 * Set by whichever button the save prompt gets, just before the upload.
	 */
	private boolean mIsDefault;//是否设置为默认
	/**
	 * Read from the remark field in saveAddress and sent as addressRemark.
	 */
	private String mRemark;
	private LogHelper mLogHelper;
	/**
	 * Created in initData only when the consumer already has addresses, otherwise created on the
	 * first reload that returns a non-empty list.
	 */
	private YYCAddressOftenAdapte mAdapte;
	/**
	 * Null until the first reload with code 0. After that it is never reset, even when the reload
	 * returns an empty list.
	 */
	private List<ConsumerAddressDomain> mAddressBeans;//地址列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_address_add);
		
		mLogHelper = LogHelper.getInstance();
		mApplication = YYCUserApplication.getInstance();
		
		initView();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
		
		// Runs each time the screen comes to the front, including on return from the search
		// screen, so the chosen neighbourhood's name is shown. A null neighbourhood or an empty
		// name leaves the current text as it is.
		mNeighborthDomain = mApplication.getmNeighborthDomain();
		if(mNeighborthDomain != null && !TextUtils.isEmpty(mNeighborthDomain.getName())){
			mLocationView.setText(mNeighborthDomain.getName());
		}
	}
	
	private void initView() {
		getActionBar().hide();//隐藏标题栏
		
		mActionBarView = findViewById(R.id.address_add_actionbar);
		mBackLayout = (LinearLayout) mActionBarView.findViewById(R.id.actionbar_back);
		mTextView = (TextView) mActionBarView.findViewById(R.id.actionbar_textview);
		mSaveLayout = (RelativeLayout) findViewById(R.id.address_add_sure);
		mLocationLayout = (RelativeLayout) findViewById(R.id.address_add_info);
		mEditText = (EditText) findViewById(R.id.address_add_remark_view);
		mListView = (CustomListView) findViewById(R.id.address_add_listview);
		mLocationView = (TextView) findViewById(R.id.address_add_text);
		mOftenLayout = (LinearLayout) findViewById(R.id.address_add_often_layout);
		
		mBackLayout.setOnClickListener(this);
		mLocationLayout.setOnClickListener(this);
		mSaveLayout.setOnClickListener(this);
		// Registers both the item long-click (delete) and the item click (set default).
		listviewSetLongClickListener();
	}
	
	/**
	 * listview长按事件
	 */
	private void listviewSetLongClickListener(){
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteAddressPrompt(position);
				// Returning true consumes the long press, so the same gesture does not also fire
				// the item click and its set-default prompt.
				return true;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				setDefaultAddressPrompt(position);
			}
		});
	}

	/**
	 * 根据全局对象获取地址信息
	 */
	private void initData() {
		mTextView.setText(R.string.fill_address_add);
		
		mConsumerDomain = mApplication.getmConsumerDomain();
		// Without a consumer, or with an empty list, the section is hidden and no adapter is set,
		// so no item can be clicked until a reload fills the list.
		if(mConsumerDomain != null){//全局对象里面有地址信息
			List<ConsumerAddressDomain> mAddressDomains = mConsumerDomain.getAddressList();
			if(mAddressDomains != null && mAddressDomains.size() > 0){
				mAdapte = new YYCAddressOftenAdapte();
				mAdapte.setAddressDomains(mAddressDomains);
				mListView.setAdapter(mAdapte);
			}else {
				mOftenLayout.setVisibility(View.GONE);
			}
		}else {
			mOftenLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 提示 设置默认地址
	 * @param position
	 */
	private void setDefaultAddressPrompt(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(YYCAddAddressActivity.this);
		builder.setMessage(getString(R.string.fill_address_isdefault));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The request is sent only after Yes; No just closes the prompt.
				setDefaultAddressRequest(position);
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

	/**
	 *设置默认地址
	 * @param position
	 */
	private void setDefaultAddressRequest(int position) {
		final DialogUtils dialogUtils = new DialogUtils(YYCAddAddressActivity.this);
		// The progress dialog is handed through the callbacks. On code 0 it is hidden by
		// getAddressList once the reload ends, otherwise by this request's own handlers.
		dialogUtils.showDialog("正在设置。。。");
		RequestParams params = new RequestParams();
		// The position indexes the list on display: the last reloaded list when one exists,
		// otherwise the consumer's list that initData gave to the adapter.
		List<ConsumerAddressDomain> addressDomains = mAddressBeans != null ? mAddressBeans : mConsumerDomain.getAddressList();
		// The address id comes from the entry at the tapped position.
		params.put("addressId", addressDomains.get(position).getId());
		YYCUserClient.post("consumer/setDefaultAddress", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String resultString = new String(response);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				handleDefaultResult(resultString,dialogUtils);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				dialogUtils.hideDialog();
			}
		});
	}
	
	/**
	 * 处理设置默认地址对象
	 * @param resultString
	 * @param dialogUtils
	 */
	private void handleDefaultResult(String resultString, final DialogUtils dialogUtils) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		// Code 0 counts as success. Any other code only hides the dialog and shows the server's
		// message.
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if(status == 0){
			getAddressList(dialogUtils);
			// Clears the selected neighbourhood, so a later save needs a new selection; the form
			// shows its prompt again, as the name is no longer chosen.
			mApplication.setmNeighborthDomain(null);
			mLocationView.setText(R.string.fill_car_location);
		}else {
			dialogUtils.hideDialog();
		}
		// The message is shown in either case, right after the reload is sent, so it appears
		// before the list refreshes.
		Toast.makeText(YYCAddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳转到小区搜索页面
	 */
	private void allLocationIntent() {
		Intent locationIntent = new Intent(this,YYCAddressInfoActivity.class);
		// No result is awaited. The neighbourhood picked there is read back from the application
		// when this screen resumes.
		locationIntent.putExtra("address_type", 1);
		startActivity(locationIntent);
	}
	
	/**
	 * 保存地址（上传到服务器）
	 */
	private void saveAddress() {
		// Both the neighbourhood name and the remark must be non-empty. For example, a chosen
		// neighbourhood with an empty remark shows the fill-all toast and sends nothing.
		mRemark = mEditText.getText().toString();
		mNeighborthDomain = mApplication.getmNeighborthDomain();
		if(mNeighborthDomain != null){
			if(TextUtils.isEmpty(mNeighborthDomain.getName()) || TextUtils.isEmpty(mRemark)){
				Toast.makeText(YYCAddAddressActivity.this, R.string.fill_address_no_all, Toast.LENGTH_SHORT).show();
				return;
			}
		}else {
			Toast.makeText(YYCAddAddressActivity.this, R.string.fill_address_no_all, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Connectivity is checked before the prompt, so offline no dialog opens and nothing is
		// sent.
		if(CommonUtils.isNetworkConnection()){
			saveAddressPrompt();
		}else {
			Toast.makeText(this, R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提示是否为默认地址
	 */
	private void saveAddressPrompt() {
		// Both buttons upload the address and differ only in mIsDefault. Closing the prompt any
		// other way sends nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(YYCAddAddressActivity.this);
		builder.setMessage(getString(R.string.fill_address_isdefault));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mIsDefault = true;
				saveAddressToService();
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mIsDefault = false;
				saveAddressToService();
			}
		});
		builder.show();
	}

	/**
	 * 上传地址
	 */
	private void saveAddressToService() {
		final DialogUtils dialogUtils = new DialogUtils(this);
		dialogUtils.showDialog("正在添加。。。");
		RequestParams params = new RequestParams();
		// mNeighborthDomain was re-read and checked for null in saveAddress just before the
		// prompt, so it is the neighbourhood that passed validation.
		params.put("neighborthId", mNeighborthDomain.getId());
		params.put("name", mNeighborthDomain.getName());
		// localName is always sent as an empty string.
		params.put("localName", "");
		params.put("addressRemark", mRemark);
		// Sent as the text "true" or "false".
		params.put("isDefault", mIsDefault+"");
		params.put("lon", mNeighborthDomain.getLon());
		params.put("lat", mNeighborthDomain.getLat());
		
		YYCUserClient.post("consumer/addressAdd", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String resultString = new String(response);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				handleAddResult(resultString,dialogUtils);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				dialogUtils.hideDialog();
			}
		});
	}

	/**
	 * 处理返回的 信息
	 * @param response
	 * @param dialogUtils 
	 */
	private void handleAddResult(String response, final DialogUtils dialogUtils) {
		JSONObject objectJson = (JSONObject) JSON.parse(response);
		int status = (Integer) objectJson.get("code");
		String message = objectJson.getString("message");
		if(status == 0){
			// On success the form is reset: the location prompt text and an empty remark. The
			// neighbourhood is then cleared below, so the next save is refused until a new one is
			// chosen.
			mLocationView.setText(R.string.fill_car_location);
			mEditText.setText("");
			
			getAddressList(dialogUtils);
			mApplication.setmNeighborthDomain(null);
		}else {
			// On failure the form keeps its values, so the user can save again without re-entering
			// them.
			dialogUtils.hideDialog();
		}
		Toast.makeText(YYCAddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取常用地址列表
	 * @param dialogUtils 
	 */
	private void getAddressList(final DialogUtils dialogUtils) {
		// The request header is added to the shared client before this post, which sends no
		// parameters.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCAddAddressActivity.this, true);
		YYCUserClient.post("consumer/addressList", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String resultString = new String(response);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				// The list is handled before the dialog is hidden, so the progress dialog stays up
				// until the display is updated.
				handleAddressList(resultString);
				dialogUtils.hideDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				dialogUtils.hideDialog();
			}
		});
	}

	/**
	 * 处理 地址列表
	 * @param response
	 */
	private void handleAddressList(String response) {
		JSONObject objectJson = (JSONObject) JSON.parse(response);
		// A non-zero code leaves both the displayed list and the consumer's list unchanged.
		int code = (Integer)objectJson.get("code");
		if(code == 0){//返回的状态码正确
			// From here on mAddressBeans is non-null. Setting the default, deleteAddress and back
			// then use it instead of the consumer's list.
			mAddressBeans = JSON.parseArray(objectJson.getString("addressList"), ConsumerAddressDomain.class);
			
			// An empty result still replaces mAddressBeans. Back then writes empty strings into
			// the car info, even if the consumer's original list had entries.
			if(mAddressBeans.size() == 0){//没有数据
				mOftenLayout.setVisibility(View.GONE);
			}else {//有数据 显示
				mOftenLayout.setVisibility(View.VISIBLE);
				
				// The existing adapter is reused and only its data is swapped.
				if(mAdapte == null){
					mAdapte = new YYCAddressOftenAdapte();
				}
				mAdapte.setAddressDomains(mAddressBeans);
				mListView.setAdapter(mAdapte);
				mAdapte.notifyDataSetChanged();
			}
			
			// Keeps the consumer's list equal to the reloaded one, so other screens show the
			// reloaded addresses.
			if(mConsumerDomain != null){
				mConsumerDomain.setAddressList(mAddressBeans);
			}
		}
	}

	/**
	 * listview长按提示 删除
	 * @param position
	 */
	private void deleteAddressPrompt(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(YYCAddAddressActivity.this);
		builder.setMessage(getString(R.string.fill_address_delete));
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Connectivity is checked only after the user confirms the delete.
				if(CommonUtils.isNetworkConnection()){
					deleteAddress(position);
				}else {
					Toast.makeText(YYCAddAddressActivity.this, R.string.network_not_user, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 删除 地址
	 * @param position
	 */
	private void deleteAddress(int position) {
		// Takes the entry from the list on display, using the same choice as
		// setDefaultAddressRequest.
		ConsumerAddressDomain addressDomain = null; 
		if(mAddressBeans != null){
			addressDomain = mAddressBeans.get(position);
		}else {
			List<ConsumerAddressDomain> mAddressDomains = mConsumerDomain.getAddressList();
			addressDomain = mAddressDomains.get(position);
		}
		
		final DialogUtils dialogUtils = new DialogUtils(YYCAddAddressActivity.this);
		dialogUtils.showDialog("正在删除。。。");
		// Adds the same request header that getAddressList adds, before posting the delete.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCAddAddressActivity.this, true);
		RequestParams params = new RequestParams();
		params.put("addressId", addressDomain.getId());
		YYCUserClient.post("consumer/addressDelete", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String resultString = new String(response);
				mLogHelper.loge(THIS_FILE, "resultString"+resultString);
				handleAddressDelete(resultString,dialogUtils);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				dialogUtils.hideDialog();
			}
		});
	}

	/**
	 * 处理 删除返回信息
	 * @param response
	 * @param dialogUtils
	 */
	private void handleAddressDelete(String response,
			final DialogUtils dialogUtils) {
		JSONObject objectJson = (JSONObject) JSON.parse(response);
		int status = (Integer) objectJson.get("code");
		String message = objectJson.getString("message");
		if(status == 0){
			// On success, the list is reloaded and the dialog is hidden when the reload ends.
			getAddressList(dialogUtils);
		}else {
			dialogUtils.hideDialog();
		}
		Toast.makeText(YYCAddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 返回 值到下单页面（第一个 赋值到下单页面）
	 */
	private void back() {
		// The first entry of the list on display is copied into the car info for the order
		// page: the last reloaded list, or before any reload on this screen the consumer's list.
		// With no addresses the three fields are set to empty strings.
		CarInfoDomain carInfoDomain = mApplication.getmCarInfoDomain();
		// Trace: if mAddressBeans is non-null it is used. If it is null and there is no consumer,
		// mAddressBeans, still null, is chosen and the else branch writes empty strings. Otherwise
		// the consumer's list is used.
		List<ConsumerAddressDomain> addressDomains = mAddressBeans != null || mConsumerDomain == null ? mAddressBeans : mConsumerDomain.getAddressList();
		if(addressDomains != null && addressDomains.size() > 0){//默认有值
			// Only index 0 is copied. After a reload that is the first entry the server returned.
			ConsumerAddressDomain addressDomain = addressDomains.get(0);
			carInfoDomain.setAddressRemark(addressDomain.getAddressRemark());
			carInfoDomain.setNeighborth(addressDomain.getName());
			carInfoDomain.setNeighborthId(addressDomain.getNeighborthId());
		}else {
			carInfoDomain.setAddressRemark("");
			carInfoDomain.setNeighborth("");
			carInfoDomain.setNeighborthId("");
		} 
		// finish runs after the car info is written, in both branches.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and goes through back() so the car info is updated before finish; other
		// keys go on to the system.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		// Back returns true whether or not back() finished the screen. Every other key returns
		// what the superclass decides.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// Exactly the three views given this listener in initView reach this switch.
		switch (v.getId()) {
		case R.id.address_add_info://小区选择界面,添加小区地址
			allLocationIntent();
			break;
		case R.id.address_add_sure://保存地址
			saveAddress();
			break;
		case R.id.actionbar_back:
			back();
			break;
		}
	}
	
}

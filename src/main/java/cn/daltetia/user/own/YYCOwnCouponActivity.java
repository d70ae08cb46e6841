/*
 * Shows the user's coupons and, unless the screen was opened with coupon_type 1, lets the user
 * pick one. onCreate reads the type, builds the views and starts the fetch. getCouponFromService
 * shows a loading dialog, posts to consumer/couponObtainList without parameters, and hides the
 * dialog in both callbacks. A successful reply fills mCouponDomains and the adapter from the same
 * list, so a tapped position indexes straight into it. A picked coupon is handed back by storing
 * it on the application object before finishing.
 */
package cn.daltetia.user.own;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCOwnCouponAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CouponDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

public class YYCOwnCouponActivity extends Activity{
	private static final String THIS_FILE = "YYCOwnCouponActivity";
	private LogHelper mLogHelper;
	private View mActionBar;
	private LinearLayout mBackLayout;
	private TextView mTextView;
	private DialogUtils mDialogUtils;
	private YYCUserApplication mApplication;
	
	private ListView mListView;
	private YYCOwnCouponAdapter mAdapter;
	
	private List<CouponDomain> mCouponDomains;
	/**
	 * Read from the coupon_type extra and defaulting to 0; the value 1 makes the list view-only,
	 * and any other value enables selection.
	 */
	private int mCouponType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_coupon_list);
		mLogHelper = LogHelper.getInstance();
		mApplication = YYCUserApplication.getInstance();
		// Dialog helper bound to this activity, shown while the request is in flight.
		mDialogUtils = new DialogUtils(this);
		mCouponType = getIntent().getIntExtra("coupon_type", 0);
		initView();
		initData();
	}
	
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }
	private void initView(){
		getActionBar().hide();
		mActionBar = findViewById(R.id.own_coupon_actionbar);
		mListView = (ListView)findViewById(R.id.own_coupon_listview);
		mBackLayout = (LinearLayout)mActionBar.findViewById(R.id.actionbar_back);
		mTextView = (TextView)mActionBar.findViewById(R.id.actionbar_textview);
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: when the screen is opened without the extra, mCouponType is 0, so a tap
				// selects; with 1, a tap does nothing.
				if(mCouponType !=1){
					CouponDomain couponDomain = mCouponDomains.get(position);
					// Status 2 rejects the coupon with a toast and keeps the screen open; any
					// other status is accepted.
					if(couponDomain.getStatus() != 2){
						// The choice is stored on the application singleton; no result intent is
						// set, and finish follows immediately.
						mApplication.setmCouponDomain(couponDomain);
						finish();
					}else{
						Toast.makeText(YYCOwnCouponActivity.this, R.string.own_yhj_sx, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private void initData(){
		mTextView.setText(R.string.own_yhj);
		// When offline, neither the dialog nor the request starts.
		if(CommonUtils.isNetworkConnection()){
			getCouponFromService();
		}else{
			Toast.makeText(this, R.string.network_not_user,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getCouponFromService(){
		mDialogUtils.showDialog("正在加载。。。");
		// Headers are applied to the shared client before the post is issued.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		YYCUserClient.post("consumer/couponObtainList", new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				handleResultString(resultString);
				// The dialog is hidden only after the list has been bound.
				mDialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				Toast.makeText(YYCOwnCouponActivity.this, R.string.youhuijuan_fail, Toast.LENGTH_SHORT).show();
				mDialogUtils.hideDialog();
			}
		});
	}
	
	private void handleResultString(String resultString){

		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		// Non-zero codes are dropped without a toast, and the list is left as it was.
		if(status == 0){
			mCouponDomains = JSON.parseArray(json.getString("couponList"), CouponDomain.class);
			// Unlike the card screens, this sets the adapter even for an empty array.
			mAdapter = new YYCOwnCouponAdapter(this,mCouponDomains);
			mListView.setAdapter(mAdapter);
		}
	}
}

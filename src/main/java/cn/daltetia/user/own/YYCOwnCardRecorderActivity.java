/*
 * Lists the user's card usage history fetched from the server, reusing the card-list layout.
 * onCreate finds the views. initData then sets the title and, if a network is available, posts the
 * stored consumer id to washCard/consumeHistory. The asynchronous reply goes to
 * hanldeResultString, which parses the cardUseList array into record objects and binds them
 * through an adapter. Failures and non-zero codes are reported with toasts, and the action-bar
 * back area finishes the activity.
 */
package cn.daltetia.user.own;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCOwnMyCardRecordAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.MyCardRecordDomain;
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
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

public class YYCOwnCardRecorderActivity extends Activity implements View.OnClickListener{
	/**
	 * Log tag; it holds the same text as the card list activity's tag, so filtering logs by this
	 * tag returns lines from both screens.
	 */
	private static final String THIS_FILE = "YYCOwnOwnCardMyActivity";
	private LogHelper mLogHelper;
	private View mActionBarView;
	private LinearLayout mBackLayout;
	private TextView mTextView;
	private ListView mListView;
	private YYCOwnMyCardRecordAdapter myCardAdapter;
	
	private List<MyCardRecordDomain> myCardDomains;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout and view ids as the card list screen; only the title, endpoint, JSON key and
		// adapter differ.
		setContentView(R.layout.own_card_my_listview);
		mLogHelper = LogHelper.getInstance();
		initView();
		// Order matters: initData uses the title view that initView assigns.
		initData();
	}
	
	public void onResume() {
        super.onResume();
        // Each analytics resume here is matched by a pause call in onPause.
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
		mActionBarView = findViewById(R.id.own_card_my_actionbar);
		mBackLayout = (LinearLayout)mActionBarView.findViewById(R.id.actionbar_back);
		mTextView = (TextView)mActionBarView.findViewById(R.id.actionbar_textview);
		mListView = (ListView)findViewById(R.id.own_card_my_listview);
		mBackLayout.setOnClickListener(this);
	}
	
	private void initData(){
		// This title is what distinguishes the screen from the card list, which shares its layout.
		mTextView.setText(R.string.own_xck_use);
		if(CommonUtils.isNetworkConnection()){
			getCardRecorderFromService();
		}else{
			Toast.makeText(YYCUserApplication.getInstance(), R.string.network_not_user,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getCardRecorderFromService(){

		// Headers are applied to the shared client before the post is issued.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCUserApplication.getInstance(), true);
		RequestParams params = new RequestParams();
		// The consumer id comes from stored preferences, and the request carries whatever value is
		// stored there.
		params.put("consumerId", PrefHelper.getUserId(YYCUserApplication.getInstance()));
		YYCUserClient.post("washCard/consumeHistory", params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				hanldeResultString(resultString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				Toast.makeText(YYCUserApplication.getInstance(), R.string.buycard_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void hanldeResultString(String resultString){

		JSONObject json = (JSONObject) JSON.parse(resultString);
		// The cast assumes code arrives as an integer; zero means success.
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if(status == 0){
			myCardDomains = JSON.parseArray(json.getString("cardUseList"), MyCardRecordDomain.class);
			// With zero records the adapter is never set, which leaves the list blank.
			if(myCardDomains.size()>0){
				myCardAdapter  = new YYCOwnMyCardRecordAdapter(myCardDomains);
				mListView.setAdapter(myCardAdapter);
			}
		}else{
			// For any non-zero code, the server's message text is shown as-is.
			Toast.makeText(YYCUserApplication.getInstance(),message,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		}
	}
}

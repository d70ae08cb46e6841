/*
 * Shows the signed-in user's cards in a list fetched from the server. onCreate builds the views.
 * initData then sets the title and, when a network is available, posts the stored user id to
 * washCard/myCardList. The asynchronous reply reaches hanldeResultString, which parses the card
 * array and binds it to the list through an adapter. Failures and non-zero result codes appear
 * only as toasts, and the back area in the custom action bar closes the screen.
 */
package cn.daltetia.user.own;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCOwnMyCardAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.MyCardDomain;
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

public class YYCOwnCardMyActivity extends Activity implements View.OnClickListener{
	private static final String THIS_FILE = "YYCOwnOwnCardMyActivity";
	private LogHelper mLogHelper;
	private View mActionBarView;
	private LinearLayout mBackLayout;
	private TextView mTextView;
	private ListView mListView;
	private YYCOwnMyCardAdapter myCardAdapter;
	
	/**
	 * Filled only by a successful response and stays null until then.
	 */
	private List<MyCardDomain> myCardDomains;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_card_my_listview);
		mLogHelper = LogHelper.getInstance();
		// initView must run first because initData writes into the title view that initView looks
		// up.
		initView();
		initData();
	}
	
	public void onResume() {
        super.onResume();
        // Both analytics agents are told of the resume here and of the pause in onPause, so each
        // call here has a matching call there.
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }
	private void initView(){
		// The system action bar is hidden; the title and back area live in an included layout
		// found by id.
		getActionBar().hide();
		mActionBarView = findViewById(R.id.own_card_my_actionbar);
		mBackLayout = (LinearLayout)mActionBarView.findViewById(R.id.actionbar_back);
		mTextView = (TextView)mActionBarView.findViewById(R.id.actionbar_textview);
		mListView = (ListView)findViewById(R.id.own_card_my_listview);
		mBackLayout.setOnClickListener(this);
	}
	
	private void initData(){
		mTextView.setText(R.string.own_xck_my);
		// Without a connection no request is sent and the list stays empty.
		if(CommonUtils.isNetworkConnection()){
			getMyCardFromService();
		}else{
			Toast.makeText(YYCUserApplication.getInstance(), R.string.network_not_user,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getMyCardFromService(){

		// Headers are applied to the shared client before the post, so this request is sent with
		// them.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCUserApplication.getInstance(), true);
		RequestParams params = new RequestParams();
		params.put("consumerId", PrefHelper.getUserId(YYCUserApplication.getInstance()));
		YYCUserClient.post("washCard/myCardList", params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset.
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
		// Expects an integer code; 0 means success, and any other value shows the server's
		// message.
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if(status == 0){
			myCardDomains = JSON.parseArray(json.getString("cardList"), MyCardDomain.class);
			// An empty array leaves the list without an adapter, so nothing is shown and no
			// empty-state view appears.
			if(myCardDomains.size()>0){
				myCardAdapter  = new YYCOwnMyCardAdapter(myCardDomains);
				mListView.setAdapter(myCardAdapter);
			}
		}else{
			Toast.makeText(YYCUserApplication.getInstance(),message,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

		// Only the back area is registered with this listener, so any other id falls through and
		// is ignored.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		}
	}
}

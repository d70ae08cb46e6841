/*
 * Lets a user activate a card with a typed key. Tapping the button checks the key and sends a
 * logged-out user to the login screen with login_type 6. Otherwise it posts the key with the
 * stored user id and phone to washCard/activeCard while a progress dialog is shown. A code 0 reply
 * updates the card count on the cached consumer, if one exists, and closes the host activity. The
 * server message is toasted for every parsed reply.
 */
package cn.daltetia.user.own;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garlero.xchell.user.R;

import org.apache.http.Header;

public class YYCOwnCardActivateFragment extends Fragment implements View.OnClickListener {

	private static final String THIS_FILE = "YYCOwnCardActivateFragment";
	private RelativeLayout mActivateLayout;
	private EditText mActivateText;
	private String mActivateString;
	private YYCUserApplication mApplication;
	private LogHelper mLogHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogHelper = LogHelper.getInstance();
		mApplication = YYCUserApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with the application context and no parent, so the root view gets
		// no layout params from container.
		View view = LayoutInflater.from(YYCUserApplication.getInstance()).inflate(R.layout.own_card_activate, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		mActivateText = (EditText) v.findViewById(R.id.own_card_activate_text);
		mActivateLayout = (RelativeLayout) v.findViewById(R.id.own_card_activate_button);
		mActivateLayout.setOnClickListener(this);
	}

	private void checkData() {
		// The key is not trimmed, so a key made only of spaces passes the empty check and is sent.
		mActivateString = mActivateText.getText().toString();
		if (TextUtils.isEmpty(mActivateString)) {
			Toast.makeText(YYCUserApplication.getInstance(), R.string.own_xck_activate_null, Toast.LENGTH_SHORT).show();
		} else {
			String userSession = PrefHelper.getUserSession(YYCUserApplication.getInstance());
			// 如果没有登录，跳转到登录页面去登录
			if (TextUtils.isEmpty(userSession)) {
				// login_type 6：从激活前往登录
				Intent loginIntent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
				loginIntent.putExtra("login_type", 6);
				// Nothing is sent on this path. Activation happens only on a later tap, once a
				// session is stored.
				startActivity(loginIntent);
			} else {
				sendActiviteToService();
			}
		}
	}

	private void sendActiviteToService() {
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCUserApplication.getInstance(), true);
		RequestParams params = new RequestParams();
		params.put("userId", PrefHelper.getUserId(YYCUserApplication.getInstance()));
		params.put("activityKey", mActivateString);
		params.put("userType", "1");
		params.put("phone",PrefHelper.getUserPhone(YYCUserApplication.getInstance()));
		// The dialog is built from the host activity, so the fragment must still be attached when
		// the tap arrives.
		final DialogUtils dialogUtils=new DialogUtils(YYCOwnCardActivateFragment.this.getActivity());
		dialogUtils.showDialog("正在激活。。。");
		YYCUserClient.post("washCard/activeCard", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				hanldeResultString(resultString);
				// The dialog is hidden after handling, so it stays up while the response is parsed
				// and the toast is queued.
				dialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				// A network or HTTP failure shows the generic buy-card failure text instead of a
				// server message.
				Toast.makeText(YYCUserApplication.getInstance(), R.string.buycard_fail, Toast.LENGTH_SHORT).show();
				dialogUtils.hideDialog();
			}
		});
	}

	private void hanldeResultString(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		if (status == 0) {
			int cardNum = json.getIntValue("cardNum");
			// The cached consumer is nulled by logout on the about screen, so the count is written
			// only when a consumer exists.
			if (mApplication.getmConsumerDomain() != null) {
				mApplication.getmConsumerDomain().setCardNum(cardNum);
			}
			// The user may have left the screen before the answer came.
			if (getActivity() != null) {
				getActivity().finish();
			}
		} 
		// This toast sits outside the status check, so a non-zero code still shows the server's
		// message. That message is the only feedback for a rejected key.
		Toast.makeText(YYCUserApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.own_card_activate_button:
			checkData();
			break;
		default:
			break;
		}
	}

}

/*
 * Loads one of two red-packet lists from the server and shows it in a ListView: the obtained list
 * when the "fragment_state" argument is 0, otherwise the consumed list. onCreate reads that
 * argument and keeps the host activity. onCreateView inflates the list and posts the request, but
 * only while the network is connected. The response handler parses the JSON, asks the activity to
 * redraw the score for the obtained list, then binds a fresh adapter. A loading dialog is shown
 * before the post and hidden by both the success and failure callbacks.
 */
package cn.daltetia.user.own;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCOwnHBAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.RedpacketDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;

import java.util.List;

import org.apache.http.Header;

public class YYCOwnHBFragment extends Fragment {
	private final static String THIS_FILE = "YYCOwnHBFragment";
	private ListView mListView;
	private int mType;
	private YYCOwnHBAdapter mOwnHBAdapter;
	private DialogUtils mDialogUtils;
	private LogHelper mLogHelper;
	private List<RedpacketDomain> mDomains;
	private YYCOwnHBActivity mOwnHBActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogHelper = LogHelper.getInstance();
		mDialogUtils = new DialogUtils(getActivity());
		// getArguments() must be non-null and hold "fragment_state"; 0 selects the obtained list
		// and every other value the consumed one.
		mType = getArguments().getInt("fragment_state");
		// The host must be a YYCOwnHBActivity or this cast throws; handleResultString calls
		// setScoreValue on it.
		mOwnHBActivity = (YYCOwnHBActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(YYCUserApplication.getInstance())
				.inflate(R.layout.own_hongbao_listview, null);
		mListView = (ListView) view.findViewById(R.id.own_hb_listview);
		// With no network the request is skipped and the list gets no adapter; each new view sends
		// its own request.
		if (CommonUtils.isNetworkConnection()) {
			getRedpacketFromService();
		} else {
			Toast.makeText(YYCUserApplication.getInstance(),
					R.string.network_not_user, Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	private void getRedpacketFromService() {
		AddRequestHeader.addHeader(YYCUserClient.getClient(),
				YYCUserApplication.getInstance(), true);
		String url = null;
		if (mType == 0) {
			url = "consumer/redpacketObtainList";
		} else {
			url = "consumer/redpacketConsumeList";
		}
		mDialogUtils.showDialog("正在加载。。。");
		AddRequestHeader.addHeader(YYCUserClient.getClient(),
				YYCUserApplication.getInstance(), true);
		YYCUserClient.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset.
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				handleResultString(resultString);
				mDialogUtils.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
				mDialogUtils.hideDialog();
				Toast.makeText(YYCUserApplication.getInstance(),
						R.string.hongbao_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void handleResultString(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);

		// The "code" value must be present as an Integer; any non-zero code leaves the list and
		// score untouched.
		int status = (Integer) json.get("code");
		if (status == 0) {
			// Only the obtained list carries "total". It becomes the stored user score before the
			// activity redraws it; with no consumer loaded yet (opened from the notification) it is
			// skipped.
			if (mType == 0 && YYCUserApplication.getInstance().getmConsumerDomain() != null) {
				YYCUserApplication.getInstance()
						.getmConsumerDomain()
						.setScore(json.getDoubleValue("total"));
				mOwnHBActivity.setScoreValue();
			}
			// Each successful response replaces the whole adapter rather than updating the old
			// one.
			mDomains = JSON.parseArray(json.getString("redpacketList"),
					RedpacketDomain.class);
			mOwnHBAdapter = new YYCOwnHBAdapter(
					YYCUserApplication.getInstance(), mDomains, mType);
			mListView.setAdapter(mOwnHBAdapter);
		}

	}
}

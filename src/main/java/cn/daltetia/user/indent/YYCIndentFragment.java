/*
 * Shows the customer's orders as either pending or history, chosen by the "fragment_state"
 * argument. Each time the fragment resumes with a network connection and a stored session, it
 * posts to one of two endpoints and parses the JSON reply. The reply either fills the list through
 * a new adapter or, when empty, shows a placeholder image. Without a connection or session, the
 * image shows straight away. Tapping a row opens the detail activity for the order at that
 * position in mIndentDomains.
 */
package cn.daltetia.user.indent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCIndentAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.IndentDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;

import java.util.List;

import org.apache.http.Header;

/**
 * @description 订单类别下面的 “待处理”订单
 * 		                   “历史” 订单
 */
public class YYCIndentFragment extends Fragment{
	/**
	 * Tag passed to the log helper with each message.
	 */
	private static final String THIS_FILE = "YYCIndentFragment";
	// ui element 
	private ListView         mListView;
	private ImageView        mNullView;
	private YYCIndentAdapter mAdapter;
	// indent相关
	private int                     mIndentType;
	/**
	 * Last list parsed from a successful reply. The click listener indexes it by row position, so
	 * it must stay in step with the adapter's data.
	 */
	private List<IndentDomain>      mIndentDomains;
	// help class instance
	private LogHelper               mLogHelper;
	private DialogUtils             mDialogUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogHelper=LogHelper.getInstance();
		// 0, which is also the default when the argument is absent, loads pending orders, and any
		// other value loads history. getArguments() must not be null here.
		mIndentType=getArguments().getInt("fragment_state",0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View   view=LayoutInflater.from(YYCUserApplication.getInstance()).inflate(R.layout.indent_fragment, null);
		initView(view);
		return view;
	}
	/**
	 * 在界面恢复的时候重新加载订单，判断是否有订单
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A new dialog helper is made on each resume so that it belongs to the current activity
		// before the request shows it.
		mDialogUtils=new DialogUtils(getActivity());
		// Loading needs both a connection and a non-empty session. Failing either check hides the
		// list and shows the image, even if the list held earlier data.
		if(CommonUtils.isNetworkConnection()&&(!TextUtils.isEmpty(PrefHelper.getUserSession(YYCUserApplication.getInstance())))){
			getIndentFromService();
		} else{
			mListView.setVisibility(View.GONE);
			mNullView.setVisibility(View.VISIBLE);
		}
	}


	private void initView(View view) {
		mListView=(ListView) view.findViewById(R.id.indent_listview);
		mNullView=(ImageView) view.findViewById(R.id.indent_no_data);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(YYCUserApplication.getInstance(),YYCIndentDetailActivity.class);
				// Sends the order at the tapped position. "indent_type" is 0 for every row,
				// whichever list this fragment shows.
				intent.putExtra("indent", mIndentDomains.get(position));
				intent.putExtra("indent_type", 0);
				startActivity(intent);
			}
		});
	}

	/**
	 * @description 获取订单中从服务器获取数据
	 */
	private void getIndentFromService(){
		AddRequestHeader.addHeader(YYCUserClient.getClient(), getActivity(), true);
		String        url=null;
		// For example, mIndentType 0 posts to "indent/consumerTodo" and 1 posts to
		// "indent/consumerHistory".
		if(mIndentType==0){
			url="indent/consumerTodo";
		}else{
			url="indent/consumerHistory";
		}
		mDialogUtils.showDialog("正在加载。。。");
		// The header is added again, with the application context, just before the post is sent.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCUserApplication.getInstance(), true);
		YYCUserClient.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString=new String(responseBody);
				mLogHelper.loge(THIS_FILE,"resultString"+resultString);
				hanldeResultString(resultString);
				mDialogUtils.hideDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mLogHelper.loge(THIS_FILE,"获取数据出错");
				Toast.makeText(YYCUserApplication.getInstance(), R.string.dingdanliebiao_fail, Toast.LENGTH_SHORT).show();
				mDialogUtils.hideDialog();
			}
		});
	}

	private void hanldeResultString(String resultString) {
		// The reply must be a JSON object with an integer "code". Only code 0 changes the views;
		// other codes leave the list or image as they were.
		JSONObject  json=(JSONObject) JSON.parse(resultString);
		int         status=(Integer) json.get("code");
		if(status==0){
			mIndentDomains=JSON.parseArray(json.getString("indentList"),IndentDomain.class);
			// An empty "indentList" swaps the list for the image instead of showing an empty list.
			if(mIndentDomains.size()>0){
				mListView.setVisibility(View.VISIBLE);
				mNullView.setVisibility(View.GONE);
				// Each successful load builds a fresh adapter that replaces the previous one.
				mAdapter=new YYCIndentAdapter(getActivity());
				mAdapter.setIndentData(mIndentDomains);
				mListView.setAdapter(mAdapter);
			} else{
				mListView.setVisibility(View.GONE);
				mNullView.setVisibility(View.VISIBLE);
			}
		}
	}
	

}

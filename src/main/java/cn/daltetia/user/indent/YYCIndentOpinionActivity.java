/*
 * Lets the customer give improvement feedback (type 1) or praise (any other type) on one order. On
 * creation it sets the texts for the type and fetches the list of selectable reasons. Once that
 * list arrives, it asks for the feedback already stored for the order; if any exists, it checks
 * the matching reasons, shows the leftover free text and locks the screen. Otherwise the user
 * toggles reasons and types text, and commit joins them with "###" and posts the result. A success
 * code closes the screen. mTypeDomains holds the check flags shared by the click handler, the
 * reply handlers and the commit step.
 */
package cn.daltetia.user.indent;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCIndentOpinionAdapter;
import cn.daltetia.user.domain.IndentIdeaTypeDomain;
import cn.daltetia.user.utils.AddRequestHeader;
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
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * @description 获取服务器的数据，进行监听，布置，处理
 */
public class YYCIndentOpinionActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Tag passed to the log helper with each message.
	 */
	private static final String THIS_FILE = "YYCIndentImproveActivity";

	// ui element
	private View mActionBarView;
	private LinearLayout mBackLayout;
	private TextView mTextView;
	private TextView mPromptView;
	private CustomListView mListView;
	private EditText mEditText;
	private RelativeLayout mCommitLayout;
	private YYCIndentOpinionAdapter mAdapter;

	// 数据相关网络传输以及存储
	private List<IndentIdeaTypeDomain> mTypeDomains = new ArrayList<IndentIdeaTypeDomain>();

	// help class instance
	private LogHelper mLogHelper;
	//entrance data
	private int    mType;//type 为1的话是改进意见，否则是表扬意见
	/**
	 * Order id from the "indent_id" extra, sent with every request this screen makes.
	 */
	private String mIndentId;
	//member var
	private String mEdittextService;//保存从服务器获取的输入意见

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indent_improve);
		mLogHelper = LogHelper.getInstance();
		// Defaults to 1, so the improvement mode, when the extra is absent.
		mType=getIntent().getIntExtra("indent_opinion",1);
		mIndentId=getIntent().getStringExtra("indent_id");
		initView();
		initData();
	}

	/**
	 * @description 初始化界面和点击事件监听
	 */
	private void initView() {
		// The platform action bar is hidden; the custom bar in the layout supplies the back button
		// and title.
		getActionBar().hide();
		mActionBarView = findViewById(R.id.indent_improve_actionbar);
		mBackLayout = (LinearLayout) mActionBarView
				.findViewById(R.id.actionbar_back);
		mTextView = (TextView) mActionBarView
				.findViewById(R.id.actionbar_textview);
		mPromptView = (TextView) findViewById(R.id.indent_improve_prompt);
		mListView = (CustomListView) findViewById(R.id.indent_improve_listview);
		mEditText = (EditText) findViewById(R.id.indent_improve_text);
		mCommitLayout = (RelativeLayout) findViewById(R.id.indent_improve_sure);
		mBackLayout.setOnClickListener(this);
		mCommitLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tapped reason's check flag, which commitReason later reads to build
				// the submitted text.
				if (mTypeDomains.get(position).isCheck()) {
					mTypeDomains.get(position).setCheck(false);
				} else {
					mTypeDomains.get(position).setCheck(true);
				}
				if (mAdapter == null) {
					mAdapter = new YYCIndentOpinionAdapter();
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics tracking is paired with the matching calls in onPause.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}
	private void initData(){
		if(mType==1){
			mPromptView.setText(R.string.indent_improve);
			mTextView.setText(R.string.indent_qgj);
			mEditText.setHint(R.string.indent_improve5);
		} else{
			mTextView.setText(R.string.indent_qby);
			mPromptView.setText(R.string.indent_praise);
			mEditText.setHint(R.string.indent_improve6);
		}
		getOpinionFromService();
	}
	
	/**
	 * @description getOpinionFromService() 从服务器获取数据
	 */
	private void getOpinionFromService() {
		RequestParams params = new RequestParams();
		// The type is sent as a string, for example 1 becomes "1".
		params.put("ideaType", mType+"");
		params.put("indentId", mIndentId);
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		YYCUserClient.post("dict/indentIdeaTypeList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						hanldeResultString(resultString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
						Toast.makeText(YYCIndentOpinionActivity.this, "获取数据出错", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * @description hanldeResultString() 处理从服务器获取到的数据
	 */
	private void hanldeResultString(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		if (status == 0) {
			// Stored feedback is fetched only after the reason list loads with code 0. Its reply
			// comes through a later callback, after the list and adapter below have been set.
			getPraiseOrImprovement();
			mTypeDomains = JSON.parseArray(json.getString("typeList"),
					IndentIdeaTypeDomain.class);
			mAdapter = new YYCIndentOpinionAdapter();
			mAdapter.setIdeaData(mTypeDomains);
			mListView.setAdapter(mAdapter);
		}
	}
	/**
	 * @description 从服务器获取判断条件
	 */
	private void getPraiseOrImprovement(){
		RequestParams     params=new RequestParams();
		params.put("indentId", mIndentId);
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		String       url=null;
		// Type 1 reads the stored improvement feedback, and any other type reads the stored
		// praise, matching the endpoints used when sending.
		if(mType==1){
			url="indent/getImprovement";
		} else{
			url="indent/getPraise";
		}
		YYCUserClient.post(url,  params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString"
						+ resultString);
				handleResultGetImproveInfo(resultString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
			}
		});
		
	}
	/**
	 * @description handleResultGetImproveInfo() 处理从服务器获取到的条件数据
	 */
	private void handleResultGetImproveInfo(String resultString){
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		if (status == 0) {
			// "reason" holds the stored feedback in the same "###"-joined form that commitReason
			// builds.
			String reason=json.getString("reason");
			checkIsSelect(reason);
		}
	}
	/**
	 * @description checkIsSelect() 根据服务器已有的意见设置选中状态，并禁止再次编辑
	 */
	private void checkIsSelect(String reason){
		// An empty or missing reason means no feedback is stored yet, so the screen stays
		// editable.
		if(!TextUtils.isEmpty(reason)){
			// For example, "A###B###my text" splits into "A", "B" and "my text". Each item whose
			// idea equals one of the parts is checked.
			String[] reasons=reason.split("###");
			List<String> reasonList=new ArrayList<String>();
			Collections.addAll(reasonList, reasons);
			for(int i=0;i<mTypeDomains.size();i++){
				IndentIdeaTypeDomain domain=mTypeDomains.get(i);
				for(int j=0;j<reasonList.size();j++){
					String   reasonJ=reasonList.get(j);
					if(domain.getIdea().equals(reasonJ)){
						domain.setCheck(true);
					}
				}
			}
			// The last part is taken as the typed text. If it equals an idea name, it was a
			// checked reason and the box stays empty. For example, "A###B" with both as ideas
			// gives "B", which matches, so the text becomes "".
			mEdittextService=reasons[reasonList.size()-1];
			for(int i=0;i<mTypeDomains.size();i++){
				if(mEdittextService.equals(mTypeDomains.get(i).getIdea())){
					mEdittextService="";
				}
			}
			// Disables the list, stops the text box from taking focus and hides commit, so stored
			// feedback is shown read-only.
			mListView.setEnabled(false);
			mEditText.setFocusable(false);
			mEditText.setText(mEdittextService);
			mAdapter.setIdeaData(mTypeDomains);
			mAdapter.notifyDataSetChanged();
			mCommitLayout.setVisibility(View.INVISIBLE);
		}
	}
	

	/**
	 * @description commitReason() 提交数据所进行的事情
	 */
	private void commitReason() {
		String reason = "";
		// Adds "idea###" for each checked item in list order. For example, with A and B checked
		// this gives "A###B###".
		for (int i = 0; i < mTypeDomains.size(); i++) {
			IndentIdeaTypeDomain domain = mTypeDomains.get(i);
			if (domain.isCheck()) {
				reason += domain.getIdea() + "###";
			}
		}
		String inputReason = mEditText.getText().toString();
		// With no typed text, the trailing three-character separator is cut, so "A###B###" becomes
		// "A###B". With nothing checked and no text, a prompt is shown and nothing is sent.
		if (TextUtils.isEmpty(inputReason)) {
			if (TextUtils.isEmpty(reason)) {
				Toast.makeText(this, R.string.indent_improve_commit_prompt,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				reason=reason.substring(0, reason.length()-3);
			} 
		} else {
			// Typed text goes after the last separator, for example "A###my text", or just "my
			// text" when nothing is checked. checkIsSelect relies on this when it reads the last
			// part as free text.
			reason += inputReason;
		}

		mLogHelper.loge(THIS_FILE, "reason" + reason);
		sendReasonToService(reason);
	}

	/**
	 * @description sendReasonToService() 把意见传给服务器
	 */
	private void sendReasonToService(String reason) {
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		RequestParams params = new RequestParams();
		params.put("indentId", mIndentId);
		params.put("reason", reason);
		String urlString = null;
		// Type 1 posts improvement feedback, and any other type posts praise.
		if (mType == 1) {
			urlString = "indent/setImprovement";
		} else {
			urlString = "indent/setPraise";
		}
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
		YYCUserClient.post(urlString, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String resultString = new String(responseBody);
						mLogHelper.loge(THIS_FILE, "resultString"
								+ resultString);
						hanldeToResultString(resultString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLogHelper.loge(THIS_FILE, "获取数据出错");
					}
				});
	}

	/**
	 * @description hanldeToResultString() 处理返回的数据，并返回到上一页
	 */
	private void hanldeToResultString(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		// The server's message is shown whatever the code; only code 0 closes the screen.
		String message = json.getString("message");
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		int status = (Integer) json.get("code");
		if (status == 0) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes without sending. The commit button checks the input and posts it.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.indent_improve_sure:
			commitReason();
			break;
		default:
			break;
		}
	}
}

/*
 * Buy page: when its view is created, it fetches the purchasable cards from the server (only when
 * the network is up) and lists them. Item taps go to the adapter, whose callbacks onItemClick and
 * onItemRemove track the selected card and its price. The buy button passes the selection to the
 * host activity's showPayPager, so the host must be YYCOwnCardActivity.
 */
package cn.daltetia.user.own;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCOwnBuyCardAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.WashCardDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;

import java.util.List;

import org.apache.http.Header;

public class YYCOwnCardBuyFragment extends Fragment implements View.OnClickListener,YYCOwnBuyCardAdapter.CardOnItemClickListener {
	private static final String THIS_FILE="YYCOwnCardBuyFragment";
	private RelativeLayout mBuyLayout;
	private ListView mListView;
	private LogHelper mLogHelper;
	private List<WashCardDomain> mCardDomains;
	private YYCOwnBuyCardAdapter mBuyCardAdapter;
	/**
	 * 0.0 means nothing is selected; it is set from the chosen card and reset by onItemRemove.
	 */
	private double mCardPrice;
	private WashCardDomain mSelectCardDomain;
	private YYCOwnCardActivity mCardActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogHelper = LogHelper.getInstance();
		// The cast fails if this fragment is hosted by any other activity.
		mCardActivity = (YYCOwnCardActivity)this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(YYCUserApplication.getInstance()).inflate(R.layout.own_card_buy,null);
		initView(view);
		initData();
		return view;
	}
	
	private void initView(View view){
		mBuyLayout = (RelativeLayout)view.findViewById(R.id.own_card_buy_button);
		mBuyLayout.setOnClickListener(this);
		mListView = (ListView)view.findViewById(R.id.own_card_buy_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only informs the adapter; mSelectCardDomain and mCardPrice change solely through
				// the callbacks registered in hanldeResultString.
				mBuyCardAdapter.setSelect(position);
			}
		});
	}
	
	private void initData(){
		// When offline, the list stays empty after the toast and is not fetched again.
		if(CommonUtils.isNetworkConnection()){
			getCardFromService();
		}else{
			Toast.makeText(YYCUserApplication.getInstance(), R.string.network_not_user, Toast.LENGTH_SHORT).show();;
		}
	}
	
	/**
	 * 从服务器获取办理的会员卡数据
	 */
	private void getCardFromService(){
		AddRequestHeader.addHeader(YYCUserClient.getClient(), YYCUserApplication.getInstance(), true);
		YYCUserClient.post("washCard/cardProjectList", new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE,"resultString"+resultString);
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
	
	/**
	 * 处理从服务器返回得到的数据
	 * @param resultString
	 */
	private void hanldeResultString(String resultString){
		JSONObject object = (JSONObject) JSON.parse(resultString);
		int status = (Integer) object.get("code");
		if(status == 0){
			// With code 0, cardProjectList is parsed into WashCardDomain objects; an empty list
			// leaves the ListView without an adapter.
			mCardDomains = JSON.parseArray(object.getString("cardProjectList"), WashCardDomain.class);
			if(mCardDomains.size() > 0){
				mBuyCardAdapter = new YYCOwnBuyCardAdapter(mCardDomains);
				mBuyCardAdapter.setPageOnItemClickListener(this);
				mListView.setAdapter(mBuyCardAdapter);
			}						
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.own_card_buy_button:
				// A card priced 0.0 is treated as unselected. After onItemRemove resets the price
				// to 0.0, tapping buy shows the select-a-card toast instead of the payment popup.
				if(mCardPrice != 0.0 ){
					mCardActivity.showPayPager(mSelectCardDomain);
				}else{
					Toast.makeText(YYCUserApplication.getInstance(), R.string.own_xck_select_card, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onItemClick(int position) {
		// The position indexes mCardDomains, the same list that backs the adapter.
		mSelectCardDomain = mCardDomains.get(position);
		mCardPrice = mSelectCardDomain.getPrice();
		mLogHelper.loge(THIS_FILE,"onItemClick "+mCardPrice);
	}

	@Override
	public void onItemRemove() {
		mCardPrice = 0.0;
	}
	
	

}

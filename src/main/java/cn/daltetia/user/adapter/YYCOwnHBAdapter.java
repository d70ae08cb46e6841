/*
 * Binds RedpacketDomain items to rows of the own_hongbao_list_item layout, each with an icon and a
 * label chosen by the item's type, the obtain time and an amount. The type passed to the
 * constructor stays fixed for the adapter's life and picks one of two amount formats for every
 * row. Rows are recycled through a ViewHolder kept in the view tag.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.RedpacketDomain;

import com.garlero.xchell.user.R;

import java.util.List;

public class YYCOwnHBAdapter extends BaseAdapter {

	private List<RedpacketDomain> mDomains;
	private LayoutInflater mInflater;

	private Context mContext;
	/**
	 * A value of 0 selects the own_myhb_get_score format; any other value selects
	 * own_myhb_put_score.
	 */
	private int mType;

	public YYCOwnHBAdapter(Context context, List<RedpacketDomain> domains, int type) {
		mContext = context;
		mDomains = domains;
		mType = type;
		mInflater = (LayoutInflater) YYCUserApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDomains.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.own_hongbao_list_item, null);
			vh = new ViewHolder();
			vh.typeImageView = (ImageView) convertView.findViewById(R.id.own_hb_item_image);
			vh.typeView = (TextView) convertView.findViewById(R.id.own_hb_item_send);
			vh.typeMoneyView = (TextView) convertView.findViewById(R.id.own_hb_item_money);
			vh.timeView = (TextView) convertView.findViewById(R.id.own_hb_item_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RedpacketDomain domain = mDomains.get(position);
		vh.timeView.setText(domain.getObtainTime());
		int type = domain.getType();
		// Types -1, 1, 2 and 3 map in that order to the own_myhb_type1 to own_myhb_type4 labels,
		// each with its own icon.
		if (type == -1) {
			vh.typeView.setText(R.string.own_myhb_type1);
			vh.typeImageView.setBackgroundResource(R.drawable.ic_fill_vehicle_xi);
		} else if (type == 1) {
			vh.typeView.setText(R.string.own_myhb_type2);
			vh.typeImageView.setBackgroundResource(R.drawable.ic_own_hb_system);
		} else if (type == 2) {
			vh.typeView.setText(R.string.own_myhb_type3);
			vh.typeImageView.setBackgroundResource(R.drawable.ic_own_hb_kefu);
		} else if (type == 3) {
			vh.typeView.setText(R.string.own_myhb_type4);
			vh.typeImageView.setBackgroundResource(R.drawable.ic_own_hb_wallet);
		}
		
		String price;
		// For example, a price of 5 with mType 0 fills own_myhb_get_score with "5"; both branches
		// turn the price into text before formatting.
		if (mType == 0) {
			price = String.format(mContext.getString(R.string.own_myhb_get_score), domain.getPrice() + "");
		} else {
			price = String.format(mContext.getString(R.string.own_myhb_put_score), domain.getPrice() + "");
		}
		vh.typeMoneyView.setText(price);
		return convertView;
	}

	private class ViewHolder {
		ImageView typeImageView;
		TextView typeView;
		TextView typeMoneyView;
		TextView timeView;
	}

}

/*
 * Binds MyCardDomain items to rows of the own_card_my_item layout. Each row shows the card's name,
 * its surplus count in the own_xck_surplus_card format and its end time in the own_xck_end_time
 * format. The list is given at construction and held by reference, and getItem and getItemId both
 * answer with the position itself. Rows are recycled through a ViewHolder kept as the view tag.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.MyCardDomain;

import com.garlero.xchell.user.R;

import java.util.List;

public class YYCOwnMyCardAdapter extends BaseAdapter {

	private List<MyCardDomain> mCardDomains;
	private LayoutInflater mInflater;

	public YYCOwnMyCardAdapter(List<MyCardDomain> cardDomains) {
		mCardDomains = cardDomains;
		mInflater = (LayoutInflater) YYCUserApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCardDomains.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.own_card_my_item, null);
			vh = new ViewHolder();
			vh.numView = (TextView) convertView.findViewById(R.id.own_card_my_num);
			vh.nameView = (TextView) convertView.findViewById(R.id.own_card_my_name);
			vh.timeView = (TextView) convertView.findViewById(R.id.own_card_my_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyCardDomain cardDomain = mCardDomains.get(position);
		vh.nameView.setText(cardDomain.getName());
		// The format strings come from the application instance rather than a passed context, so
		// the adapter needs no context of its own.
		vh.numView.setText(String.format(YYCUserApplication.getInstance().getString(R.string.own_xck_surplus_card), cardDomain.getSurplusNum()));
		vh.timeView.setText(String.format(YYCUserApplication.getInstance().getString(R.string.own_xck_end_time), cardDomain.getEndTime()));
		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
		TextView numView;
		TextView timeView;
	}

}

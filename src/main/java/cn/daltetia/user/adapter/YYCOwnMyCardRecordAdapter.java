/*
 * Binds MyCardRecordDomain items to rows, reusing the own_card_my_item layout and its view ids.
 * Each row shows the record's name, its consume count in the own_xck_use_card format and its
 * create time as given. The list is passed at construction and held by reference, and getItem and
 * getItemId return the position. Rows are recycled through a ViewHolder kept as the view tag.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.MyCardRecordDomain;

import com.garlero.xchell.user.R;

import java.util.List;

public class YYCOwnMyCardRecordAdapter extends BaseAdapter {

	private List<MyCardRecordDomain> mCardDomains;
	private LayoutInflater mInflater;

	public YYCOwnMyCardRecordAdapter(List<MyCardRecordDomain> cardDomains) {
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
			// Shares the card list's row layout, so changing own_card_my_item or its ids changes
			// both this list and the one in YYCOwnMyCardAdapter.
			convertView = mInflater.inflate(R.layout.own_card_my_item, null);
			vh = new ViewHolder();
			vh.numView = (TextView) convertView.findViewById(R.id.own_card_my_num);
			vh.nameView = (TextView) convertView.findViewById(R.id.own_card_my_name);
			vh.timeView = (TextView) convertView.findViewById(R.id.own_card_my_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyCardRecordDomain cardDomain = mCardDomains.get(position);
		vh.nameView.setText(cardDomain.getName());
		vh.numView.setText(String.format(YYCUserApplication.getInstance().getString(R.string.own_xck_use_card), cardDomain.getConsumeNum()));
		vh.timeView.setText(cardDomain.getCreateTime());
		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
		TextView numView;
		TextView timeView;
	}
}

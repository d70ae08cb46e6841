/*
 * Shows WashCardDomain items as rows of the own_card_buy_item layout and lets at most one row be
 * selected at a time. mSelectMap holds the selection, keyed by the row position as a string.
 * Tapping a row's select image, or calling setSelect, runs notifyChangeBg. That method toggles the
 * row, redraws the list and reports the change to the listener set through
 * setPageOnItemClickListener. getView reads the map to pick the selected or normal image.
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
import cn.daltetia.user.domain.WashCardDomain;

import com.garlero.xchell.user.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YYCOwnBuyCardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<WashCardDomain> mCardDomains;
	/**
	 * Holds at most one entry, since notifyChangeBg clears it before each put.
	 */
	private Map<String, Boolean> mSelectMap;
	private CardOnItemClickListener cardOnItemClickListener;

	public YYCOwnBuyCardAdapter(List<WashCardDomain> cardDomains) {
		mCardDomains = cardDomains;
		mInflater = (LayoutInflater) YYCUserApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectMap = new HashMap<String, Boolean>();
	}

	public void setSelect(int position) {
		notifyChangeBg(position);
	}

	@Override
	public int getCount() {
		return mCardDomains != null ? mCardDomains.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.own_card_buy_item, null);
			vh = new ViewHolder();
			vh.priceView = (TextView) convertView.findViewById(R.id.own_card_buy_price);
			vh.nameView = (TextView) convertView.findViewById(R.id.own_card_buy_name);
			vh.timeView = (TextView) convertView.findViewById(R.id.own_card_buy_time);
			vh.selectView = (ImageView) convertView.findViewById(R.id.own_card_buy_select);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		WashCardDomain cardDomain = mCardDomains.get(position);
		vh.priceView.setText(String.format(YYCUserApplication.getInstance().getString(R.string.own_hongbao_view), cardDomain.getPrice() + ""));
		vh.nameView.setText(cardDomain.getName());
		vh.timeView.setText(String.format(YYCUserApplication.getInstance().getString(R.string.own_xck_end_time), cardDomain.getValidity()));

		if (mSelectMap.get(position + "") != null) {
			vh.selectView.setBackgroundResource(R.drawable.ic_car_ofen_focus);
		} else {
			vh.selectView.setBackgroundResource(R.drawable.ic_car_ofen_norml);
		}
		// A new listener is set on every bind, so a recycled row toggles its current position and
		// not the one it was first built for.
		vh.selectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyChangeBg(position);
			}
		});

		return convertView;
	}

	/**
	 * Tapping the selected row clears the map and calls onItemRemove; tapping any other row
	 * replaces the selection and calls onItemClick. For example, with row 2 selected, tapping row
	 * 2 leaves nothing selected, while tapping row 3 leaves only "3" in the map. The listener must
	 * be set before the first toggle, because it is called without a null check.
	 */
	private void notifyChangeBg(int position) {
		if (mSelectMap.get(position + "") != null) {
			mSelectMap.clear();
			notifyDataSetChanged();
			cardOnItemClickListener.onItemRemove();
		} else {
			mSelectMap.clear();
			mSelectMap.put(position + "", true);
			notifyDataSetChanged();
			cardOnItemClickListener.onItemClick(position);
		}
	}

	public interface CardOnItemClickListener {
		public void onItemClick(int position);

		public void onItemRemove();
	}

	public void setPageOnItemClickListener(CardOnItemClickListener cardOnItemClickListener) {
		this.cardOnItemClickListener = cardOnItemClickListener;
	}

	private class ViewHolder {
		TextView priceView;
		TextView nameView;
		TextView timeView;
		ImageView selectView;
	}
}

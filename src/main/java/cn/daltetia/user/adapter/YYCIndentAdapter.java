/*
 * Binds IndentDomain records to rows of the indent_fragment_item layout for a list view.
 * setIndentData supplies the list that getCount and getView read, so it must be set before the
 * view asks for rows. Each row shows the address, the car number, the car model and a short
 * creation date. It also shows a badge picked from the status, service status and pay status
 * fields, and a bottom view on the last row only. Rows are recycled through a ViewHolder kept as
 * the view tag.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.IndentDomain;

import com.garlero.xchell.user.R;

import java.util.List;

public class YYCIndentAdapter extends BaseAdapter {
	
	private List<IndentDomain> mIndentDomains;
	private LayoutInflater mInflater;

	public YYCIndentAdapter(Context context) {
		mInflater = (LayoutInflater) YYCUserApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Swaps the reference only; the rows redraw once the caller calls notifyDataSetChanged.
	 */
	public void setIndentData(List<IndentDomain> indentDomains){
		mIndentDomains = indentDomains;
	}

	@Override
	public int getCount() {
		return mIndentDomains.size();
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
		// Child views are looked up once per inflated row and cached in the holder, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.indent_fragment_item, null);
			vh = new ViewHolder();
			vh.addressView = (TextView) convertView.findViewById(R.id.indent_item_location);
			vh.numView = (TextView) convertView.findViewById(R.id.indent_item_car_num);
			vh.modleView = (TextView) convertView.findViewById(R.id.indent_item_car_modle);
			vh.timeView = (TextView) convertView.findViewById(R.id.indent_item_car_time);
			vh.stateView = (ImageView) convertView.findViewById(R.id.indent_item_state);
			vh.bottomView = convertView.findViewById(R.id.indent_item_bottom);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		IndentDomain indentDomain = mIndentDomains.get(position);
		
		vh.addressView.setText(indentDomain.getAddress());
		vh.numView.setText((indentDomain.getCarNum()));
		vh.modleView.setText((indentDomain.getCarModel()));
		String time = indentDomain.getCreateTime();
		// Characters 5 to 9 of a "yyyy-MM-dd..." value are its "MM-dd" part, which is shown as
		// "MM/dd"; the value must be at least 10 characters long. The else branch clears any text
		// a recycled row may still hold.
		if (!TextUtils.isEmpty(time)) {
			time = time.substring(5, 10).toString().replace("-", "/");
			vh.timeView.setText(time);
		} else {
			vh.timeView.setText("");
		}

		// The status/serviceStatus/payStatus tests below never overlap, so at most one badge
		// applies and their order does not matter. A state none of them matches shows no badge.
		vh.stateView.setBackgroundResource(0);
		if (indentDomain.getStatus() == 0 && indentDomain.getServiceStatus() == 0 && indentDomain.getPayStatus() == 0) {
			vh.stateView.setBackgroundResource(R.drawable.ic_indent_yycg);
		}
		if (indentDomain.getStatus() == 0 && indentDomain.getServiceStatus() == 1 && indentDomain.getPayStatus() == 0) {
			vh.stateView.setBackgroundResource(R.drawable.ic_indent_ksfw);
		}
		if (indentDomain.getStatus() == 0 && indentDomain.getServiceStatus() == 2 && indentDomain.getPayStatus() == 0) {
			vh.stateView.setBackgroundResource(R.drawable.ic_indent_dfk);
		}
		if (indentDomain.getStatus() == 0 && indentDomain.getServiceStatus() < 2 && indentDomain.getPayStatus() > 0) {
			vh.stateView.setBackgroundResource(R.drawable.ic_indent_dwg);
		}
		if (indentDomain.getStatus() == 2) {
			vh.stateView.setBackgroundResource(R.drawable.ic_indent_yqx);
		}
		if (indentDomain.getStatus() == 1 && indentDomain.getServiceStatus() ==  2 && indentDomain.getPayStatus() > 0) {
			vh.stateView.setBackgroundResource(R.drawable.ic_indent_ywc);
		}

		// Shown on the last row only, such as index 4 of 5 rows, and hidden elsewhere because a
		// recycled row may have had it visible.
		if (position == mIndentDomains.size() - 1) {
			vh.bottomView.setVisibility(View.VISIBLE);
		} else {
			vh.bottomView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView addressView;
		TextView numView;
		TextView modleView;
		TextView timeView;
		ImageView stateView;
		View bottomView;
	}

}

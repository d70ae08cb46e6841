/*
 * Adapts a list of CityDomain objects to a ListView-style widget, showing each city's name in one
 * TextView row. Rows are reused through a ViewHolder stored in the view tag.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CityDomain;

import com.garlero.xchell.user.R;

import java.util.List;

/**
 * 城市选择适配器
 */
public class YYCLocationAdapter extends BaseAdapter {

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/** 存放城市数据 */
	private List<CityDomain> mCityDomains;

	/**
	 * 构造器
	 */
	public YYCLocationAdapter(List<CityDomain> cityDomains) {
		// 初始化LayoutInflater对象
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept by reference and may be null.
		mCityDomains = cityDomains;
	}

	@Override
	public int getCount() {
		// A null list (no "deptList" in the response) counts as empty.
		return (mCityDomains != null) ? mCityDomains.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Like getView, this expects a position below getCount, which is only true for a non-null
		// list.
		return mCityDomains.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled one is offered; the holder saved in its tag
		// avoids repeating findViewById on reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.yyc_home_location_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.cityView = (TextView) convertView
					.findViewById(R.id.home_location_item_city);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, because a recycled row still shows the city it held before.
		viewHolder.cityView.setText(mCityDomains.get(position).getName());
		return convertView;
	}

	/**
	 * 城市列表数据
	 */
	private class ViewHolder {
		/** 城市名称 */
		TextView cityView;
	}
}

/*
 * Binds a list of nearby places, set through setNeighborDatas, to the rows of a list view, with
 * each row showing one place's name in a single text view. Rows are inflated once and then reused
 * through a ViewHolder kept as the view's tag, so getView looks up the text view only when it has
 * no recycled row to fill.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.NeighborthDomain;

import com.garlero.xchell.user.R;

import java.util.List;

/**
 * 地址信息适配器
 */
public class YYCAddressAdapte extends BaseAdapter {

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/** 存放附近地址的数据 */
	private List<NeighborthDomain> mNeighborthDomains;

	/**
	 * 构造器
	 */
	public YYCAddressAdapte() {
		// 初始化LayoutInflater对象
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list by reference; the list view redraws with it only after it is told
	 * the data changed, for example through notifyDataSetChanged.
	 */
	public void setNeighborDatas(List<NeighborthDomain> neighborthDomains) {
		mNeighborthDomains = neighborthDomains;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives and
		// getView is never asked for a row.
		return (mNeighborthDomains != null)?mNeighborthDomains.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the place stored at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fill_address_info_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.addressView = (TextView) convertView
					.findViewById(R.id.address_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NeighborthDomain neighborthDomain = mNeighborthDomains.get(position);
		viewHolder.addressView.setText(neighborthDomain.getName());
		return convertView;
	}

	/**
	 * 填写地址页面列表数据
	 */
	private class ViewHolder {
		/** 地址名称 */
		TextView addressView;
	}
}

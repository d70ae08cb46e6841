/*
 * Feeds the user's saved addresses to a list view, one row per ConsumerAddressDomain, each row
 * showing the address name and its remark. setAddressDomains supplies the list, and getView reuses
 * inflated rows through a ViewHolder kept in the view's tag, so each row looks up its two text
 * views only once.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.ConsumerAddressDomain;

import com.garlero.xchell.user.R;

import java.util.List;

/**
 * 常去地址适配器
 */
public class YYCAddressOftenAdapte extends BaseAdapter {

	/** 地址数据 */
	private List<ConsumerAddressDomain> mAddressDomains;

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/**
	 * 构造器
	 */
	public YYCAddressOftenAdapte() {
		// 初始化LayoutInflater
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置数据
	 * 
	 * @param addressDomains
	 */
	public void setAddressDomains(List<ConsumerAddressDomain> addressDomains) {
		mAddressDomains = addressDomains;
	}

	@Override
	public int getCount() {
		// setAddressDomains must be given a non-null list before the list view asks for a count,
		// or this throws a NullPointerException.
		return mAddressDomains.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = mInflater.inflate(
					R.layout.fill_address_info_often_item, null);
			viewHolder = new ViewHolder();
			viewHolder.addressView = (TextView) convertView
					.findViewById(R.id.address_often_item_text);
			// 备注
			viewHolder.remarkView = (TextView) convertView
					.findViewById(R.id.address_often_item_remark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both text views are set on every bind, so a recycled row never keeps the previous
		// address's name or remark.
		ConsumerAddressDomain addressDomain = mAddressDomains.get(position);
		viewHolder.addressView.setText(addressDomain.getName());
		// 地址备注
		viewHolder.remarkView.setText(addressDomain.getAddressRemark());
		return convertView;
	}

	/**
	 * 填写常去地址
	 */
	private class ViewHolder {
		/** 地址 */
		TextView addressView;

		/** 地址备注 */
		TextView remarkView;

	}
}

/*
 * Lists car models by name, using the same one-line row layout and text view as the nearby-address
 * list. setCarDatas supplies the CarCategoryDomain list, and getView fills either a recycled row
 * or a newly inflated one from the item at the given position.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarCategoryDomain;

import com.garlero.xchell.user.R;

import java.util.List;

/**
 * 车辆全部车型的的adapter
 */
public class YYCCarAllAdapter extends BaseAdapter {

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/**
	 * The car models shown, one per row; this stays null until setCarDatas is called.
	 */
	private List<CarCategoryDomain> mCarDomains;

	/**
	 * 构造器
	 */
	public YYCCarAllAdapter() {
		// 初始化LayoutInflater
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置数据
	 * 
	 * @param carDomains
	 */
	public void setCarDatas(List<CarCategoryDomain> carDomains) {
		mCarDomains = carDomains;
	}

	@Override
	public int getCount() {
		// Requires that setCarDatas was called with a non-null list first; a null list throws
		// here.
		return mCarDomains.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fill_address_info_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.address_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarCategoryDomain carCategoryDomain = mCarDomains.get(position);
		// Only the name is shown; this list reads no other field of CarCategoryDomain.
		viewHolder.nameView.setText(carCategoryDomain.getName());
		return convertView;
	}

	/**
	 * 填写所有车型
	 */
	private class ViewHolder {
		/** 车辆型号名称 */
		TextView nameView;
	}
}

/*
 * Shows car models grouped under index keys: each row holds a key label above a grid, and that
 * grid gets its own YYCCarGridAdapter for the group's models. setCategoryDatas supplies the
 * groups. getPositionForSection maps a section character to the first row whose key starts with
 * it, so an index bar can jump the list to that group.
 */
package cn.daltetia.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarOCategoryDomain;

import com.garlero.xchell.user.R;

import java.util.List;

/**
 * 车辆的全部车型adapter
 */
public class YYCCarCategoryAdapter extends BaseAdapter {

	/** Context上下文 */
	private Context mContext;

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/**
	 * Groups in display order; getPositionForSection scans them in this same order and returns the
	 * first match.
	 */
	private List<CarOCategoryDomain> mOCategoryDomains;

	/**
	 * 构造器
	 */
	public YYCCarCategoryAdapter(Context context) {
		// Kept so that each nested grid adapter gets a context it can start activities and send
		// broadcasts from.
		mContext = context;
		// 初始化LayoutInflater
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置数据
	 * 
	 * @param oCategoryDomains
	 */
	public void setCategoryDatas(List<CarOCategoryDomain> oCategoryDomains) {
		mOCategoryDomains = oCategoryDomains;
	}

	@Override
	public int getCount() {
		return mOCategoryDomains.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fill_car_modle_category_item, null, false);
			viewHolder.letterView = (TextView) convertView
					.findViewById(R.id.car_model_item_letter);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.car_model_item_gridview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarOCategoryDomain carOCategoryDomain = mOCategoryDomains.get(position);
		viewHolder.letterView.setText(carOCategoryDomain.getKey());
		// A new grid adapter is built on every bind, so a recycled row's grid always shows the
		// models of the group now at this position.
		YYCCarGridAdapter gridAdapter = new YYCCarGridAdapter(
				mContext, carOCategoryDomain.getmCategoryDomains());
		viewHolder.gridView.setAdapter(gridAdapter);
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Linear scan. With keys "a", "B", "b", section 'B' returns 1: "a" upper-cases to 'A', and
		// row 1 is the first key that starts with 'B'.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mOCategoryDomains.get(i).getKey();
			// Each key must be non-empty, since charAt(0) throws on an empty string; the char is
			// compared with the int section by its code value.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// No key starts with the section character.
		return -1;
	}

	/**
	 * 填写所有车型
	 */
	private class ViewHolder {
		TextView letterView;
		GridView gridView;
	}
}

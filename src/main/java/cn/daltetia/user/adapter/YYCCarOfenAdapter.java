/*
 * Lists the user's cars, one row per ConsumerCarDomain, with the plate number, model and colour in
 * three text views. setCarDomains supplies the list, and rows are inflated once and then reused
 * through a ViewHolder stored in the row's tag.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.ConsumerCarDomain;

import com.garlero.xchell.user.R;

import java.util.List;

/**
 * 常用车辆适配器
 */
public class YYCCarOfenAdapter extends BaseAdapter {

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/** 存放车辆信息数据 */
	private List<ConsumerCarDomain> mCarDomains;

	/**
	 * 构造器
	 */
	public YYCCarOfenAdapter() {
		// 初始化LayoutInflater
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置车辆信息
	 * 
	 * @param carDomains
	 */
	public void setCarDomains(List<ConsumerCarDomain> carDomains) {
		// The list is held by reference; it must be set, and non-null, before the list view asks
		// for a count.
		mCarDomains = carDomains;
	}

	@Override
	public int getCount() {
		return mCarDomains.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The id here is the position, so ids run from 0 to size minus 1 and shift when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fill_car_ofen_item, null);
			viewHolder = new ViewHolder();
			viewHolder.carNum = (TextView) convertView
					.findViewById(R.id.car_ofen_num);
			viewHolder.carModle = (TextView) convertView
					.findViewById(R.id.car_ofen_brank);
			viewHolder.carColor = (TextView) convertView
					.findViewById(R.id.car_ofen_color);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row keeps nothing from the car it
		// showed before.
		ConsumerCarDomain car = mCarDomains.get(position);
		viewHolder.carNum.setText(car.getCarNum());
		viewHolder.carModle.setText(car.getCarModel());
		viewHolder.carColor.setText(car.getCarColor());
		return convertView;
	}

	/**
	 * 车辆详细信息
	 */
	private class ViewHolder {
		/** 车牌号 */
		TextView carNum;

		/** 车型 */
		TextView carModle;

		/** 车色 */
		TextView carColor;
	}
}

/*
 * Shows a fixed grid of car colour choices, with one cell per entry in colors; each cell has a
 * coloured swatch and a caption taken from the string array given to setData. The last cell is
 * special: its swatch is hidden, an image view is shown in its place, and its colour entry is
 * never painted.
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

import com.garlero.xchell.user.R;

/**
 * 车辆的颜色适配器
 */
public class YYCCarColorAdapter extends BaseAdapter {

	/** 存放颜色值，最后一项显示为图片 */
	private int[] colors = { 0xFF000000, 0xFFFFFFFF, 0xFFBC0006, 0xFF2334B8,
			0xFF65686F, 0xFF9AA8B3, 0xFF644336, 0xFFE1D502, 0xFF004D2D, 0xFFE67300,
			0xFFE6BF73, 0 };

	/** 文本信息 */
	private String[] mTextStrings;

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/**
	 * 构造器
	 */
	public YYCCarColorAdapter() {
		// 初始化LayoutInflater
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置值信息
	 * 
	 * @param textStrings
	 */
	public void setData(String[] textStrings) {
		// The array must hold at least as many captions as there are colours, because getView
		// indexes it by position for every cell.
		mTextStrings = textStrings;
	}

	@Override
	public int getCount() {
		// The count comes from the colour table, not from the captions, so setData must be called
		// before the grid is shown.
		return colors.length;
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
			convertView = mInflater.inflate(R.layout.fill_car_color_item, null);
			viewHolder = new ViewHolder();
			viewHolder.carColor = (TextView) convertView
					.findViewById(R.id.car_color_item_bg);
			viewHolder.carText = (TextView) convertView
					.findViewById(R.id.car_color_item_text);
			viewHolder.lastColor = (ImageView) convertView
					.findViewById(R.id.car_color_image_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With twelve colours the positions run from 0 to 11; position 11 skips this, so the
		// trailing 0 entry is never used as a background.
		if (position != (colors.length - 1)) {
			viewHolder.carColor.setBackgroundColor(colors[position]);
		}
		// Throws if setData has not been called or if the caption array is shorter than colors.
		viewHolder.carText.setText(mTextStrings[position]);
		// Only the last row swaps the color swatch for the image view; the other rows show the
		// swatch again, as a recycled view may have been the last row.
		if (position == (colors.length - 1)) {
			viewHolder.carColor.setVisibility(View.GONE);
			viewHolder.lastColor.setVisibility(View.VISIBLE);
		} else {
			viewHolder.carColor.setVisibility(View.VISIBLE);
			viewHolder.lastColor.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 车辆颜色
	 */
	private class ViewHolder {
		/** 车辆的颜色 */
		TextView carColor;

		/** 车辆的颜色描述 */
		TextView carText;

		/** 其他的颜色背景大图 */
		ImageView lastColor;
	}

}

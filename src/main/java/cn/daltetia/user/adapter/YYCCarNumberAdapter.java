/*
 * Feeds the cells of a car-plate input grid, one cell per string given to setCarNumberData. With
 * any type but 2, a cell only shows its string. With type 2 the string also sets the cell's look:
 * a numeric string gets the selector background, a non-empty string shows its text and bottom
 * line, and an empty string hides the text and shows a delete icon, with position 35 drawn
 * differently.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.utils.CommonUtils;

import com.garlero.xchell.user.R;

/**
 * 车辆车牌信息适配器
 */
public class YYCCarNumberAdapter extends BaseAdapter {

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/** 存放数字信息 */
	private String mDataStrings[];

	/** 类型 */
	private int mType;

	/**
	 * 构造器
	 */
	public YYCCarNumberAdapter() {
		// 初始化LayoutInflater
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置显示的数字
	 * 
	 * @param dataStrings
	 * @param type
	 */
	public void setCarNumberData(String[] dataStrings, int type) {
		// The array is kept by reference and sets both the number of cells and the text of each
		// cell.
		mDataStrings = dataStrings;
		// Only the value 2 changes how getView draws cells; any other value sets just the text.
		mType = type;
	}

	@Override
	public int getCount() {
		// Throws if setCarNumberData has not been called first.
		return mDataStrings.length;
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
			convertView = mInflater.inflate(R.layout.fill_car_pop_item, null);
			viewHolder = new ViewHolder();
			viewHolder.carNum = (TextView) convertView
					.findViewById(R.id.car_pop_grid_num);
			viewHolder.bgLayout = (LinearLayout) convertView
					.findViewById(R.id.car_pop_grid_layout);
			viewHolder.bottomline = convertView
					.findViewById(R.id.car_pop_grid_bl);
			// 删除按钮
			viewHolder.deleteView1 = (ImageView) convertView
					.findViewById(R.id.car_pop_grid_delete1);
			// 删除按钮
			viewHolder.deleteView2 = (ImageView) convertView
					.findViewById(R.id.car_pop_grid_delete2);
			// 删除按钮背景布局
			viewHolder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.car_pop_grid_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.carNum.setText(mDataStrings[position]);

		if (mType == 2) {
			// A recycled cell keeps what its last entry set, so each one starts from the layout's
			// text, icons, bottom line and background.
			viewHolder.carNum.setVisibility(View.VISIBLE);
			viewHolder.deleteView1.setVisibility(View.GONE);
			viewHolder.deleteView2.setVisibility(View.GONE);
			viewHolder.bottomline.setVisibility(View.INVISIBLE);
			viewHolder.bgLayout.setBackgroundResource(R.color.yyc_b0);
			// The neutral background is set first. It is replaced by the selector only for a
			// non-empty string that CommonUtils.isNumeric accepts, so an empty string never gets
			// the selector, whatever isNumeric returns for it.
			if (CommonUtils.isNumeric(mDataStrings[position])
					&& !"".equals(mDataStrings[position])) {
				// 设置车牌对应的背景
				viewHolder.bgLayout
						.setBackgroundResource(R.drawable.number_bg_selector);
			}
			// An empty string marks a cell with no text. Position 35 shows the bottom line and
			// keeps deleteView1 invisible but still in the layout, while every other empty cell
			// shows deleteView2.
			if ("".equals(mDataStrings[position])) {
				viewHolder.carNum.setVisibility(View.GONE);
				if (position == 35) {
					viewHolder.bottomline.setVisibility(View.VISIBLE);
					viewHolder.deleteView1.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.deleteView2.setVisibility(View.VISIBLE);
				}
			} else {
				// Every non-empty cell shows its bottom line.
				viewHolder.bottomline.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * 车牌数字信息
	 */
	private class ViewHolder {
		/** 输入的显示项 */
		TextView carNum;
		LinearLayout bgLayout;
		View bottomline;
		ImageView deleteView1;
		ImageView deleteView2;
		LinearLayout deleteLayout;
	}
}

/*
 * Binds CouponDomain items to rows of the own_coupon_list_item layout. Each row shows the price,
 * the name and a formatted end date, with colors and a background picked by the coupon status. The
 * list is passed in at construction and held by reference. Strings and colors come from the given
 * context, while the inflater comes from the application instance. Rows are recycled through a
 * ViewHolder kept as the view tag.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CouponDomain;

import com.garlero.xchell.user.R;

import java.util.List;

public class YYCOwnCouponAdapter extends BaseAdapter {

	private List<CouponDomain> mDomains;
	private LayoutInflater mInflater;
	private Context mContext;

	public YYCOwnCouponAdapter(Context context, List<CouponDomain> domains) {
		mContext = context;
		mDomains = domains;
		mInflater = (LayoutInflater) YYCUserApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDomains.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.own_coupon_list_item, null);
			vh = new ViewHolder();
			vh.priceView = (TextView) convertView.findViewById(R.id.own_coupon_item_price);
			vh.flagView = (TextView) convertView.findViewById(R.id.own_coupon_item_flag);
			vh.washView = (TextView) convertView.findViewById(R.id.own_coupon_item_juan);
			vh.timeView = (TextView) convertView.findViewById(R.id.own_coupon_item_time);
			vh.bgLayout = (LinearLayout) convertView.findViewById(R.id.own_coupon_item_bg);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		CouponDomain couponDomain = mDomains.get(position);
		
		vh.priceView.setText(couponDomain.getPrice() + "");
		vh.washView.setText(couponDomain.getName());
		String time = couponDomain.getEndTime();
		if (!TextUtils.isEmpty(time)) {
			// Only the part before the first space is shown, so "yyyy-MM-dd HH:mm:ss" gives
			// "yyyy-MM-dd" inside the own_yhj_time format; a value without a space is shown whole.
			String[] times = time.split(" ");
			vh.timeView.setText(String.format(mContext.getString(R.string.own_yhj_time), times[0]));
		} else {
			// Clears any date left over from the row's previous item.
			vh.timeView.setText("");
		}
		// Status 0 uses the yyc_o1 color with the ic_own_coupon_right background, and status 2
		// uses yyc_b6 with ic_own_coupon_right2. In each case the same color goes to the price,
		// flag and name texts.
		if (couponDomain.getStatus() == 0) {
			vh.priceView.setTextColor(mContext.getResources().getColor(R.color.yyc_o1));
			vh.flagView.setTextColor(mContext.getResources().getColor(R.color.yyc_o1));
			vh.washView.setTextColor(mContext.getResources().getColor(R.color.yyc_o1));
			vh.bgLayout.setBackgroundResource(R.drawable.ic_own_coupon_right);
		} else if (couponDomain.getStatus() == 2) {
			vh.priceView.setTextColor(mContext.getResources().getColor(R.color.yyc_b6));
			vh.flagView.setTextColor(mContext.getResources().getColor(R.color.yyc_b6));
			vh.washView.setTextColor(mContext.getResources().getColor(R.color.yyc_b6));
			vh.bgLayout.setBackgroundResource(R.drawable.ic_own_coupon_right2);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView priceView;
		TextView flagView;
		TextView washView;
		TextView timeView;
		LinearLayout bgLayout;
	}

}

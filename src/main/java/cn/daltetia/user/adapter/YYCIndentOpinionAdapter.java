/*
 * Binds IndentIdeaTypeDomain items to rows of the indent_improve_item layout, each showing the
 * idea text and a check image chosen by the item's check flag. The data arrives through
 * setIdeaData; until then getCount reports zero, so the list shows no rows. Rows are recycled
 * through a ViewHolder kept in the view tag.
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
import cn.daltetia.user.domain.IndentIdeaTypeDomain;

import com.garlero.xchell.user.R;

import java.util.List;

public class YYCIndentOpinionAdapter extends BaseAdapter {

	private List<IndentIdeaTypeDomain> mTypeDomains;
	private LayoutInflater mInflater;

	public YYCIndentOpinionAdapter() {
		mInflater = (LayoutInflater) YYCUserApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the reference only; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setIdeaData(List<IndentIdeaTypeDomain> typeDomains) {
		mTypeDomains = typeDomains;
	}

	@Override
	public int getCount() {
		return mTypeDomains != null ? mTypeDomains.size() : 0;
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
			convertView = mInflater.inflate(R.layout.indent_improve_item, null);
			vh = new ViewHolder();
			vh.opinionView = (TextView) convertView.findViewById(R.id.indent_improve_item_text);
			vh.opinionCheck = (ImageView) convertView.findViewById(R.id.indent_improve_item_check);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		IndentIdeaTypeDomain domain = mTypeDomains.get(position);
		vh.opinionView.setText(domain.getIdea());
		// Both branches set a background, so a recycled row never keeps the previous item's check
		// image.
		if (domain.isCheck()) {
			vh.opinionCheck.setBackgroundResource(R.drawable.ic_car_ofen_focus);
		} else {
			vh.opinionCheck.setBackgroundResource(R.drawable.ic_car_ofen_norml);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView opinionView;
		ImageView opinionCheck;
	}
}

/*
 * Fills a grid or list of booking time slots from a list of SchedulingDomain items.
 * setSchedulingDomains supplies the list, and getView builds or reuses a row for each slot. Each
 * row is then styled through canOrder or noCanOrder, depending on how many bookings the slot still
 * allows, and the midday slot swaps its booking area for an image.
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
import cn.daltetia.user.domain.SchedulingDomain;

import com.garlero.xchell.user.R;

import java.util.List;

public class YYCTimeInfoAdapter extends BaseAdapter{
    /**
     * Taken from the application singleton in the constructor, so the adapter can only be built
     * once YYCUserApplication.onCreate has run.
     */
    private LayoutInflater mInflater;
    /**
     * Used only to look up colours and strings in canOrder and noCanOrder.
     */
    private Context mContext;
    private List<SchedulingDomain> mSchedulingDomains;
    
    public YYCTimeInfoAdapter(Context context){
        this.mContext = context;
        mInflater = (LayoutInflater) YYCUserApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Keeps the caller's list reference as is and must be called before the adapter is attached,
     * since getCount reads its size; it does not refresh any rows itself.
     */
    public void setSchedulingDomains(List<SchedulingDomain> schedulingDomains) {
        mSchedulingDomains = schedulingDomains;
    }

    @Override
    public int getCount() {
        return mSchedulingDomains.size();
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
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the five findViewById
        // lookups run only once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fill_time_pop_item, null);
            holder = new ViewHolder();
            holder.timeSlotView = (TextView) convertView
                    .findViewById(R.id.time_pop_grid_slot);
            holder.timeFlagView = (TextView) convertView
                    .findViewById(R.id.time_pop_grid_flag);
            holder.timeBgLayout = (LinearLayout) convertView
                    .findViewById(R.id.time_pop_layout);
            holder.noYuYueView = (ImageView) convertView
                    .findViewById(R.id.time_pop_no_yuyue);
            holder.timeYuYuelayout = (LinearLayout) convertView
                    .findViewById(R.id.time_pop_yuyue_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        SchedulingDomain domain = mSchedulingDomains.get(position);
        
        // Both visibility states are set in each branch because a recycled row keeps whatever the
        // previous slot showed; only the exact text 12:00-13:00 shows the image in place of the
        // booking area.
        if(domain.getTime().equals("12:00-13:00"))
        {
            holder.noYuYueView.setVisibility(View.VISIBLE);
            holder.timeYuYuelayout.setVisibility(View.GONE);
        }else {
            holder.noYuYueView.setVisibility(View.GONE);
            holder.timeYuYuelayout.setVisibility(View.VISIBLE);
        }
        holder.timeSlotView.setText(domain.getTime());

        // A count of 0 greys the row. Any other count, for example 3, is formatted into the
        // can_order string and shown in blue.
        int canNum = domain.getCanBespeakNum();
        if (canNum == 0) 
        {
            noCanOrder(holder.timeSlotView, holder.timeFlagView, holder.timeBgLayout);
        } else
        {
            canOrder(holder.timeSlotView, holder.timeFlagView, holder.timeBgLayout,canNum);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView timeSlotView, timeFlagView;
        LinearLayout timeBgLayout;
        ImageView noYuYueView;
        LinearLayout timeYuYuelayout;
    }
    
    
    private void canOrder(TextView slotView,TextView flagView,LinearLayout bg,int num){
        slotView.setTextColor(mContext.getResources().getColor(R.color.yyc_blue));
        flagView.setTextColor(mContext.getResources().getColor(R.color.yyc_blue));
        String text = String.format(mContext.getString(R.string.can_order), num);
        flagView.setText(text);
        bg.setBackgroundColor(mContext.getResources().getColor(R.color.yyc_b1));
    }
    
    private void noCanOrder(TextView slotView,TextView flagView,LinearLayout bg){
        slotView.setTextColor(mContext.getResources().getColor(R.color.yyc_b4));
        flagView.setTextColor(mContext.getResources().getColor(R.color.yyc_b4));
        flagView.setText(R.string.no_can_order);
        bg.setBackgroundColor(mContext.getResources().getColor(R.color.yyc_b0));
    }
}

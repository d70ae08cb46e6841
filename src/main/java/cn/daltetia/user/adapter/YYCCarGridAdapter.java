/*
 * Fills a grid with car models; each cell shows the model's name and a picture loaded over the
 * network, and a tap opens the model screen. The list comes in through the constructor. Pictures
 * go through Universal Image Loader with one shared set of display options: showPic first requests
 * the image under the OSS base URL and, if that fails, asks once more under the file-server base
 * URL. A tap sends a finish broadcast and then starts YYCCarModleAllActivity with the tapped model
 * attached.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarCategoryDomain;
import cn.daltetia.user.main.YYCCarModleAllActivity;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garlero.xchell.user.R;

import java.util.List;

/**
 * 车辆型号适配器
 */
public class YYCCarGridAdapter extends BaseAdapter {

	/** Log的调试信息 */
	private static final String THIS_FILE = "YYCCarGridAdapter";

	/** 上下文 */
	private Context mContext;

	/** LayoutInflater对象 */
	private LayoutInflater mInflater;

	/** 存放数据 */
	private List<CarCategoryDomain> mCategoryDomains;

	/** LogHelper对象 */
	private LogHelper mLogHelper;

	/** 图片加载框架 */
	private ImageLoader imageLoader;
	/** 图片加载参数 */
	private DisplayImageOptions options;

	/**
	 * 构造器
	 */
	public YYCCarGridAdapter(Context context,
			List<CarCategoryDomain> categoryDomains) {
		// 初始化LayoutInflater
		mContext = context;
		mLogHelper = LogHelper.getInstance();
		mInflater = (LayoutInflater) YYCUserApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryDomains = categoryDomains;

		// ImageLoader.getInstance returns the library's shared loader, which must be initialised
		// with a configuration before displayImage runs. The options below cache images in memory
		// and on disk, scale them exactly to the target size, decode them as RGB_565 and fade them
		// in over 300 ms.
		imageLoader = ImageLoader.getInstance();
		// 设置配置文件
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount() {
		// The list must be non-null; the constructor stores it as given, with no check.
		return mCategoryDomains.size();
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
			convertView = mInflater.inflate(R.layout.fill_car_modle_grid_item,
					null, false);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.car_modle_grid_view);
			viewHolder.picView = (ImageView) convertView
					.findViewById(R.id.car_modle_grid_image);
			viewHolder.bgLayout = (RelativeLayout) convertView
					.findViewById(R.id.car_modle_grid_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CarCategoryDomain carCategoryDomain = mCategoryDomains
				.get(position);
		viewHolder.textView.setText(carCategoryDomain.getName());

		// A load starts on every bind, so a recycled cell requests the picture of the model now at
		// its position.
		showPic(viewHolder, carCategoryDomain);

		// The listener is replaced on every bind, so a recycled cell opens the model it shows now,
		// which it reaches through the final local above.
		viewHolder.bgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The broadcast goes out first and the model screen starts after it; any receiver
				// registered for this action gets it on every tap.
				mContext.sendBroadcast(new Intent("data.broadcast.action.finish"));
				// The intent is built with the application context, but it is launched through
				// mContext, the context given to the constructor.
				Intent intent = new Intent(YYCUserApplication.getInstance(),
						YYCCarModleAllActivity.class);
				intent.putExtra("car_modle", carCategoryDomain);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param holder
	 * @param domain
	 */
	private void showPic(final ViewHolder holder, final CarCategoryDomain domain) {
		// 先读取oss服务器的图片
		imageLoader.displayImage(YYCUserClient.PIC_URL_OSS
				+ domain.getImageUrl(), holder.picView, options,
				new ImageLoadingListener() {

					// Nothing is done on start, on completion or on cancellation; only a failure
					// triggers the fallback.
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					// Fallback: the same image path is requested under PIC_URL. This second call
					// passes no listener, so a second failure is not retried.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// 如果读取oss服务器失败后，就开始读取文件服务器的图片
						imageLoader.displayImage(YYCUserClient.PIC_URL
								+ domain.getImageUrl(), holder.picView, options);
						// Logged as an error each time the fallback starts, whether or not the
						// fallback then succeeds.
						mLogHelper
								.loge(THIS_FILE, "fileservice get pic");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * 车辆型号gridview
	 */
	private class ViewHolder {
		/** 型号内容 */
		TextView textView;

		/** 车辆图片 */
		ImageView picView;

		/** 型号的背景图片 */
		RelativeLayout bgLayout;
	}
}

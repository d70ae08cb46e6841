/*
 * Supplies an endlessly swipeable ad carousel: each page is a full-size ImageView for one
 * AdDomain, picked by reducing the page position modulo the list size. Each page loads its picture
 * from the OSS base URL first and retries once from the file-server base URL if that fails. Taps
 * go to the optional PageOnItemClickListener, which is read when the tap happens, so
 * setPageOnItemClickListener works before or after the pager shows pages. The list is used as
 * passed in, so getCount and the modulo always see its current size.
 */
package cn.daltetia.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.daltetia.user.domain.AdDomain;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 首页广告轮播适配器。页数为Integer.MAX_VALUE，第position页显示第position % size个广告，
 * 可以一直向两边滑动
 */
public class YYCAdAdapter extends PagerAdapter {

	/** Log的调试信息 */
	private static final String THIS_FILE = "YYCAdAdapter";

	/** 上下文 */
	private Context mContext;

	/** 广告数据 */
	private List<AdDomain> mAdDomains;

	/** 广告点击监听 */
	private PageOnItemClickListener mPageOnItemClickListener;

	/** LogHelper对象 */
	private LogHelper mLogHelper;

	/** 图片加载框架 */
	private ImageLoader imageLoader;
	/** 图片加载参数 */
	private DisplayImageOptions options;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param adDomains
	 * @param viewPager
	 *            the pager this adapter is set on; the pages do not need it
	 */
	public YYCAdAdapter(Context context, List<AdDomain> adDomains,
			ViewPager viewPager) {
		// Only used to create the page ImageViews.
		mContext = context;
		mAdDomains = adDomains;
		mLogHelper = LogHelper.getInstance();
		// Same loader set-up as YYCCarGridAdapter.
		imageLoader = ImageLoader.getInstance();
		// Built once and shared by every page and by the fallback load, so both attempts use the
		// same memory and disk caches, exact scaling, RGB_565 bitmaps and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * 设置广告点击监听
	 * 
	 * @param listener
	 */
	public void setPageOnItemClickListener(PageOnItemClickListener listener) {
		mPageOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// An empty list has no pages, so position % size is never reached with size 0.
		if (mAdDomains == null || mAdDomains.size() == 0) {
			return 0;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Maps the virtual page to a real ad; with 3 ads, page 7 gives 7 % 3 = 1, the second ad.
		// getCount returns 0 for an empty list, so this division is never reached with size 0.
		final AdDomain adDomain = mAdDomains.get(position % mAdDomains.size());
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		showPic(imageView, adDomain);
		// The handler keeps this page's AdDomain, so a tap reports the ad shown even after the
		// list index has wrapped around.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPageOnItemClickListener != null) {
					mPageOnItemClickListener.onItemClick(adDomain.getUrl(),
							adDomain.getName());
				}
			}
		});
		// The pager expects instantiateItem to add the view itself; destroyItem removes it again.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 加载网络图片
	 * 
	 * @param imageView
	 * @param domain
	 */
	private void showPic(final ImageView imageView, final AdDomain domain) {
		// 先读取oss服务器的图片
		imageLoader.displayImage(YYCUserClient.PIC_URL_OSS
				+ domain.getImageUrl(), imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					// The retry passes no listener, so if the file-server load also fails there is
					// no further attempt and only this log line remains.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// 如果读取oss服务器失败后，就开始读取文件服务器的图片
						imageLoader.displayImage(YYCUserClient.PIC_URL
								+ domain.getImageUrl(), imageView, options);
						mLogHelper.loge(THIS_FILE, "fileservice get pic");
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
	 * 广告点击的接口
	 */
	public interface PageOnItemClickListener {
		public void onItemClick(String url, String name);
	}
}

/*
 * Holds app-wide state in a process singleton: the signed-in consumer, car, neighbourhood and
 * coupon data, the current city and its id, and the last known coordinates, all read and written
 * through plain getters and setters. onCreate publishes the instance and sets up the image loader,
 * the location client with its listener, and analytics. Each location fix updates the coordinates.
 * Once a city is known, the fix renames the city, notifies the registered SetCityListener and
 * stops the location client. setmClientId stores a push client id and, when a user id, client id
 * and session are all stored, posts it to the server with a bounded retry.
 */
package cn.daltetia.user.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.domain.CouponDomain;
import cn.daltetia.user.domain.NeighborthDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.Header;

public class YYCUserApplication extends Application{
	
	 /**
	  * Returns null until onCreate has run, so adapters, fragments and other callers must not use
	  * it earlier.
	  */
	 public static YYCUserApplication getInstance()
	 {
		 return mInstance;
	 }
	private LogHelper mLogHelper;
	    
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    public GeofenceClient  mGeofenceClient;
	private static final String THIS_FILE = "YYCUserApplication";
	private static YYCUserApplication mInstance = null;
	private ConsumerDomain mConsumerDomain;
	private CarInfoDomain mCarInfoDomain;
    /**
     * Defaults used until a location fix supplies a city; location updates change the city name
     * but never this id.
     */
    private String mCity = "北京市";
    private String mCityId = "10001000000000000";
    private NeighborthDomain mNeighborthDomain;
    private CouponDomain mCouponDomain;
    private String mClientId;
    /** Sends of the client id since setmClientId last asked for one. */
    private int mClientIdSends;
	private double mLatitude,mLontitude;
	private SetCityListener mCityListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so the setup steps that follow can already reach the instance
		// through getInstance.
		mInstance = this;
		initImageLoader(getApplicationContext());
        // 定位初始化
        mLocationClient = new LocationClient(this.getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        mGeofenceClient = new GeofenceClient(getApplicationContext());
        
        mLogHelper = LogHelper.getInstance();
        mCarInfoDomain = new CarInfoDomain();
        TCAgent.init(this);
	}

	public static void initImageLoader(Context context) {
		// The lowered thread priority keeps image work behind the UI, LIFO loads the most recently
		// requested images first, and disk files are named by their MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public CarInfoDomain getmCarInfoDomain() {
        return mCarInfoDomain;
    }
	
    public String getmCity() {
        return mCity;
    }
    
    public void setmCity(String city) {
        this.mCity = city;
    }
    
    
    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLontitude() {
        return mLontitude;
    }

    public void setmLontitude(double mLontitude) {
        this.mLontitude = mLontitude;
    }

    
    // 百度地图定位
    public class MyLocationListener implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            mLatitude = location.getLatitude();
            mLontitude = location.getLongitude();
			mLogHelper.loge(THIS_FILE,"mCity"+location.getCity()+"-mLatitude-"+mLatitude+"-mLontitude-"+mLontitude);
			
            // A latitude of 0 or a missing city counts as no usable fix, so the client keeps
            // running and waits for the next fix. A listener must already be registered through
            // setCityListener, because it is called without a check. Stopping the client means
            // only the first usable fix renames the city.
            if(mLatitude != 0 && location.getCity() != null)
            {
                mCity = location.getCity();
                //更新主页城市名称
                mCityListener.setCity();
                mLocationClient.stop();
            }
        }
    }
    
    // 定位成功，修改首页城市名称接口
	public interface SetCityListener {
		void setCity();
	}
	
	public void setCityListener(SetCityListener cityListener) {
        this.mCityListener = cityListener;
    }
    public ConsumerDomain getmConsumerDomain() {
        return mConsumerDomain;
    }

    public void setmConsumerDomain(ConsumerDomain mConsumerDomain) {
        this.mConsumerDomain = mConsumerDomain;
    }

    public String getmClientId() {
        return mClientId;
    }

    public void setmClientId(String mClientId) {
        this.mClientId = mClientId;
        // The id is sent only for a signed-in user with a stored client id and session; otherwise
        // it is just kept in memory. Resetting the counter gives each call a fresh set of sends.
        if(!TextUtils.isEmpty(PrefHelper.getUserId(this))&&!TextUtils.isEmpty(PrefHelper.getUserClientId(this))&&!TextUtils.isEmpty(PrefHelper.getUserSession(this)))
        {
        	mClientIdSends = 0;
        	setClientidRequest();
        }
    }
    
    public String getmCityId() {
        return mCityId;
    }

    public void setmCityId(String mCityId) {
        this.mCityId = mCityId;
    }   
    
    public NeighborthDomain getmNeighborthDomain() {
        return mNeighborthDomain;
    }

    public void setmNeighborthDomain(NeighborthDomain mNeighborthDomain) {
        this.mNeighborthDomain = mNeighborthDomain;
    }
    
    public CouponDomain getmCouponDomain() {
        return mCouponDomain;
    }

    public void setmCouponDomain(CouponDomain mCouponDomain) {
        this.mCouponDomain = mCouponDomain;
    }
	/**
	 * Headers are added to the shared client before posting. On failure this method is called
	 * again at once, for three sends in all; a server that still fails gets the id with the next
	 * setmClientId or login.
	 */
	private void setClientidRequest()
	{
		// The counter is pre-incremented, so after a reset the sends run with it at 1, 2 and 3,
		// and the fourth call sees 4 and stops.
		if(++mClientIdSends > 3)
			return;
		// Runs on every attempt, retries included, so each post carries the headers current at
		// that moment.
		AddRequestHeader.addHeader(YYCUserClient.getClient(), this,true);
		RequestParams params = new RequestParams();
		params.put("clientId", mClientId);
		params.put("consumerId", PrefHelper.getUserId(this));
		YYCUserClient.post("consumer/setClientId", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Decoded with the platform default charset.
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE,"resultString"+resultString);
				handleSettingResult(resultString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				mLogHelper.loge(THIS_FILE,"获取数据出错");
				setClientidRequest();
			}
		});
	}
	
	/**
	 * Expects a JSON body with an integer "code" and a "message". Stops on code 10000 or 0, on "no
	 * login!", or when no user id is stored. Any other result sends the request again, within the
	 * three sends of setClientidRequest.
	 */
	private void handleSettingResult(String result) {
		JSONObject json = (JSONObject) JSON.parse(result);
		// The code must be present in the JSON as an integer, since it is cast and unboxed.
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		
		if (status == 10000 || status == 0)
			return;
		if (message.equals("no login!"))
			return;
		// Checked again here because the stored user id may have been cleared since setmClientId
		// tested it.
		if(TextUtils.isEmpty(PrefHelper.getUserId(this)))
			return;
		setClientidRequest();
	}
}

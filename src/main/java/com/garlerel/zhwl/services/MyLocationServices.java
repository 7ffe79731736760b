package com.garlerel.zhwl.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import cn.pelsatec.phone.model.GpsInfoVo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.LocationDao;
import com.garlerel.zhwl.prefences.PreferencesUtils;

import java.util.List;

/**
 * Holds a partial wake lock. It requests one location fix every getLocationIntervalMillis and
 * uploads stored points every uploadLocationIntervalMillis.
 */
public class MyLocationServices extends Service {
	
    private int getLocationIntervalMillis;
    private int uploadLocationIntervalMillis;
    
    private LocationClient mLocationClient = null ;
    
    
    private PowerManager.WakeLock mWakeLock;
    private int updateCount = 0;
    
    private final int Start_Update_Location = 1;
    private final int Start_UpLoad_Location = 2;
    private final int UpLoad_Location = 3;
    /**
     * Start_Update_Location and Start_UpLoad_Location each reschedule themselves, forming two
     * independent timers. UpLoad_Location runs once.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case Start_Update_Location:
				// The listener is registered before each request and removed after the first
				// callback, so each cycle yields at most one fix.
				mLocationClient.registerLocationListener(bdLocationListener);
				mLocationClient.start();
				if(mLocationClient.requestLocation() == 1 )
					Logger.i("百度常规定位监听已启动");
				else
					Logger.d("百度常规定位监听启动失败！");
				// With the default of 1 minute, the next request comes 60000 ms later.
				handler.sendEmptyMessageDelayed(Start_Update_Location, getLocationIntervalMillis);
				break;
			case Start_UpLoad_Location:
				new UpLoadLocations(MyLocationServices.this,null).execute();
				handler.sendEmptyMessageDelayed(Start_UpLoad_Location, uploadLocationIntervalMillis);
				break;
			case UpLoad_Location:
				new UpLoadLocations(MyLocationServices.this,null).execute();
				break;
			}
    	}
    };
	
    private BDLocationListener bdLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation bdLocation) {
			
		}
		
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if(bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)){  
				Logger.i("时间："+bdLocation.getTime());
				Logger.i("经度："+bdLocation.getLongitude());
				Logger.i("纬度："+bdLocation.getLatitude()); 
				Logger.i("速度："+bdLocation.getSpeed()); 
				saveRegDriverLocation(bdLocation);
				// The first valid fix triggers an immediate upload instead of waiting for the
				// first upload tick.
				if(updateCount == 0)
					handler.sendEmptyMessage(UpLoad_Location);
				String city = bdLocation.getCity();
				if (StringUtil.isNotEmpty(city)) {
					// A trailing 市 is dropped before the city is stored and matched against
					// shipments.
					if(city.endsWith("市"))
						city = city.substring(0, city.length()-1);
					PreferencesUtils.setCurrentCity(city);
					DaoFactory.getInstance().getShipmentDao().updateShipmentStatusByCurrentCity(city);
				}
				updateCount++;
			}
			// Runs after every callback, invalid fixes included, so a failed fix waits for the
			// next cycle.
			removeLocationListener();
		}
	};
	       
    public void onCreate() {
	   super.onCreate();
       acquireWakeLock();
       initData();
       initLocationConfig();
       startTimer();
    }
    
    private void initData(){
        int  getLocationIntervalMinutes = 1;
        int  uploadLocationIntervalMinutes = 10;
        try {
	        // Resource values are in minutes. If the first parse fails, both intervals keep their
	        // defaults of 1 and 10.
	        getLocationIntervalMinutes = Integer.valueOf(getString(R.string.getLocationIntervalMinutes));
	        uploadLocationIntervalMinutes = Integer.valueOf(getString(R.string.uploadLocationIntervalMinutes));
        } catch (NumberFormatException e) {
			e.printStackTrace();
		}
        // For example, 10 minutes gives 600000 ms. Values above about 35791 minutes overflow int.
        getLocationIntervalMillis = getLocationIntervalMinutes * 60 * 1000;
        uploadLocationIntervalMillis = uploadLocationIntervalMinutes * 60 * 1000;
    }
    
    private void initLocationConfig(){
    	LocationClientOption locationOption = new LocationClientOption();
    	locationOption.setOpenGps(true);// 打开gps
    	locationOption.setAddrType("all");//返回的定位结果包含地址信息
    	locationOption.setCoorType("gcj02");//返回的定位结果使用gcj02坐标
    	locationOption.disableCache(true);//禁止启用缓存定位
    	mLocationClient = new LocationClient(this,locationOption);
    }
    
    private void startTimer(){

    	handler.sendEmptyMessage(Start_Update_Location);
    	// The first periodic upload waits a full interval. The one-shot upload after the first fix
    	// covers that gap.
    	handler.sendEmptyMessageDelayed(Start_UpLoad_Location, uploadLocationIntervalMillis);

    }

    private void removeLocationListener(){
    	mLocationClient.stop();
    	mLocationClient.unRegisterLocationListener(bdLocationListener);
    }
    
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        // Pending timer messages are removed first, so no queued message restarts the client after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        removeLocationListener();
        releaseWakeLock();
    }
    
	private void saveRegDriverLocation(BDLocation bdLocation){
		//保存定位信息到本地数据库
		LocationDao locationDao = new DaoFactory().getLocationDao();
		GpsInfoVo driverLocation = new GpsInfoVo();
		driverLocation.setLatitude(bdLocation.getLatitude());
		driverLocation.setLongitude(bdLocation.getLongitude());
		driverLocation.setSpeed(bdLocation.getSpeed());
		driverLocation.setUpdateTime(DateUtil.getDate(bdLocation.getTime(), "yyyy-MM-dd HH:mm:ss"));
		driverLocation.setPhoneNo(PreferencesUtils.getPhoneNumber());
		driverLocation.setPlateNumber(PreferencesUtils.getPlateNumber());
		Logger.d("地理信息 经度:"+bdLocation.getLongitude()+ " 纬度:"+bdLocation.getLatitude());
		locationDao.insertRegDriverLocation(driverLocation);
	}
    
	//获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
	@SuppressLint("Wakelock")
	private void acquireWakeLock() {
			// The lock is created and acquired only once per service instance.
			if (null == mWakeLock) {
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name));
				if (null != mWakeLock) {
					Logger.i("地理位置上传请求电源锁.");
					mWakeLock.acquire();
				}
		}
	}

	// 释放设备电源锁
	private void releaseWakeLock() {
			if (null != mWakeLock && mWakeLock.isHeld()) {
				Logger.i("地理位置上传释放电源锁");
	            mWakeLock.release();
	            mWakeLock = null;
	        }
	}

	// 上传地理坐标位置集合
	class UpLoadLocations extends TmsAsyncTask<Void, Void, Boolean> {
		
		private List<GpsInfoVo> locationList;
		private LocationDao locationDao;
		private final int maxUpCount =  20;//最大上传次数
		

		/** 构造相关的内容 **/
		public UpLoadLocations(Context context, String strMessage) {
			super(context, strMessage, false);
		}

		/** 执行相关的内容(尽量不要在里面写入提示相关的内容信息) **/
		@Override
		protected Boolean run(Void... params) throws Exception {
			locationDao = new DaoFactory().getLocationDao();
			SpringServicesImpl<int[]> server = new SpringServicesImpl<int[]>();
			int upCount = 0;
	        // Uploads in batches until the local store is empty or 20 batches have been sent, so
	        // one run makes at most 20 requests.
	        while ((locationList = locationDao.queryLimitRegDriverLocation()).size() > 0 && maxUpCount > upCount) {
	        	int[] failIdArray = server.HttpPostJsonForList("gpsReportList_V3",int[].class,locationList);
	        	upCount ++;
	        	// Failed IDs are joined with commas, for example {4, 7} becomes "4,7". The string
	        	// stays empty when every point succeeded.
	        	String failIds = "";
	        	if (failIdArray != null && failIdArray.length>0) {
					for (int i=0;i<failIdArray.length;i++) {
						failIds += ","+ failIdArray[i];
					}
					failIds = failIds.substring(1);
				}
	        	// The batch's last row ID and the failed IDs are handed to the DAO together.
	        	locationDao.deleteLimitLocation(locationList.get(locationList.size()-1).getId(),failIds);
			}
			return null;
		}

		/** 更新UI界面的内容(本地方法 **/
		@Override
		protected void post(Boolean success) {

		}

	}
	
}

/*
 * Shows a driving route on a Baidu map, from the device's current position to a destination city
 * passed in the intent. onCreate looks up the destination's coordinates in the local city table,
 * makes sure the application's map manager exists, then starts a location client and a search
 * module. The first GPS or network fix centres the map and then starts route planning through the
 * handler. If the fix carries an address it posts the handler message at once; otherwise it
 * reverse-geocodes the point, and onGetAddrResult posts the message. The driving result draws the
 * first route with the location layer and zooms to fit it; currentPoint, currentAddress, endPoint
 * and endCity are the state these callbacks share.
 */
package com.garlerel.zhwl.view.shipment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.CityData;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * 运单路线规划图(地图)<br>
 * 1.使用网络定位(一次)，获取当前位置和城市，如果获取不到，使用当前逆地址搜索<br>
 * 2.根据规划服务获取两个城市间的路线图<br>
 * 3.在地图上显示规划完的路线
 */
public class RoutePlanForShipmentActivity extends TmsBaseActivity implements
		View.OnClickListener, BDLocationListener {
	private MapView mapView = null;
	private MKSearch mSearch = null; // 搜索模块
	private TmsApplication app = null;
	private LocationClient locationClient;
	private LocationData locData;
	private MyLocationOverlay locationOverlay;
	private String endCity;
	/**
	 * Stays null when the destination city is not in the local table, and the search is still sent
	 * with a null end point.
	 */
	private GeoPoint endPoint;
	private String currentAddress;
	private GeoPoint currentPoint;
	/**
	 * Set by the first accepted fix so that route planning is started at most once.
	 */
	private boolean isplanned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initData();
		app = (TmsApplication) this.getApplication();
		// The map manager lives on the application object and is created and initialized with the
		// app key only when absent; onDestroy destroys it and clears the field so the next screen
		// creates a fresh one.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new TmsApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_route_plan_for_shipment);
		super.onCreate(savedInstanceState);

		mapView = findViewById(R.id.bmapView);
		// Zoom 12 is only the starting view; the first fix switches to 16.
		mapView.getController().setZoom(12);
		mapView.setBuiltInZoomControls(false);
		mapView.setTraffic(true);

		// Must run after mapView is found because it adds the location overlay to it; initSearch
		// needs app.mBMapMan, which is set up above.
		initLocationClient();

		initSearch();

	}

	private void initLocationClient() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);

		// Address type "all" asks for an address with each fix, so onReceiveLocation can often
		// skip reverse geocoding; "bd09ll" gives coordinates in Baidu's own system, matching the
		// map.
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.disableCache(true);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
		// 定位图层初始化
		locData = new LocationData();
		locationOverlay = new MyLocationOverlay(mapView);
		locationOverlay.setData(locData);
		mapView.getOverlays().add(locationOverlay);
		mapView.refresh();
	}

	private void initData() {
		endCity = getIntent().getStringExtra("routePlanEndCity");
		CityData cityData = DaoFactory.getInstance().getCityDataDao()
				.queryCityDataByName(endCity);
		if (cityData != null) {
			// GeoPoint takes microdegrees, latitude first: a latitude of 39.9 becomes 39900000.
			endPoint = new GeoPoint((int) (cityData.getLatitude() * 1E6),
					(int) (cityData.getLongitude() * 1E6));
		} else {
			AppToast.showCenterShort("无法定位终点城市：" + endCity);
		}
	}

	private void initSearch() {
		mSearch = new MKSearch();
		// searchListener is declared further down, but as a field initializer it is already set
		// when onCreate runs.
		mSearch.init(app.mBMapMan, searchListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.destroy();
		// Clearing the shared field makes the next onCreate build and init a new manager.
		app.mBMapMan.destroy();
		app.mBMapMan = null;
		mSearch = null;
		searchListener = null;
		locationClient.stop();
	}

	private MKSearchListener searchListener = new MKSearchListener() {

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Any non-zero error shows the code in a toast and no route search is started.
			if (error != 0) {
				String str = String
						.format("无法获取当前城市名称,错误号：%d", error);
				Toast.makeText(RoutePlanForShipmentActivity.this, str,
						Toast.LENGTH_LONG).show();
			} else if (res.type == 1) { // 逆地址解析结果
				String strInfo = res.strAddr;
				// The address becomes the start name for the driving search; posting to the
				// handler starts the search there.
				currentAddress = strInfo;
				handler.sendEmptyMessage(Flag_StartRoute);
			}

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res,
				int error) {
			// 错误号4时不做提示
			if (error == 4) {
				return;
			}

			// Every other non-zero error, or a missing result, shows the generic map error and
			// leaves the map as it is.
			if (error != 0 || res == null) {
				Toast.makeText(RoutePlanForShipmentActivity.this,
						getString(R.string.mapSorry), Toast.LENGTH_SHORT).show();

				return;
			}
			RouteOverlay routeOverlay = new RouteOverlay(
					RoutePlanForShipmentActivity.this, mapView);
			// 仅展示第一个方案
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			// Clearing removes any earlier route; the location overlay is added back after the
			// route so the device position stays on the map.
			mapView.getOverlays().clear();
			mapView.getOverlays().add(routeOverlay);
			mapView.getOverlays().add(locationOverlay);
			// Fits the zoom to the route's latitude and longitude spans so the whole route is
			// visible.
			mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
					routeOverlay.getLonSpanE6());
			mapView.refresh();
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res,
				int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}

	};


	@Override
	public void onClick(View v) {

	}

	/**
	 * Message code that handleMessage turns into a driving search.
	 */
	private final int Flag_StartRoute = 2;
	/**
	 * 消息处理器，用于发起驾车路线搜索
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Flag_StartRoute:
					// 获取起点 终点
					MKPlanNode enNode = new MKPlanNode();
					// endPoint may be null if the city lookup failed; the start uses currentPoint,
					// with currentAddress and endCity passed as the node names.
					enNode.pt = endPoint;
					MKPlanNode startNode = new MKPlanNode();
					startNode.pt = currentPoint;
					// mSearch is null after onDestroy, so a message handled after that starts
					// nothing.
					if (mSearch != null)
						mSearch.drivingSearch(currentAddress, startNode,
								endCity, enNode);
					break;

				default:
					break;
			}
		}

	};

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A failed fix (no network or GPS) carries no position; the listener stays for a retry.
		if(location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)){
			// Copies the fix into locData so the overlay shows position, accuracy radius and
			// direction.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			locationOverlay.setData(locData);
			mapView.refresh();
			// Same microdegree conversion as the end point, e.g. longitude 116.4 becomes
			// 116400000.
			currentPoint = new GeoPoint((int) (location.getLatitude() * 1e6),(int) (location.getLongitude() * 1e6));
			mapView.getController().setZoom(16);
			mapView.getController().animateTo(currentPoint);
			// Removing the listener here means only the first accepted fix is ever processed.
			locationClient.unRegisterLocationListener(this);
			if(!isplanned){
				isplanned = true;
				// An address delivered with the fix is used directly; otherwise the point is
				// reverse-geocoded, and planning continues in onGetAddrResult.
				if (StringUtil.isNotEmpty(location.getAddrStr())) {
					currentAddress = location.getAddrStr();
					handler.sendEmptyMessage(Flag_StartRoute);
				}else{
					mSearch.reverseGeocode(currentPoint);
				}
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}

	@Override
	public void rightBtnClick() {
		// Recentres only if a fix has already set currentPoint.
		if (currentPoint != null) {
			mapView.getController().setZoom(16);
			mapView.getController().animateTo(currentPoint);
		}
		
		// Restarts location, but the listener was already removed by the first good fix, so only
		// the recentering above shows any effect.
		locationClient.start();
		locationClient.requestLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

}

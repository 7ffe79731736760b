/*
 * Shows the driving route for one freight entry on a Baidu map, plus the user's own position on
 * request. onCreate reads the entry from the "freightDetails" extra, makes sure the
 * application-wide BMapManager exists, then sets up the location client, the route search and the
 * header text. initUI centres the map on the start city and posts a message that starts a driving
 * search between the two cities a second later, and searchListener draws the first route it gets
 * back. Fixes reach onReceiveLocation only after rightBtnClick starts the client. onDestroy tears
 * down the map manager and nulls the search, so a late message does nothing.
 */
package com.garlerel.zhwl.view.freight;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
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
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.model.FreightHistoryData;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

public class RoutePlanActivity extends TmsBaseActivity implements View.OnClickListener, BDLocationListener {
	private MapView mapView = null;
	/**
	 * Set to null in onDestroy; the handler checks it before searching.
	 */
	private MKSearch mSearch = null;
	private TmsApplication app = null;
	private LocationData locData;
	private MyLocationOverlay locationOverlay;
	private LocationClient locationClient;

	private TextView freightCityTv;
	private TextView freightTimeTv;
	private TextView freightDistanceTv;

	private FreightHistoryData freight;
	/**
	 * Set in initUI and reused as the route's start node.
	 */
	private GeoPoint startPoint;
	/**
	 * Last location fix; stays null until the first fix arrives.
	 */
	private GeoPoint currentPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI and the handler both dereference this entry, so the extra must be present.
		this.freight = (FreightHistoryData) getIntent().getSerializableExtra("freightDetails");
		app = (TmsApplication) this.getApplication();
		// One manager is shared through the application. It is created here when absent, which is
		// the case after an earlier onDestroy nulled it, and set up before the layout holding the
		// MapView is inflated.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new TmsApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_route_plan);
		super.onCreate(savedInstanceState);
		mapView = findViewById(R.id.bmapView);
		mapView.getController().setZoom(12.0f);
		mapView.setBuiltInZoomControls(false);
		mapView.setTraffic(true);
		initLocationClient();
		initSearch();
		initUI();
	}

	private void initLocationClient() {
		// The listener is registered here, but the client is not started until rightBtnClick.
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.disableCache(true);// 禁止启用缓存定位
		locationClient.setLocOption(option);
		// A single LocationData object; onReceiveLocation writes into it and sets it on the
		// overlay again.
		locData = new LocationData();
		locationOverlay = new MyLocationOverlay(mapView);
		locationOverlay.setData(locData);
		mapView.getOverlays().add(locationOverlay);
		mapView.refresh();
	}

	private void initUI() {
		freightCityTv = findViewById(R.id.freightCityTv);
		freightTimeTv = findViewById(R.id.freightTimeTv);
		freightDistanceTv = findViewById(R.id.freightDistanceTv);
		freightCityTv.setText(freight.getStartCity() + "-" + freight.getEndCity());
		freightDistanceTv.setText(freight.getDistance() + "公里");
		// Degrees become integer microdegrees: 39.915 × 1E6 = 39915000, and the cast truncates any
		// fraction below one microdegree.
		startPoint = new GeoPoint((int) (freight.getStartCityLatitude() * 1E6),
				(int) (freight.getStartCityLongitude() * 1E6));
		mapView.getController().setCenter(startPoint);
		// The search starts one second later on the handler below, not straight away.
		handler.sendEmptyMessageDelayed(Flag_StartRoute, 1000);
	}

	private void initSearch() {
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, searchListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is destroyed before the shared manager. The manager is nulled so the next
		// onCreate builds a new one.
		mapView.destroy();
		app.mBMapMan.destroy();
		app.mBMapMan = null;
		mSearch = null;
		searchListener = null;
		locationClient.stop();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void rightBtnClick() {
		// The first press has no position yet and only starts locating; later presses also
		// re-centre on the last fix. The listener, removed after each fix, is registered again
		// so every press gets a new fix.
		if (currentPoint != null) {
			mapView.getController().setZoom(16.0f);
			mapView.getController().animateTo(currentPoint);
		}
		locationClient.registerLocationListener(this);
		locationClient.start();
		locationClient.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored and the listener stays registered, so a later fix is still
		// handled.
		if (location == null)
			return;
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		locData.direction = location.getDerect();
		locationOverlay.setData(locData);
		mapView.refresh();
		// Stored so the next rightBtnClick can re-centre at once, before a new fix arrives.
		currentPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.getController().setZoom(16.0f);
		mapView.getController().animateTo(currentPoint);
		// The listener is removed after the fix, so one press gives one update.
		locationClient.unRegisterLocationListener(this);
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Flag_StartRoute: {
				// The end node comes from the end city's coordinates in microdegrees; the start
				// node reuses startPoint.
				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = new GeoPoint((int) (freight.getEndCityLatitude() * 1E6),
						(int) (freight.getEndCityLongitude() * 1E6));
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = startPoint;
				// mSearch is null after onDestroy, so a delayed message delivered later skips the
				// search.
				if (mSearch != null)
					mSearch.drivingSearch(freight.getStartCity(), stNode, freight.getEndCity(), enNode);
				break;
			}
			}
		}
	};

	/**
	 * A final int with a constant value, so it works as a case label even though it is declared
	 * after the handler.
	 */
	private final int Flag_StartRoute = 2;

	private MKSearchListener searchListener = new MKSearchListener() {
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// 返回地图POI检索结果
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			// 返回公交搜索结果
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// Error code 4 returns with no toast and no change to the map.
			if (error == 4) {
				return;
			}
			// 驾车路线结果
			if (error == 0 && res != null) {
				// Only the first plan's first route is drawn. Clearing drops any earlier route,
				// and the location overlay is added back after it. The map is then fitted to the
				// route's span and moved to its start.
				RouteOverlay routeOverlay = new RouteOverlay(RoutePlanActivity.this, mapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				mapView.getOverlays().add(locationOverlay);
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				mapView.getController().animateTo(res.getStart().pt);
				mapView.refresh();
			} else {
				// Any other error, or a null result, only shows a toast.
				Toast.makeText(RoutePlanActivity.this, getString(R.string.mapSorry), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 返回地址信息搜索结果
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			// 返回公交车详情信息搜索结果
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			// 返回联想词信息搜索结果
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			// 返回poi搜索详情
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			// 步行路线结果
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is given the activity's resume and pause so it follows the activity
		// lifecycle.
		mapView.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		TCAgent.onPause(this);
	}
}

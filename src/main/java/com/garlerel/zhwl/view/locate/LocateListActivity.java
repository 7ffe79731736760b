/*
 * Lists points of interest of a chosen type within a chosen radius of the device and hands the
 * picked one to a map screen. onCreate makes sure the shared map manager exists, then asks once
 * for the device position and restores the last type and radius from preferences into the two
 * selector views. Each onResume builds a new MKSearch. The search button runs a nearby search on a
 * background thread only after a position has arrived. onGetPoiResult turns the results into
 * LocatePoiVo rows, saves the searched type and radius, and refreshes the adapter. Tapping a row
 * sends the whole list, the position and the searched settings to LocateListMapActivity and closes
 * this screen.
 */
package com.garlerel.zhwl.view.locate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelsatec.phone.enums.PoiProviderType;
import cn.pelsatec.phone.enums.PoiType;
import cn.pelsatec.phone.model.LocatePoiVo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.prefences.PreferencesParamsUtils;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 如何定位列表Activity
 */
public class LocateListActivity extends TmsBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, BDLocationListener {
	/**
	 * 当前位置--POI位置
	 */
	private GeoPoint currentPoint;

	/**
	 * POI列表ListView
	 */
	private ListView locateListLv;

	/**
	 * Reads the locatePoiList field on every call rather than holding its own copy, so when
	 * loadData swaps in a new list, the next notifyDataSetChanged shows it.
	 */
	private LocateAdapter locateAdapter;

	/**
	 * 搜索范围和POI类型选择
	 */
	private TextView locateScopeTv, locateTypeTv;

	/**
	 * Holds the PoiType descriptions in enum order; the type dialog is built from this array, so a
	 * dialog index maps straight back into it.
	 */
	private String[] poiTypeArray;

	/**
	 * Holds the PoiScopeType descriptions in enum order, used the same way by the radius dialog.
	 */
	private String[] poiScopeArray;

	/**
	 * 是否正在搜索POI列表
	 */
	private boolean isSearch = false;

	/**
	 * POI列表
	 */
	private List<LocatePoiVo> locatePoiList = new ArrayList<LocatePoiVo>();

	/**
	 * 要搜索的范围
	 */
	private int choosePoiScope;

	/**
	 * 要搜索的POI类型
	 */
	private String choosePoiTypeStr;

	/**
	 * 已搜索过的搜索范围
	 */
	private int searchPoiScope;

	/**
	 * 已搜索过的POI类型
	 */
	private String searchPoiTypeStr;

	/**
	 * 搜索关键字
	 */
	private String keyWord;

	/**
	 * Rebuilt by initSearch on each onResume; loadData calls it from a worker thread, so a search
	 * needs onResume to have run first.
	 */
	private MKSearch mSearch = null;

	private TmsApplication app = null;

	/**
	 * Only the most recently started search thread is kept here.
	 */
	private Thread searchThread;

	/**
	 * 定位客户端.
	 */
	private LocationClient locationClient;


	/**
	 * 选择POITYPE的listener
	 */
	private DialogInterface.OnClickListener poiTypeOnClckListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is a position in poiTypeArray, because the dialog adapter was built from that
			// same array.
			String type = poiTypeArray[which];
			showPoiType(type);
		}
	};

	/**
	 * 选择POISCOPE的listener
	 */
	private DialogInterface.OnClickListener poiScopeOnClckListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes poiScopeArray, the array behind the radius dialog.
			String scopeStr = poiScopeArray[which];
			showSearchScope(scopeStr);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 地图初始化
		app = (TmsApplication) getApplication();
		// The map manager lives on the application object, so it is created and initialised with
		// the app key only on the first visit and reused afterwards.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new TmsApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_locate_list);
		super.onCreate(savedInstanceState);
		// initUI must run before initData, because showPoiSelection writes into the text views
		// found here.
		initUI();
		initLocationClient();
		initData();
	}

	private void initUI() {
		locateScopeTv = findViewById(R.id.locateScopeTv);
		locateTypeTv = findViewById(R.id.locateTypeTv);
		locateListLv = findViewById(R.id.locateListLv);
		locateAdapter = new LocateAdapter();
		// The adapter is attached while locatePoiList is still empty, so the list starts with no
		// rows.
		locateListLv.setAdapter(locateAdapter);
		locateListLv.setOnItemClickListener(this);
	}

	/**
	 * 初始化定位并查找
	 */
	private void initLocationClient() {
		locationClient = new LocationClient(this);
		// The activity is its own listener; onReceiveLocation unregisters it after the first
		// non-null fix, so currentPoint is set at most once per activity.
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.disableCache(true);
		locationClient.setLocOption(option);
		locationClient.start();
		// Until a fix arrives currentPoint stays null, and the search button only shows a notice.
		locationClient.requestLocation();
	}

	private void initData() {
		// 初始化类型TypeStr的词条字符串
		PoiType[] poiTypes = PoiType.values();
		poiTypeArray = new String[poiTypes.length];
		int i = 0;
		// Index i of each array matches the ordinal of its enum constant.
		for (i = 0; i < poiTypes.length; i++) {
			poiTypeArray[i] = poiTypes[i].getDescription();
		}
		// 初始化范围Scope的词条字符串
		PoiScopeType[] poiScopeTypes = PoiScopeType.values();
		poiScopeArray = new String[poiScopeTypes.length];
		for (i = 0; i < poiScopeTypes.length; i++) {
			poiScopeArray[i] = poiScopeTypes[i].getDescription();
		}
		showPoiSelection();
	}

	/**
	 * 显示Poi的选择项和范围
	 */
	private void showPoiSelection() {
		// Scope初始选择显示
		String lastPoiScopeStr = PreferencesParamsUtils.getPoiScope();
		// An empty saved radius falls back to scope50000. A saved value is a description written
		// by setPoiSelection, so it goes through the same description lookup as a dialog pick.
		if (StringUtil.isEmpty(lastPoiScopeStr)) {
			showSearchScope(PoiScopeType.scope50000.getDescription());
		} else {
			showSearchScope(lastPoiScopeStr);
		}
		// TypeStr初次选择显示
		String lastPoiType = PreferencesParamsUtils.getPoiType();
		// An empty saved type falls back to logisticsPark.
		if (StringUtil.isEmpty(lastPoiType)) {
			showPoiType(PoiType.logisticsPark.getDescription());
		} else {
			showPoiType(lastPoiType);
		}
	}

	private void loadData() {
		// 重新搜索时要初始化
		locatePoiList = new ArrayList<LocatePoiVo>();
		locateAdapter.notifyDataSetChanged();
		// The flag drops repeat taps while a search is still running; it is set before the thread
		// starts and cleared only in onGetPoiResult.
		if (!isSearch) {
			isSearch = true;
			// 在附近搜索关键词
			searchThread = new Thread() {
				public void run() {
					// Reads the chosen type, centre point and radius when the thread runs;
					// searchPoiScope and searchPoiTypeStr record what was actually searched, which
					// onItemClick and setPoiSelection use instead of the current picks. They are
					// set before the search, whose answer may reach the main thread at once.
					searchPoiScope = choosePoiScope;
					searchPoiTypeStr = choosePoiTypeStr;
					mSearch.poiSearchNearBy(searchPoiTypeStr, currentPoint, searchPoiScope);
				}
			};
			searchThread.setName("search Poi NearBy at " + this.getClass().getSimpleName());
			searchThread.start();
		}
	}

	/**
	 * 初始化搜索类，获得周边Poi数据
	 */
	private void initSearch() {
		// A new MKSearch and listener replace the previous ones each time the activity resumes.
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			/**
			 * 周边POI搜索结果，转换为LocatePoiVo加入列表
			 */
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// Cleared before any other check, so a failed or empty search also lets the next
				// tap start a search.
				isSearch = false;
				if (error == 0 && res != null) {
					// 找到周边信息：加入列表
					if (res.getCurrentNumPois() > 0) {
						List<MKPoiInfo> poiInfoList = res.getAllPoi();
						for (int i = 0; i < poiInfoList.size(); i++) {
							MKPoiInfo poiInfo = poiInfoList.get(i);
							LocatePoiVo locatePoiVo = new LocatePoiVo();
							// 计算距离，转化类型，加入列表
							double distance = DistanceUtil.getDistance(currentPoint, poiInfo.pt);
							locatePoiVo.setDistance((int) distance);
							locatePoiVo.setName(poiInfo.name);
							locatePoiVo.setAddress(poiInfo.address);
							locatePoiVo.setPhoneNumber(poiInfo.phoneNum);
							// GeoPoint holds degrees times one million, so 116397000 becomes
							// 116.397 before the float cast.
							locatePoiVo.setLongitude((float) (poiInfo.pt.getLongitudeE6() / 1E6));
							locatePoiVo.setLatitude((float) (poiInfo.pt.getLatitudeE6() / 1E6));
							locatePoiVo.setProvierType(PoiProviderType.baiduMap);
							locatePoiVo.setKeyWord(keyWord);
							// Every result gets the type searched with, even if the type picker
							// changed during the search.
							PoiType poiType = PoiType.getTypeByStatus(searchPoiTypeStr);
							locatePoiVo.setType(poiType);
							locatePoiList.add(locatePoiVo);
						}
					} else if (res.getCityListNum() > 0) {
						String strInfo = "在";
						for (int i = 0; i < res.getCityListNum(); i++) {
							strInfo += res.getCityListInfo(i).city;
							strInfo += ",";
						}
						strInfo += "找到结果";
						Toast.makeText(LocateListActivity.this, strInfo, Toast.LENGTH_LONG).show();
					}
					// Runs on every successful answer, even one with no places, but not when the
					// search fails.
					setPoiSelection();
					locateAdapter.notifyDataSetChanged();
				} else {
					// 搜索失败
					Toast.makeText(LocateListActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}
		});
	}

	/**
	 * 将距离转换为合适的单位
	 */
	private String convertDistance(int distance) {
		// Works in whole metres and truncates to one decimal. 850 gives "850m", 2345 gives
		// "2.3km", 2999 gives "2.9km", 2050 gives "2.0km", and 3000 gives "3km" because a zero
		// remainder adds no decimal.
		String distanceStr;
		if (distance < 1000) {
			distanceStr = distance + "m";
		} else {
			distanceStr = String.valueOf(distance / 1000);
			int point = distance % 1000;
			if (point != 0) {
				distanceStr += "." + (point / 100);
			}
			distanceStr += "km";
		}
		return distanceStr;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only after a search, which needs currentPoint, and currentPoint is never set
		// back to null, so it is non-null here.
		Intent intent = new Intent(this, LocateListMapActivity.class);
		// Copies the rows into a concrete ArrayList, the type that this putExtra overload accepts.
		ArrayList<LocatePoiVo> poiList = new ArrayList<LocatePoiVo>();
		for (int i = 0; i < locatePoiList.size(); i++) {
			poiList.add(locatePoiList.get(i));
		}
		intent.putExtra("poiList", poiList);
		intent.putExtra("currentLatitude", currentPoint.getLatitudeE6());
		intent.putExtra("currentLongitude", currentPoint.getLongitudeE6());
		intent.putExtra("selectedPoiIndex", position);
		intent.putExtra("poiTypeStr", searchPoiTypeStr);
		// The searched radius is turned back into its description, so the map screen gets the same
		// text the selector shows.
		intent.putExtra("poiScopeStr", PoiScopeType.getTypeByScope(searchPoiScope).getDescription());
		startActivity(intent);
		// Closing this activity means going back from the map screen does not return to this list.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locateScopeTv:
			showPoiScope();
			break;
		case R.id.locateTypeTv:
			showPoiType();
			break;
		case R.id.searchBtn:
			if (currentPoint != null) {
				loadData();
			} else {
				AppToast.showCenterShort("暂未定位到当前位置");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示POI类型的选项框
	 */
	private void showPoiType() {
		new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list_text, poiTypeArray),
				poiTypeOnClckListener).show();
	}

	/**
	 * 显示搜索范围的选择框
	 */
	private void showPoiScope() {
		new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list_text, poiScopeArray),
				poiScopeOnClckListener).show();
	}

	/**
	 * 显示POI类型
	 */
	private void showPoiType(String type) {
		// Only the pending choice changes here. The type is also used as the search keyword, and
		// the searched values are updated only when a search runs.
		locateTypeTv.setText(type);
		choosePoiTypeStr = type;
		keyWord = type;
	}

	/**
	 * 设置搜索范围显示和搜索值
	 */
	private void showSearchScope(String scopeStr) {
		locateScopeTv.setText(scopeStr);
		// Turns the shown description into the radius value that the next search passes to
		// poiSearchNearBy.
		choosePoiScope = PoiScopeType.getTypeByDescription(scopeStr).getScope();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Degrees are scaled to GeoPoint's millionths and truncated, for example 39.9151
			// becomes 39915100.
			currentPoint = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
			// 定位一次后取消监听
			locationClient.unRegisterLocationListener(this);
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/**
	 * 缓存搜索条件，供下次重新覆盖显示
	 */
	private void setPoiSelection() {
		// Stores the radius as its description, which is the form showPoiSelection reads back on
		// the next visit.
		PreferencesParamsUtils.setPoiScope(PoiScopeType.getTypeByScope(searchPoiScope).getDescription());
		PreferencesParamsUtils.setPoiType(searchPoiTypeStr);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initSearch();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates that were started in initLocationClient.
		locationClient.stop();
	}

	/**
	 * Builds a request from the current picks rather than the searched ones, with the position in
	 * millionths of a degree and the radius in the distance field.
	 */
	class getPoiListFromServerTask extends TmsAsyncTask<Void, Void, List<LocatePoiVo>> {
		public getPoiListFromServerTask(Context context, String title) {
			super(context, title);
		}

		@Override
		protected List<LocatePoiVo> run(Void... params) throws Exception {
			SpringServicesImpl<List<LocatePoiVo>> service = new SpringServicesImpl<List<LocatePoiVo>>();
			LocatePoiVo poiVo = new LocatePoiVo();
			poiVo.setLatitude(currentPoint.getLatitudeE6());
			poiVo.setLongitude(currentPoint.getLongitudeE6());
			poiVo.setKeyWord(keyWord);
			PoiType poiType = PoiType.getTypeByStatus(choosePoiTypeStr);
			poiVo.setType(poiType);
			poiVo.setDistance(choosePoiScope);
			return service.HttpPostJsonForList("getPoiList", LocatePoiVo[].class, poiVo);

		}

		@Override
		protected void post(List<LocatePoiVo> outResult) {
			if (outResult != null && outResult.size() > 0) {

			}
		}
	}

	/**
	 * Caches the row's views on the recycled row through setTag, so findViewById runs only when a
	 * row is first inflated.
	 */
	class ViewHolder {
		private TextView poiNameTv, poiAddressTv, poiDistanceTv, goodCommentTv, badCommentTv, poiProviderTv;
		private ImageView poiTypeIv;
	}

	class LocateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locatePoiList.size();
		}

		@Override
		public Object getItem(int position) {
			return locatePoiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row with its cached holder, or inflates a new row and attaches a
			// holder to it.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LocateListActivity.this).inflate(R.layout.item_locate_list, null);
				holder.poiNameTv = convertView.findViewById(R.id.poiNameTv);
				holder.poiAddressTv = convertView.findViewById(R.id.poiAddressTv);
				holder.goodCommentTv = convertView.findViewById(R.id.goodCommentTv);
				holder.badCommentTv = convertView.findViewById(R.id.badCommentTv);
				holder.poiDistanceTv = convertView.findViewById(R.id.poiDistanceTv);
				holder.poiProviderTv = convertView.findViewById(R.id.poiProviderTv);
				holder.poiTypeIv = convertView.findViewById(R.id.poiTypeIv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LocatePoiVo locatePoiVo = locatePoiList.get(position);
			holder.poiNameTv.setText(locatePoiVo.getName());
			holder.poiAddressTv.setText(locatePoiVo.getAddress());
			holder.poiDistanceTv.setText(convertDistance(locatePoiVo.getDistance()));
			holder.goodCommentTv.setText("(" + locatePoiVo.getGoodComment() + ")");
			holder.badCommentTv.setText("(" + locatePoiVo.getBadComment() + ")");
			holder.poiProviderTv.setText(locatePoiVo.getProvierType().getDescription());
			// 点图片
			int logisticspark = 0, oilstation = 0, parkingarea = 0;
			switch (locatePoiVo.getProvierType()) {
			case baiduMap:
				holder.poiProviderTv.setBackgroundResource(R.color.appleGreen);
				logisticspark = R.drawable.flag_type_logisticspark_baidu;
				oilstation = R.drawable.flag_type_oilstations_baidu;
				parkingarea = R.drawable.flag_type_parkingarea_baidu;
				break;
			case customer:
				holder.poiProviderTv.setBackgroundResource(R.color.orangeColor);
				logisticspark = R.drawable.flag_type_logisticspark_customer;
				oilstation = R.drawable.flag_type_oilstations_customer;
				parkingarea = R.drawable.flag_type_parkingarea_customer;
				break;
			case pelsatec:
				holder.poiProviderTv.setBackgroundResource(R.color.royalBlue);
				logisticspark = R.drawable.flag_type_logisticspark_pelsatec;
				oilstation = R.drawable.flag_type_oilstations_pelsatec;
				parkingarea = R.drawable.flag_type_parkingarea_pelsatec;
				break;
			default:
				break;
			}
			// An unmatched type leaves the icon background as it was, which for a recycled row is
			// the previous row's icon.
			switch (locatePoiVo.getType()) {
			case logisticsPark:
				holder.poiTypeIv.setBackgroundResource(logisticspark);
				break;
			case oilStations:
				holder.poiTypeIv.setBackgroundResource(oilstation);
				break;
			case parkingArea:
				holder.poiTypeIv.setBackgroundResource(parkingarea);
				break;
			default:
				break;
			}
			return convertView;
		}
	}

}

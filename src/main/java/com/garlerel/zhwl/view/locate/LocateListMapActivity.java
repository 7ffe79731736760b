/*
 * Shows a list of points of interest, passed in through the launching Intent, as markers on a
 * Baidu map, and lets the user pick a category and a radius and search again around a fixed point.
 * onCreate sets up the views, the map and its location overlay, and reads the Intent data.
 * ShowPoiListTask then rebuilds the marker overlay from locatePoiList and focuses the entry at
 * selectedIndex. The search button runs MKSearch.poiSearchNearBy on a new thread; onGetPoiResult
 * refills locatePoiList, resets the selection to 0, stores the filters and reruns the task.
 * Tapping a marker changes selectedIndex and reruns the task too.
 */
package com.garlerel.zhwl.view.locate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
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
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.prefences.PreferencesParamsUtils;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class LocateListMapActivity extends TmsBaseActivity implements BDLocationListener, View.OnClickListener {

    private TmsApplication app = null;
    private MapView mapView = null;
    private LocationClient locationClient;
    private MyLocationOverlay overlay;
    /**
     * One LocationData instance is handed to the location overlay; initData and onReceiveLocation
     * write into it and pass it to setData again before refreshing the map.
     */
    private LocationData data;
    /**
     * Set only in initData from the Intent, in microdegrees; it is the centre of every nearby
     * search and the origin of every distance. While it is null the search button only shows a
     * toast.
     */
    private GeoPoint currentPoint;
    /**
     * Shared by the search callback, ShowPoiListTask and the detail views; position i in this list
     * is item i in itemOverlay, because the task adds items in list order.
     */
    private ArrayList<LocatePoiVo> locatePoiList;
    private MKSearch mSearch = null;
    /**
     * Set when a search starts and cleared in onGetPoiResult; while true, loadData clears the list
     * but starts no new search.
     */
    private boolean isSearch = false;//是否在检索中,true表示本次检索未完成不得进行下次检索。
    private MyItemOverlay itemOverlay;
    /**
     * It must be a valid index into locatePoiList whenever ShowPoiListTask.post runs on a
     * non-empty list.
     */
    private int selectedIndex;//选中 项目的索引位置

    private String poiTypeStr;//检索类型名称。
    /**
     * Radius in metres taken from PoiScopeType, for example 3000 for the 3 km entry.
     */
    private int poiScope;//搜索范围。
    private Thread searchThread;
    private TextView locateScopeTv;
    private TextView locateTypeTv;

    private String[] poiTypeArray;//检索类型数组，用于弹出对话框时使用
    private String[] poiScopeArray;//检索范围数组，用于弹出对话框时使用
    private String keyWord;//检索关键字。
    private DialogInterface.OnClickListener poiTypeOnClckListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog adapter is built from this same array, so which is directly an index into
            // it.
            String type = poiTypeArray[which];
            showPoiType(type);
        }
    };

    private DialogInterface.OnClickListener poiScopeOnClckListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String scopeStr = poiScopeArray[which];
            showSearchScope(scopeStr);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (TmsApplication) this.getApplication();
        // The map manager is created once and kept on the application object, before
        // setContentView, so that the MapView in the layout is inflated with an initialized
        // manager.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(this.getApplication());
            app.mBMapMan.init(app.mStrKey, new TmsApplication.MyGeneralListener());
        }
        setContentView(R.layout.activity_locate_list_map);
        super.onCreate(savedInstanceState);
        // The order matters: initData writes to the text views from initUI and to the overlay and
        // data from initMapView, so both must run first.
        initUI();
        initMapView();
        initData();
        initSearch();
    }


    private void initUI() {
        locateScopeTv = findViewById(R.id.locateScopeTv);
        locateTypeTv = findViewById(R.id.locateTypeTv);
    }

    /**
     * 初始化定位服务。
     */
    private void initLocationClient() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // Fixes come back as bd09ll latitude and longitude. onReceiveLocation unregisters itself
        // after the first non-null fix.
        option.setOpenGps(true);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
        option.disableCache(true);//禁止启用缓存定位
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * 初始化地图相关参数。
     */
    private void initMapView() {
        mapView = findViewById(R.id.bmapView);
        mapView.getController().setZoom(14.0F);
        mapView.getController().enableClick(true);
        mapView.setBuiltInZoomControls(true);
        // The overlay that marks the device position is added first, so the POI overlay added
        // later sits after it in the overlay list.
        overlay = new MyLocationOverlay(mapView);
        data = new LocationData();
        overlay.setData(data);
        mapView.getOverlays().add(overlay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.destroy();
    }

    /**
     * 初始化相关数据
     */
    private void initData() {
        // When the Intent carries no list, nothing else here runs: the coordinates, filters and
        // picker arrays stay unset.
        locatePoiList = (ArrayList<LocatePoiVo>) getIntent().getSerializableExtra("poiList");
        if (locatePoiList != null) {
            selectedIndex = getIntent().getIntExtra("selectedPoiIndex", 0);
            // Coordinates arrive as integer microdegrees; for example 31230416 / 1E6 gives
            // 31.230416 degrees for the overlay.
            int currentLatitude = getIntent().getIntExtra("currentLatitude", 0);
            int currentLongitude = getIntent().getIntExtra("currentLongitude", 0);
            currentPoint = new GeoPoint(currentLatitude, currentLongitude);
            data.latitude = currentLatitude / 1E6;
            data.longitude = currentLongitude / 1E6;
            overlay.setData(data);
            mapView.refresh();
            initArrayData();

            poiTypeStr = getIntent().getStringExtra("poiTypeStr");
            String poiScopeStr = getIntent().getStringExtra("poiScopeStr");

            // The scope text from the Intent must match a PoiScopeType description exactly, or
            // showSearchScope fails.
            showSearchScope(poiScopeStr);
            showPoiType(poiTypeStr);

            // Draws the markers for the list passed in and focuses the entry at selectedIndex.
            new ShowPoiListTask(this, "正在查询，请稍后...").execute();
        }
    }

    /**
     * 显示选中项目的详细信息
     */
    private void showSelectPoiDetails() {
        // Reads the same selectedIndex that post used to pick the marker, so the details match the
        // focused marker.
        LocatePoiVo poiVo = locatePoiList.get(selectedIndex);
        ((TextView) findViewById(R.id.poiNameTv)).setText(poiVo.getName());
        ((TextView) findViewById(R.id.poiAddressTv)).setText(poiVo.getAddress());
        ((TextView) findViewById(R.id.poiDistanceTv)).setText(convertDistance(poiVo.getDistance()));
    }

    /**
     * 将 当前位置距离数字转换 为 格式化单位的距离
     *
     * @return 单位为米或者km
     */
    private String convertDistance(int distance) {
        String distanceStr;
        // Distances are whole metres: 850 gives "850m", 2000 gives "2km" through the empty branch
        // below, and 2345 gives "2.3km".
        if (distance < 1000) {
            distanceStr = distance + "m";

        } else {
            distanceStr = String.valueOf(distance / 1000);
            int point = distance % 1000;
            if (point == 0) {
            } else {
                // The hundreds digit of the remainder, so 1050 gives "1.0km", as on the list.
                distanceStr += "." + (point / 100);
            }
            distanceStr += "km";
        }
        return distanceStr;
    }

    /**
     * 在地图上显示被选中的 Poi项目
     */
    private void showSelectedPoi(LocatePoiVo poiVo) {
        Drawable customer = null;
        Drawable pelsatec = null;
        Drawable baidu = null;

        // The highlighted drawables depend on the POI category. If the category is none of the
        // three cases, all three stay null.
        switch (poiVo.getType()) {
            case logisticsPark:
                customer = getResources().getDrawable(R.drawable.flag_logisticspark_customer_focused);
                pelsatec = getResources().getDrawable(R.drawable.flag_logisticspark_pelsatec_focused);
                baidu = getResources().getDrawable(R.drawable.flag_logisticspark_baidu_focused);
                break;
            case oilStations:
                customer = getResources().getDrawable(R.drawable.flag_oilstations_customer_focused);
                pelsatec = getResources().getDrawable(R.drawable.flag_oilstations_pelsatec_focused);
                baidu = getResources().getDrawable(R.drawable.flag_oilstations_baidu_focused);
                break;
            case parkingArea:
                customer = getResources().getDrawable(R.drawable.flag_parkingarea_customer_focused);
                pelsatec = getResources().getDrawable(R.drawable.flag_parkingarea_pelsatec_focused);
                baidu = getResources().getDrawable(R.drawable.flag_parkingarea_baidu_focused);
                break;
        }

        // The overlay item at selectedIndex belongs to the same POI as poiVo, because run added
        // items in list order.
        OverlayItem selectedItem = itemOverlay.getItem(selectedIndex);
        switch (poiVo.getProvierType()) {
            case baiduMap:
                selectedItem.setMarker(baidu);
                break;
            case pelsatec:
                selectedItem.setMarker(pelsatec);
                break;
            case customer:
                selectedItem.setMarker(customer);
                break;
        }
        // Removing and then adding the overlay moves it to the end of the overlay list after its
        // marker has changed.
        mapView.getOverlays().remove(itemOverlay);
        mapView.getOverlays().add(itemOverlay);
        //通知mapView更改图层显示
        mapView.invalidate();
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // Degrees are scaled to integer microdegrees, for example 39.915 becomes 39915000.
            // This GeoPoint is local: the currentPoint field used for searches keeps its Intent
            // value.
            GeoPoint currentPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            // Unregistering stops further fixes from moving the map after the first one.
            locationClient.unRegisterLocationListener(this);
            data.latitude = location.getLatitude();
            data.longitude = location.getLongitude();
            data.accuracy = location.getRadius();
            data.direction = location.getDerect();
            overlay.setData(data);
            mapView.refresh();
            mapView.getController().animateTo(currentPoint);
        }
    }

    @Override
    public void onReceivePoi(BDLocation location) {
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
                // currentPoint is non-null only when initData found a POI list in the Intent.
                if (currentPoint != null) {
                    loadData();
                } else {
                    AppToast.showCenterShort("暂未定位到当前位置");
                }
                break;
        }
    }


    private void showPoiType() {
        new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list_text, poiTypeArray), poiTypeOnClckListener).show();
    }

    private void showPoiScope() {
        new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list_text, poiScopeArray), poiScopeOnClckListener).show();
    }

    private void initArrayData() {
        // Both arrays follow the enum declaration order, which is the order shown in the picker
        // dialogs.
        PoiType[] poiTypes = PoiType.values();
        poiTypeArray = new String[poiTypes.length];
        for (int i = 0; i < poiTypes.length; i++) {
            poiTypeArray[i] = poiTypes[i].getDescription();
        }
        PoiScopeType[] poiScopeTypes = PoiScopeType.values();
        poiScopeArray = new String[poiScopeTypes.length];
        for (int i = 0; i < poiScopeTypes.length; i++) {
            poiScopeArray[i] = poiScopeTypes[i].getDescription();
        }
    }

    /**
     * 显示所选择 的 Poi项目类型
     */
    private void showPoiType(String type) {
        locateTypeTv.setText(type);
        // The chosen description becomes both the query text passed to poiSearchNearBy and the key
        // word stored on each result.
        poiTypeStr = type;
        keyWord = type;
    }

    /**
     * 显示所选择 的 Poi项目范围
     */
    private void showSearchScope(String scopeStr) {
        locateScopeTv.setText(scopeStr);
        // The lookup returns null for text that matches no description, and getScope() then throws
        // NullPointerException.
        poiScope = PoiScopeType.getTypeByDescription(scopeStr).getScope();
    }


    /**
     * 正式的对Poi进行检索
     */
    private void loadData() {
        // The list is cleared even when a search is still running; in that case no new search
        // starts.
        locatePoiList.clear();
        if (!isSearch) {
            isSearch = true;
            // The search call runs off the UI thread. Its result arrives only through the listener
            // set in initSearch.
            searchThread = new Thread() {
                @Override
                public void run() {
                    mSearch.poiSearchNearBy(poiTypeStr, currentPoint, poiScope);
                }
            };
            searchThread.setName("search Poi NearBy at " + this.getClass().getSimpleName());
            searchThread.start();
        }
    }

    /**
     * 初始化MKSearch。 并且设置其搜索后的反馈事件
     */
    private void initSearch() {
        mSearch = new MKSearch();
        mSearch.init(app.mBMapMan, new MKSearchListener() {
            @Override
            public void onGetPoiDetailSearchResult(int type, int error) {

            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {

            }

            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {
                // The flag is reset first, so a failed or empty search still allows the next one.
                isSearch = false;
                if (error == 0 && res != null) {
                    if (res.getCurrentNumPois() > 0) {
                        List<MKPoiInfo> poiInfoList = res.getAllPoi();
                        for (int i = 0; i < poiInfoList.size(); i++) {
                            MKPoiInfo poiInfo = poiInfoList.get(i);
                            LocatePoiVo locatePoiVo = new LocatePoiVo();
                            // Straight-line distance in metres from the Intent point, cut to an
                            // int: for example 1234.8 becomes 1234.
                            double distance = DistanceUtil.getDistance(currentPoint, poiInfo.pt);
                            locatePoiVo.setDistance((int) distance);
                            locatePoiVo.setName(poiInfo.name);
                            locatePoiVo.setAddress(poiInfo.address);
                            locatePoiVo.setPhoneNumber(poiInfo.phoneNum);
                            // The SDK gives microdegrees; dividing by 1E6 gives degrees, stored as
                            // float.
                            locatePoiVo.setLongitude((float) (poiInfo.pt.getLongitudeE6() / 1E6));
                            locatePoiVo.setLatitude((float) (poiInfo.pt.getLatitudeE6() / 1E6));
                            locatePoiVo.setProvierType(PoiProviderType.baiduMap);
                            locatePoiVo.setKeyWord(keyWord);
                            PoiType poiType = PoiType.getTypeByStatus(poiTypeStr);
                            locatePoiVo.setType(poiType);
                            locatePoiList.add(locatePoiVo);
                        }
                    } else if (res.getCityListNum() > 0) {
                        //当在设定的城市中未找到结果，但在其他城市找到结果时，回调建议检索城市列表
                        String strInfo = "在";
                        for (int i = 0; i < res.getCityListNum(); i++) {
                            strInfo += res.getCityListInfo(i).city;
                            strInfo += ",";
                        }
                        strInfo += "找到结果";
                        Toast.makeText(LocateListMapActivity.this, strInfo, Toast.LENGTH_LONG).show();
                    }
                    // A new result always starts with its first entry selected, and the filters
                    // that produced it are saved.
                    selectedIndex = 0;
                    setPoiSelection();
                    new ShowPoiListTask(LocateListMapActivity.this, "正在查询，请稍后...").execute();
                } else {
                    Toast.makeText(LocateListMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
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

    /***
     * 设置最后一次搜索的poi筛选条件
     */
    private void setPoiSelection() {
        // Saves the visible scope text and the type text so that they can be offered as the last
        // used filters.
        PreferencesParamsUtils.setPoiScope(locateScopeTv.getText().toString());
        PreferencesParamsUtils.setPoiType(poiTypeStr);
    }

    @Override
    public void leftBtnClick() {
        // Opens LocateListActivity before the base class handles the left button.
        startActivity(new Intent(this, LocateListActivity.class));
        super.leftBtnClick();
    }

    /**
     * ItemizedOverlay图层类
     */
    class MyItemOverlay extends ItemizedOverlay<OverlayItem> {

        public MyItemOverlay(Drawable marker, MapView mapView) {
            super(marker, mapView);
        }

        @Override
        protected boolean onTap(int index) {
            // The tapped index is the list index as well, because items were added in list order;
            // the task then rebuilds the overlay and focuses this entry.
            selectedIndex = index;
            new ShowPoiListTask(LocateListMapActivity.this, null).execute();
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            return super.onTap(pt, mapView);
        }

    }

    /**
     * 将主页面的搜索结果显示出来。
     * 根据提供得类型，显示不同得icon样式、文字信息样式
     * 在后台异步调用
     */
    class ShowPoiListTask extends TmsAsyncTask<Void, Void, Void> {
        /**
         * pre fills these three drawables and run uses them; customer is also the overlay's
         * default marker.
         */
        private Drawable customer;//客户样式
        private Drawable pelsatec;//平台自有样式
        private Drawable baidu;//百度样式

        public ShowPoiListTask(Context context, String message) {
            super(context, message);
        }

        @Override
        protected void pre() {
            super.pre();

            // The normal, not highlighted, icons for the current category; showSelectedPoi swaps
            // the selected item to its highlighted variant.
            switch (PoiType.getTypeByStatus(poiTypeStr)) {
                case logisticsPark:
                    customer = getResources().getDrawable(R.drawable.flag_logisticspark_customer);
                    pelsatec = getResources().getDrawable(R.drawable.flag_logisticspark_pelsatec);
                    baidu = getResources().getDrawable(R.drawable.flag_logisticspark_baidu);
                    break;
                case oilStations:
                    customer = getResources().getDrawable(R.drawable.flag_oilstations_customer);
                    pelsatec = getResources().getDrawable(R.drawable.flag_oilstations_pelsatec);
                    baidu = getResources().getDrawable(R.drawable.flag_oilstations_baidu);
                    break;
                case parkingArea:
                    customer = getResources().getDrawable(R.drawable.flag_parkingarea_customer);
                    pelsatec = getResources().getDrawable(R.drawable.flag_parkingarea_pelsatec);
                    baidu = getResources().getDrawable(R.drawable.flag_parkingarea_baidu);
                    break;
            }
        }

        @Override
        protected Void run(Void... params) throws Exception {
            // A fresh overlay replaces the old one, so no markers from an earlier list remain.
            mapView.getOverlays().remove(itemOverlay);
            itemOverlay = new MyItemOverlay(customer, mapView);
            mapView.getOverlays().add(itemOverlay);
            for (int i = 0; i < locatePoiList.size(); i++) {
                LocatePoiVo poi = locatePoiList.get(i);
                GeoPoint point = new GeoPoint((int) (poi.getLatitude() * 1E6), (int) (poi.getLongitude() * 1E6));
                OverlayItem poiItem = new OverlayItem(point, poi.getName(), poi.getAddress());
                // Each marker is chosen by who provides the POI; every result from the nearby
                // search is marked as baiduMap.
                switch (poi.getProvierType()) {
                    case baiduMap:
                        poiItem.setMarker(baidu);
                        break;
                    case pelsatec:
                        poiItem.setMarker(pelsatec);
                        break;
                    case customer:
                        poiItem.setMarker(customer);
                        break;
                }
                itemOverlay.addItem(poiItem);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            mapView.refresh();
        }

        @Override
        protected void post(Void outResult) {
            // 无检索结果时没有可选中的项目
            if (locatePoiList.isEmpty()) {
                return;
            }
            // Centres the map on the selected entry, highlights its marker and fills the detail
            // text views with its name, address and distance.
            LocatePoiVo poiVo = locatePoiList.get(selectedIndex);
            GeoPoint selectedPoint = new GeoPoint((int) (poiVo.getLatitude() * 1E6), (int) (poiVo.getLongitude() * 1E6));
            mapView.getController().animateTo(selectedPoint);
            showSelectedPoi(poiVo);
            showSelectPoiDetails();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view and TCAgent follow the activity's resume and pause.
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

/*
 * Shows service points on an AMap map fragment and plans bus, driving or walking routes to them.
 * On view creation it binds the widgets, sets up the map and its location source, and starts
 * GetMapCoorTask. That task fetches the point list in the background, fills parallel lists on the
 * UI thread and posts FLUSH to mhandler, which copies the lists into index-aligned arrays and adds
 * one marker per point. The category bars, marker taps and info window taps all read those arrays
 * by index. Route endpoints come from suggestion picks or from a marker tap that pairs the last
 * location fix with the point; searchRouteResult then queries RouteSearch, whose callback removes
 * older overlays and draws one new route.
 */
package com.ralsalia.ntsmk.menuFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.fwwd.FwwdDetail;
import com.ralsalia.ntsmk.fwwd.RouteSearchAdapter;
import com.ralsalia.ntsmk.util.AMapUtil;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.OffLineMapUtils;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 服务网点**/
public class Fwwd extends Fragment implements LocationSource,AMapLocationListener,
	View.OnClickListener,AMap.InfoWindowAdapter,AMap.OnMarkerClickListener,Runnable,GeocodeSearch.OnGeocodeSearchListener,RouteSearch.OnRouteSearchListener,AMap.OnInfoWindowClickListener,AdapterView.OnItemClickListener,
	AMap.OnMapClickListener {
	/**
	 * Category bars; a click on one shows only the markers whose title contains that bar's
	 * keyword.
	 */
	private RelativeLayout re1,re2,re3;
	private AutoCompleteTextView startTextView, endTextView;
	/**
	 * Queries built from the typed text with cityCode for suggestion searches, or with city in
	 * startSearchResult and endSearchResult.
	 */
	private PoiSearch.Query startSearchQuery, endSearchQuery;
	/**
	 * Suggestion panel; it is hidden on search, on x, on a pick, on an emptied box and on every
	 * unsuccessful suggestion search.
	 */
	private LinearLayout ll_InputTextTip;
	private ListView ListView_nav_search_list_poi;
	/**
	 * start_or_end holds the label of the list the panel shows, and onItemClick reads that text to
	 * choose poiItems_start or poiItems_end.
	 */
	private TextView start_or_end,x;
	private RouteSearchAdapter txtAdapter;
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	/**
	 * Set by each non-null fix; run() checks it 12 seconds after activate starts location.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	/**
	 * Created on first use and reused; shown before each route search and dismissed in the route
	 * callbacks.
	 */
	private ProgressDialog progDialog = null;
	private UiSettings mUiSettings;//UI控制设置
	private Button busButton, drivingButton, walkButton;
	View view;
	private GetMapCoorTask getMapCoorTask;
	// 起终点坐标
	private LatLonPoint startPoint = null, endPoint = null;
	/**
	 * Created in init with this fragment as listener, so results arrive in the three
	 * on...RouteSearched methods.
	 */
	private RouteSearch routeSearch;
	// 公交模式，驾车模式，步行模式【0：最快捷模式，1：最经济模式，2：最少换乘模式，3：最少步行模式，4：最舒适模式】
	private int busMode = 0, drivingMode = 0, walkMode = 0;
	/**
	 * Last fix that had error code 0; onMarkerClick uses it as the route start, so it stays null
	 * until such a fix arrives.
	 */
	private LatLonPoint position;
	/**
	 * Message code that mhandler acts on once the point lists are filled.
	 */
	static final int FLUSH=111;
	/**
	 * Runs the 12-second location timeout, with this fragment as the Runnable; onDestroy removes
	 * it.
	 */
	private Handler handler = new Handler();
	// 服务网点的marker
	private ArrayList<Marker> regeoMarker1 = new ArrayList<Marker>();
	// 路线搜索结果
	private BusRouteResult busRouteResult;
	/**
	 * Each route callback removes all three overlay kinds before adding its own, so one route is
	 * drawn at a time.
	 */
	private BusRouteOverlay routeOverlay;
	private DriveRouteResult driveRouteResult;
	private DrivingRouteOverlay drivingRouteOverlay;
	private WalkRouteResult walkRouteResult;
	private WalkRouteOverlay walkRouteOverlay;
	/**
	 * Set only by onGeocodeSearched.
	 */
	private Marker geoMarker; 
	// 地址，坐标
	private String strStart, strEnd, cityCode = "", city = "";
	/**
	 * Guard for the two text watchers: 2 while code writes into the text boxes so no suggestion
	 * search starts, 1 after a watcher launches a search, 0 otherwise.
	 */
	private int bz=0;
	/**
	 * Scratch values for the point being parsed in reflashView.
	 */
	private String title1,coordinate1,fwnr1,fwsj1,address1,tel1,mapId1;
	/**
	 * Placed by onMapClick; each tap adds a new marker and does not remove the previous one.
	 */
	private Marker startMk, targetMk;//起点、终点标识的marker对象

	/**
	 * Map callback handed over in activate and cleared in deactivate; every fix is forwarded to it
	 * so the map can show the location.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Non-null only between activate and deactivate or stopLocation; activate treats null as the
	 * sign to start requesting.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private ImageButton routeSearchImagebtn;
	// 服务网点数据列表
	ArrayList<String> latList = new ArrayList<String>();
	ArrayList<String> lonList = new ArrayList<String>();
	ArrayList<String> mapIdList = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();
	ArrayList<String> fwnrList = new ArrayList<String>();
	ArrayList<String> fwsjList = new ArrayList<String>();
	ArrayList<String> addressList = new ArrayList<String>();
	ArrayList<String> telList = new ArrayList<String>();
	ArrayList<String> coordinateList=new ArrayList<>();
	ArrayList<LatLonPoint> latLon_fwwdList=new ArrayList<>();
	
	// 数组转换
	Marker[] regeoMarker2 = regeoMarker1.toArray(new Marker[0]);
	String[] mapId=mapIdList.toArray(new String[0]);
	String[] title=titleList.toArray(new String[0]);
	String[] fwnr=fwnrList.toArray(new String[0]);
	String[] fwsj=fwsjList.toArray(new String[0]);
	String[] addressa=addressList.toArray(new String[0]);
	String[] tel=telList.toArray(new String[0]);
	String[] coordinate=coordinateList.toArray(new String[0]);
	String[] lat = latList.toArray(new String[0]);
	String[] lon = lonList.toArray(new String[0]);
	LatLonPoint[] latLon_fwwd=latLon_fwwdList.toArray(new LatLonPoint[0]);

//	自定义路线图标参数
	private int routeType = 1; // 1代表公交模式，2代表驾车模式，3代表步行模式
	private ImageView imageTemp;
	/**
	 * Application-wide context used for every toast in this fragment.
	 */
	Context context = NTSMKApplication.getInstance();
	
	/**
	 * Checked by onMapClick to decide which marker a map tap adds; the start flag wins if both are
	 * true.
	 */
	private boolean isClickStart = false;
	private boolean isClickTarget = false;
	/**
	 * 获取手机SDK 版本号
	 *
	 * @return 安游Android 手机 SDK 版本号
	 */
	public static int getSDKVersionNumber() {
		// Parses the SDK level string from Build; a non-numeric value yields 0, which onCreateView
		// handles like an older device.
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
			LogUtil.i("sdkVersion", sdkVersion + "");
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
	
	/**
	 * initView must run before init, because init and registerListener dereference the views that
	 * initView binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kjs_fwwd, null);
		initView();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(0);
		// Levels above 20 get behind-scroll scale 1.0 and all others 0.5; the 0 from a parse
		// failure also gets 0.5.
		if (getSDKVersionNumber() > 20)  
		((MainActivity) getActivity()).getSlidingMenu().setBehindScrollScale(  
		        (float) 1.0);  
		else  
		((MainActivity) getActivity()).getSlidingMenu().setBehindScrollScale(  
		        (float) 0.5);  
		// 操作离线地图
		MapsInitializer.sdcardDir = OffLineMapUtils
				.getSdCacheDir(this.getActivity());
		// Enabling my-location inside init is what makes the map call activate and start location
		// requests.
		init();
		mapView.onCreate(savedInstanceState);
		// Bus is the default routeType (1), so its button starts highlighted.
		busButton.setBackgroundResource(R.drawable.mode_transit_on);
		
//		开启服务网点异步加载
		getMapCoorTask = new GetMapCoorTask();		//异步加载
		// Runs on the thread pool instead of the default serial executor; the result is handled in
		// onPostExecute on the UI thread.
		getMapCoorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return view;

	}

	/**
	 * Category bars filter markers by title keyword. Switching from one category to another first
	 * removes any drawn route, while the first pick (flag still 0) keeps it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Re1:
			if(flag ==2||flag==3){route_NaturalMapMove();}
			flag =1;
			// The bound is latLon_fwwd.length; title and regeoMarker2 are built from the same
			// lists in mhandler, so they share its indices.
			for(int i=0;i<latLon_fwwd.length;i++){
				if(title[i].contains("市民卡公司")==false){
						regeoMarker2[i].setVisible(false);
					}else{
						regeoMarker2[i].setVisible(true);
				}
			}
			break;
		case R.id.Re2:
			if(flag ==1||flag==3){route_NaturalMapMove();}
			flag =2;
			for(int i=0;i<latLon_fwwd.length;i++){
				if(title[i].contains("中国银行")==false){
						regeoMarker2[i].setVisible(false);
					}else{
						regeoMarker2[i].setVisible(true);
				}
			}
			break;
		case R.id.Re3:
			if(flag ==1||flag==2){route_NaturalMapMove();}
			flag =3;
			for(int i=0;i<latLon_fwwd.length;i++){
				if(title[i].contains("江苏南通农村商业银行")==false){
						regeoMarker2[i].setVisible(false);
					}else{
						regeoMarker2[i].setVisible(true);
				}
			}
			break;

		case R.id.imagebtn_roadsearch_search:// 路线查询功能
			hideKeyboard(v);
			ll_InputTextTip.setVisibility(View.GONE);
			// Replaces the parallel lists with empty ones. The arrays built from them on FLUSH are
			// left as they are, so markers, filtering and info window lookup keep working on the
			// loaded points.
			latList = new ArrayList<>();
			lonList = new ArrayList<>();
			mapIdList = new ArrayList<>();
			titleList = new ArrayList<>();
			fwnrList = new ArrayList<>();
			fwsjList = new ArrayList<>();
			addressList = new ArrayList<>();
			telList = new ArrayList<>();
			coordinateList=new ArrayList<>();
			latLon_fwwdList=new ArrayList<>();
			// Routes only if both points were already chosen from suggestions or by a marker tap.
			searchRoute();
			break;

		case R.id.roadsearch_drive:
			drivingRoute();
			break;
		case R.id.roadsearch_transit:
			busRoute();
			break;
		case R.id.roadsearch_walk:
			walkRoute();
			break;
		// x closes the suggestion panel without changing either text box.
		case R.id.x:
			ll_InputTextTip.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	// 控件绑定
	private void initView() {
		// Binds every view this fragment uses; init and registerListener rely on these fields
		// being set.
		mapView = (MapView) view.findViewById(R.id.fwwd_map);
		drivingButton = (Button) view.findViewById(R.id.roadsearch_drive); // 小汽车选项
		busButton = (Button) view.findViewById(R.id.roadsearch_transit); // 公交车选项
		walkButton = (Button) view.findViewById(R.id.roadsearch_walk); // 走路人选项
		x= (TextView) view.findViewById(R.id.x);
		startTextView = (AutoCompleteTextView) view.findViewById(R.id.autotextview_roadsearch_start);
		endTextView = (AutoCompleteTextView) view.findViewById(R.id.autotextview_roadsearch_goals);
		ListView_nav_search_list_poi = (ListView) view.findViewById(R.id.ListView_nav_search_list_poi);
		ll_InputTextTip=(LinearLayout) view.findViewById(R.id.ll_InputTextTip);
		re1=(RelativeLayout)view.findViewById(R.id.Re1);
		re2=(RelativeLayout)view.findViewById(R.id.Re2);
		re3=(RelativeLayout)view.findViewById(R.id.Re3);
		ll_InputTextTip.setGravity(Gravity.CENTER);
		start_or_end=(TextView) view.findViewById(R.id.start_or_end);
		busButton = (Button) view.findViewById(R.id.roadsearch_transit);
		drivingButton = (Button) view.findViewById(R.id.roadsearch_drive);
		walkButton = (Button) view.findViewById(R.id.roadsearch_walk);
		routeSearchImagebtn = (ImageButton) view
				.findViewById(R.id.imagebtn_roadsearch_search);
	}

	// 布局widget点击事件监听
	private void init() {
		// The map, location source and listeners are set up once per fragment instance, while the
		// UI settings and the RouteSearch are set on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			// With this fragment as location source, enabling my-location makes the map call
			// activate, which starts the location requests.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			registerListener();
		}
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);
		x.setOnClickListener(this);
		routeSearch = new RouteSearch(getActivity());
		routeSearch.setRouteSearchListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the fragment's lifecycle calls forwarded; the same holds for onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Drops a pending FLUSH and the 12-second timeout so neither touches the destroyed map,
		// and cancels the point download if it is still running.
		mhandler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(this);
		LogUtil.i("getMapCoorTask", "true");
		if(getMapCoorTask!=null) {
			getMapCoorTask.cancel(true);
		}

	}

	// 当前选中的网点类别：1市民卡公司，2中国银行，3江苏南通农村商业银行
	private int flag;
	
	/**
	 * Removes whichever route overlays exist; the service point markers stay.
	 */
	private void route_NaturalMapMove(){
		if(routeOverlay!=null){routeOverlay.removeFromMap();}// 移除路线图层
		if(drivingRouteOverlay!=null){drivingRouteOverlay.removeFromMap();}// 移除路线图层
		if(walkRouteOverlay!=null){walkRouteOverlay.removeFromMap();}// 移除路线图层
	}

	private void busRoute() {
		// 公交模式
		routeType = 1;
		// Bus searches use mode 0; the mode fields only take effect on the next searchRouteResult
		// call.
		busMode = 0;
		drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
		busButton.setBackgroundResource(R.drawable.mode_transit_on);
		walkButton.setBackgroundResource(R.drawable.mode_walk_off);	
	}

	private void drivingRoute() {
		// 驾车模式
		routeType = 2;
		// drivingMode keeps its initial 0; only routeType and the button images change here.
		drivingButton.setBackgroundResource(R.drawable.mode_driving_on);
		busButton.setBackgroundResource(R.drawable.mode_transit_off);
		walkButton.setBackgroundResource(R.drawable.mode_walk_off);

	}

	private void walkRoute() {
		// 步行模式
		routeType = 3;
		// Walk searches use mode 1 from here on.
		walkMode = 1;
		drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
		busButton.setBackgroundResource(R.drawable.mode_transit_off);
		walkButton.setBackgroundResource(R.drawable.mode_walk_on);
	}

	 /**搜索路线
	 */
	public void searchRoute() {
		// Checks the trimmed texts in order: an empty start, an empty end or equal texts each show
		// a toast. Valid texts lead to a route only when startPoint and endPoint are both set, so
		// a marker tap made before any location fix leaves startPoint null and nothing runs.
		strStart = startTextView.getText().toString().trim();
		strEnd = endTextView.getText().toString().trim();
		if(strStart==null||strStart.length()==0){
			Toastutil.makeText(context, "请输入起点");
		}else if(strEnd==null||strEnd.length()==0){
			Toastutil.makeText(context, "请输入终点");
		}else if(strStart.equals(strEnd)){
			Toastutil.makeText(context, "起点和终点不能相同");
		}else if(startPoint!=null&&endPoint!=null){
				searchRouteResult(startPoint, endPoint);				
		}
	}

	// 注册监听
	private void registerListener() {
		// Map clicks, marker clicks, info window clicks and the info window adapter all go to this
		// fragment; the text watchers start suggestion searches and the list handles suggestion
		// picks.
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		startTextView.addTextChangedListener(textWatcher_startTextView);
		endTextView.addTextChangedListener(textWatcher_endTextView);
		ListView_nav_search_list_poi.setOnItemClickListener(this);
		busButton.setOnClickListener(this);
		drivingButton.setOnClickListener(this);
		walkButton.setOnClickListener(this);
		routeSearchImagebtn.setOnClickListener(this);
		// 网点类别
		re1.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
	}

	/*******************内容编辑界面监听********************/
	// 内容框text变化监听  起点
	private TextWatcher textWatcher_startTextView = new TextWatcher() {
		// Last text seen by onTextChanged, read by afterTextChanged to hide the panel when the box
		// is emptied.
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
			temp = s;
			// Skips the search when bz is 2 (code is writing the text) or when the box is blank.
			// Otherwise it sets bz to 1 and runs an asynchronous POI search in cityCode, which
			// stays empty until the first good fix.
			if (bz == 2){} else if(startTextView.getText()==null||"".equals(startTextView.getText().toString().trim())){}
			else{
				bz = 1;
				final String newText = s.toString().trim();
				startSearchQuery = new PoiSearch.Query(newText, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示搜索POI类型，第三个参数表示城市区号或者城市名
				PoiSearch poiSearch = new PoiSearch(getActivity(), startSearchQuery);
				poiSearch.setOnPoiSearchListener( new PoiSearch.OnPoiSearchListener() {					
					@Override
					public void onPoiSearched(PoiResult result, int rCode) {
						// Code 0 with at least one POI fills the panel with the start list and
						// sets the label that makes onItemClick read poiItems_start. Codes 27 and
						// 32 each show their own toast, and every other outcome just hides the
						// panel.
						if (rCode == 0) {
							if (result != null&& result.getQuery() != null&& result.getPois() != null&& result.getPois().size() > 0) {
								start_or_end.setText("起点：");
								ll_InputTextTip.setVisibility(View.VISIBLE);// 显示提示列表
								poiItems_start = result.getPois();
								txtAdapter = new RouteSearchAdapter(getActivity(),poiItems_start);
								ListView_nav_search_list_poi.setAdapter(txtAdapter);
								txtAdapter.notifyDataSetChanged();
							} else {
								ll_InputTextTip.setVisibility(View.GONE);
							}
						} else if (rCode == 27) {
							ll_InputTextTip.setVisibility(View.GONE);
							Toastutil.makeText(context, "搜索失败,请检查网络连接！");
						} else if (rCode == 32) {
							ll_InputTextTip.setVisibility(View.GONE);
							Toastutil.makeText(context, "key验证无效！");
						} else {
							ll_InputTextTip.setVisibility(View.GONE);
						}
					}
					@Override
					public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
					}
				});
				poiSearch.searchPOIAsyn();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			// temp was set by onTextChanged earlier in the same edit, so it is not null here.
			if(temp.length() == 0){
			   ll_InputTextTip.setVisibility(View.GONE);// 隐藏提示列表
			   }
		}
	};
	
	// 内容框text变化监听   终点
	private TextWatcher textWatcher_endTextView = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
			// Same guard as the start watcher; a successful search replaces the end list and sets
			// the label so that picks read poiItems_end.
			if (bz == 2){} else if(endTextView.getText()==null||"".equals(endTextView.getText().toString().trim())){}
			else{
				bz = 1;
				final String newText = s.toString().trim();
				if (endTextView.getText().toString().equals("")  || newText.equals("")) {
				} else {
					endSearchQuery = new PoiSearch.Query(newText,"", cityCode);// 第一个参数表示搜索字符串，第二个参数表示搜索POI类型，第三个参数表示城市区号或者城市名
				}
				// Uses the endSearchQuery just rebuilt above from the non-blank text.
				PoiSearch poiSearch = new PoiSearch(getActivity(), endSearchQuery);
				poiSearch.setOnPoiSearchListener( new PoiSearch.OnPoiSearchListener() {
					@Override
					public void onPoiSearched(PoiResult result, int rCode) {
						if (rCode == 0) {
							if (result != null&& result.getQuery() != null&& result.getPois() != null&& result.getPois().size() > 0) {
								start_or_end.setText("终点：");
								ll_InputTextTip.setVisibility(View.VISIBLE);// 显示提示列表
								poiItems_end = result.getPois();
								txtAdapter = new RouteSearchAdapter(getActivity(),
										poiItems_end);
								ListView_nav_search_list_poi
										.setAdapter(txtAdapter);
								txtAdapter.notifyDataSetChanged();
							} else {
								ll_InputTextTip.setVisibility(View.GONE);
							}
						} else if (rCode == 27) {
							ll_InputTextTip.setVisibility(View.GONE);
							Toastutil.makeText(context, "搜索失败,请检查网络连接！");
						} else if (rCode == 32) {
							ll_InputTextTip.setVisibility(View.GONE);
							Toastutil.makeText(context, "key验证无效！");
						} else {
							ll_InputTextTip.setVisibility(View.GONE);
						}
					}
					@Override
					public void onPoiItemDetailSearched(
							PoiItemDetail poiItemDetail, int rCode) {
					}
				});
				poiSearch.searchPOIAsyn();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Tests the box itself and not the edited text, and hides the panel once the end box
			// is empty.
			if(endTextView.getText().toString().equals("")){
				   ll_InputTextTip.setVisibility(View.GONE);// 隐藏提示列表
			}
		}
	};

	/**
	 * Cancelable, so the user can dismiss it before a route callback does.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(getActivity());
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		// Does nothing if no dialog was ever created.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	// 搜索起点坐标
	public void startSearchResult() {
		// If a start point exists and the box still holds the map-start label, this goes straight
		// to the end step; otherwise it shows the dialog and starts a POI search for the typed
		// text in city.
		strStart = startTextView.getText().toString().trim();
		if (startPoint!=null&&strStart.equals("地图上的起点")) {
			endSearchResult();
		} else {
			showProgressDialog();
		    startSearchQuery = new PoiSearch.Query(strStart, "", city);
			PoiSearch poiSearch = new PoiSearch(getActivity(), startSearchQuery);
			poiSearch.searchPOIAsyn();

		}
	}

	// 搜索终点坐标
	public void endSearchResult() {
		strEnd = endTextView.getText().toString().trim();
		// With an end point set and the map-end label still shown, this routes right away;
		// otherwise it starts a POI search for the typed end text in city.
		if (endPoint!=null&&strEnd.equals("地图上的终点")) {
			searchRouteResult(startPoint, endPoint);
		} else {
			showProgressDialog();
			endSearchQuery = new PoiSearch.Query(strEnd, "", city);
			PoiSearch poiSearch = new PoiSearch(getActivity(), endSearchQuery);
			poiSearch.searchPOIAsyn();
		}
	}

	// 搜索线路
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The dialog stays up until a route callback dismisses it; a routeType outside 1 to 3
		// sends no query.
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		if (routeType == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode,cityCode, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询所在的城市区号，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);
		} else if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);
		} else if (routeType == 3) {// 步行路径规划
			// walkMode is 0 until walkRoute sets it to 1.
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);
		}
	}

	/**
	 * Plain Android location callbacks with empty bodies; fixes are handled by the AMapLocation
	 * overload further down.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * 地理编码查询回调
	 * @param result
	 * @param rCode
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// On success only the first address is used: the marker title is its first ten characters,
		// the snippet is the rest, and the camera zooms to level 15 on it.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				geoMarker = aMap.addMarker(new MarkerOptions().title(address.getFormatAddress().toString().substring(0,10))
												.snippet(address.getFormatAddress().toString().substring(10))
												.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker(0)));
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
				geoMarker.setPosition(AMapUtil.convertToLatLng(address.getLatLonPoint()));
			}
		}
	}

	@Override
	public void run() {
		// Posted by activate 12 seconds after location starts; if no fix has come by then, it
		// shows a toast and stops location updates.
		if (aMapLocation == null) {
			Toastutil.makeText(context, "定位失败，请检查网络！");
			stopLocation();// 销毁掉定位
		}
	}

	// 监听Marker事件
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Shows the info window, then looks for the service point at this position. lon[i] holds
		// the coordinate's second part, which reflashView used as latitude, so it is compared with
		// the marker latitude; the values match exactly because both come from the same parsed
		// strings.
		marker.showInfoWindow();
		// 按理说所有的marker都是在数组里的，这里暂不对geoMarker进行判断
		for(int i=0;i<latLon_fwwd.length;i++){
			if(marker.getPosition().latitude==Double.parseDouble(lon[i]) && marker.getPosition().longitude==Double.parseDouble(lat[i])){
				// The route start is the last location fix and the end is the tapped point; bz is
				// 2 while the texts are written, so the watchers start no suggestion search.
				startPoint=position;
				endPoint=new LatLonPoint(marker.getPosition().latitude,marker.getPosition().longitude);
				bz=2;
				startTextView.setText("我的位置");
				endTextView.setText(marker.getTitle());
				bz=0;
				// Records the point's category so that a later click on a different category bar
				// removes the route.
				if(marker.getTitle().contains("市民卡公司")){
					flag=1;
				}else if(marker.getTitle().contains("中国银行")){
					flag=2;
				}else if(marker.getTitle().contains("江苏南通农村商业银行")){
					flag=3;
				}
			}
		}
		// Returning false lets the map's default marker handling run as well.
		return false;
	}

	
	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter methods return null, which leaves the map's default info window showing the
		// title and snippet.
		return null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Every non-null fix is stored for the timeout check and passed to the map. Only error
		// code 0 updates cityCode (from the extras key citycode) and position.
		if (amapLocation != null) {
			aMapLocation = amapLocation;
			if (mListener != null) {
				mListener.onLocationChanged(amapLocation);
			}
			if (amapLocation.getAMapException().getErrorCode() == 0) {
			    double	latitude=amapLocation.getLatitude();
			    double	longitude=amapLocation.getLongitude();
				cityCode=(String) amapLocation.getExtras().get("citycode");// 城市编码
				position = new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());
			}
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Removes this listener and destroys the proxy, then clears the field so that activate can
		// start again.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Starts requests only if none are running, using the provider string lbs with a 2000 ms
		// interval and a 10 m distance, and arms the 12-second timeout.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this.getActivity());
			mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
			handler.postDelayed(this, 12000);
		}
	}

	@Override
	public void deactivate() {
		// Same teardown as stopLocation, and also drops the map's listener.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// The dialog is dismissed whatever the result code. On success only the first path is
		// drawn, after all three overlay kinds are removed; codes 27, 32 and 33 each get their own
		// toast, and any other code is shown in the message.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null&& result.getPaths().size() > 0) {
				busRouteResult = result;
				BusPath busPath = busRouteResult.getPaths().get(0);
				if (routeOverlay != null) {routeOverlay.removeFromMap();}
				if (drivingRouteOverlay != null) {drivingRouteOverlay.removeFromMap();}
				if (walkRouteOverlay != null) {walkRouteOverlay.removeFromMap();}
				routeOverlay = new BusRouteOverlay(getActivity(), aMap,busPath, busRouteResult.getStartPos(),busRouteResult.getTargetPos());
				routeOverlay.addToMap();
				routeOverlay.zoomToSpan();
			} else {
				Toastutil.makeText(context, "对不起，没有搜索到相关数据");
			}
		} else if (rCode == 27) {
			Toastutil.makeText(context, "搜索失败,请检查网络连接");
		} else if (rCode == 32) {
			Toastutil.makeText(context, "key验证无效");
		} else if (rCode == 33) {
			Toastutil.makeText(context, "线路查询失败");
		} else {
			Toastutil.makeText(context, "未知错误，请稍后重试!错误码为" + rCode);
		}		
	}
	
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Mirrors onBusRouteSearched for driving paths.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				if (routeOverlay != null) {routeOverlay.removeFromMap();}
				if (drivingRouteOverlay != null) {drivingRouteOverlay.removeFromMap();}
				if (walkRouteOverlay != null) {walkRouteOverlay.removeFromMap();}
				drivingRouteOverlay = new DrivingRouteOverlay(getActivity(), aMap, drivePath,driveRouteResult.getStartPos(),driveRouteResult.getTargetPos());
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				Toastutil.makeText(context, "对不起，没有搜索到相关数据！");
			}
		} else if (rCode == 27) {
			Toastutil.makeText(context, "搜索失败,请检查网络连接！");
		} else if (rCode == 32) {
			Toastutil.makeText(context, "key验证无效！");
		} else if (rCode == 33) {
			Toastutil.makeText(context, "线路查询失败");
		} else {
			Toastutil.makeText(context, "未知错误，请稍后重试!错误码为" + rCode);
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Mirrors onBusRouteSearched for walking paths.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				if (routeOverlay != null) {routeOverlay.removeFromMap();}
				if (drivingRouteOverlay != null) {drivingRouteOverlay.removeFromMap();}
				if (walkRouteOverlay != null) {walkRouteOverlay.removeFromMap();}
				walkRouteOverlay = new WalkRouteOverlay(getActivity(), aMap,walkPath, walkRouteResult.getStartPos(),walkRouteResult.getTargetPos());
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
			} else {
				Toastutil.makeText(context, "对不起，没有搜索到相关数据！");
			}
		} else if (rCode == 27) {
			Toastutil.makeText(context, "搜索失败,请检查网络连接！");
		} else if (rCode == 32) {
			Toastutil.makeText(context, "key验证无效！");
		} else if (rCode == 33) {
			Toastutil.makeText(context, "线路查询失败");
		} else {
			Toastutil.makeText(context, "未知错误，请稍后重试!错误码为" + rCode);
		}
	}
	
	// 从地图选择起终点的小图标监听
	@Override
	public void onMapClick(LatLng latng) {
		// A tap adds a pin marker with a label and opens its window; the start flag is checked
		// first, and a tap with neither flag set adds nothing.
		if (isClickStart) {
			startMk = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromResource(R.drawable.point)).position(latng).title("点击选择为起点"));
			startMk.showInfoWindow();
		} else if (isClickTarget) {
			targetMk = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromResource(R.drawable.point)).position(latng).title("点击选择为目的地"));
			targetMk.showInfoWindow();
		}
		
	}
	
	// 解析服务网点
	public class GetMapCoorTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * resultString carries the raw response from doInBackground to onPostExecute.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				// The network call runs on the background thread; any exception makes the task
				// report false, and onPostExecute then skips parsing.
				methodName = "getMapCoor";
				resultString = CallService.queryMapCoor(methodName);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The response is a JSON object whose PointList field holds the array as a string,
			// which is then parsed a second time; a parse error is printed and no markers are
			// added.
			if (result) {
				JSONArray job;
				JSONObject jbj;
				try {
					jbj = new JSONObject(resultString);
					job = new JSONArray(jbj.getString("PointList"));
					reflashView(job);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Runs on the UI thread. Each point appends one entry to every parallel list, which keeps
		 * them index-aligned, and FLUSH is posted afterwards. A missing key throws JSONException,
		 * which ends the loop and skips FLUSH, so no markers appear for that load.
		 */
		private void reflashView(JSONArray job) {
			try {
				for(int i = 0; i < job.length(); i++){
					title1=job.getJSONObject(i).getString("title");
					String temp_title1=title1.replace("","");
					if(title1.equals(temp_title1)){
						coordinate1=job.getJSONObject(i).getString("coordinate");
						mapId1=job.getJSONObject(i).getString("map_id");
						fwnr1=job.getJSONObject(i).getString("fwnr");
						fwsj1=job.getJSONObject(i).getString("fwsj");
						address1=job.getJSONObject(i).getString("address");
						tel1=job.getJSONObject(i).getString("tel");
						coordinateList.add(coordinate1);
					
					// coordinate is split on commas: the first part goes to latList, the second to
					// lonList, and the point is built with the second part as latitude. For
					// example "120.8,32.0" becomes latitude 32.0 and longitude 120.8.
					String s[] = coordinate1.split(",");
					
					latList.add(s[0]);
					lonList.add(s[1]);
					mapIdList.add(mapId1);
					titleList.add(title1);
					fwnrList.add(fwnr1);
					fwsjList.add(fwsj1);
					addressList.add(address1);
					telList.add(tel1);
					latLon_fwwdList.add(new  LatLonPoint(Double.parseDouble(s[1]),Double.parseDouble(s[0])));
				  }
				}
				// Marker creation happens in mhandler's handleMessage once this message is
				// handled.
				mhandler.sendEmptyMessage(FLUSH);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
//	服务网点数据加载完成后，在地图上添加网点标记
	private Handler mhandler = new Handler() {
		// Copies each list into its array, then adds one marker per point. Its icon is chosen by
		// the first title keyword that matches, checked in a fixed order. Markers go into
		// regeoMarker1 in the same order, so regeoMarker2[i] belongs to point i.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FLUSH:
				lat = latList.toArray(new String[0]);
				lon = lonList.toArray(new String[0]);
				coordinate = coordinateList.toArray(new String[0]);
				mapId=mapIdList.toArray(new String[0]);
				title=titleList.toArray(new String[0]);
				fwnr=fwnrList.toArray(new String[0]);
				fwsj=fwsjList.toArray(new String[0]);
				addressa=addressList.toArray(new String[0]);
				tel=telList.toArray(new String[0]);
				latLon_fwwd=latLon_fwwdList.toArray(new LatLonPoint[0]);
				for(int i=0;i<latLon_fwwd.length;i++){
					BitmapDescriptor bitmapDescriptor = null;
					if(title[i].contains("江苏南通农村商业银行")){
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.fwwdnsyh);
					}else if(title[i].contains("中国银行")){
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.fwwdzgyh);
					}else if(title[i].contains("市民卡公司")){
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.fwwdsmk);
					}
					regeoMarker1.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).title(title[i]).snippet("网点地址:"+addressa[i])
							   .icon(bitmapDescriptor).position(AMapUtil.convertToLatLng(latLon_fwwd[i]))));
					// The camera animates to each point in turn, so it ends on the last point at
					// zoom 15.
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLon_fwwd[i]), 15));
					// Rebuilt after each add, so once the loop ends it holds every marker.
					regeoMarker2 = regeoMarker1.toArray(new Marker[0]);
				}
				break;
			}
		};
	};

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Matches the tapped marker to a point by exact position and opens FwwdDetail with that
		// point's title, fwnr, fwsj, addressa and tel values.
		for(int i=0;i<latLon_fwwd.length;i++){
			if(marker.getPosition().latitude==latLon_fwwd[i].getLatitude() && marker.getPosition().longitude==latLon_fwwd[i].getLongitude()){
				Intent itent = new Intent(getActivity(),FwwdDetail.class );
				itent.putExtra("title", title[i]);
				itent.putExtra("fwnr", fwnr[i]);
				itent.putExtra("fwsj", fwsj[i]);
				itent.putExtra("addressa", addressa[i]);
				itent.putExtra("tel", tel[i]);
				startActivity(itent);
			}
		}
		
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	
	// 逆地理坐标
	public void getAddress(final LatLonPoint[] latLonPoint) {
		// Sends one asynchronous reverse-geocode query per point, each with a 200-metre radius;
		// the results go to onRegeocodeSearched.
		for(int i=0;i<latLonPoint.length;i++){
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint[i], 200,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);
		}
		
	}

	/**
	 * Reverse-geocode results arrive here and are not used.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
	}
	
	//起点终点的listview监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The label left by the last successful suggestion search decides which list the position
		// indexes; bz is 2 while the box text is set, so its watcher starts no new search.
		if(start_or_end.getText().equals("起点：")){
			bz=2;
			startTextView.setText(poiItems_start.get(position).getTitle());
			startPoint=poiItems_start.get(position).getLatLonPoint();
			ll_InputTextTip.setVisibility(View.GONE);// 隐藏提示列表
			bz=0;
		}
		 if(start_or_end.getText().equals("终点：")){
			bz=2;
			endTextView.setText(poiItems_end.get(position).getTitle());
			endPoint=poiItems_end.get(position).getLatLonPoint();
			ll_InputTextTip.setVisibility(View.GONE);// 隐藏提示列表
			bz=0;
		}
	}
	/**
	 * Filled by the start and end suggestion searches and indexed by onItemClick.
	 */
	private List<PoiItem> poiItems_start;// poi数据
	private List<PoiItem> poiItems_end;// poi数据
	
	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	List<String> poiItems_start2;
	
}

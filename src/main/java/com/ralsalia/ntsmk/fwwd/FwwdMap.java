/*
 * Shows service sites as markers on an AMap map and plans a bus, driving or walking route from the
 * user's position to a chosen site. onCreate binds the views and the map, then starts
 * GetMapCoorTask, whose JSON reply fills parallel lists that mhandler copies into arrays and turns
 * into one marker per site. The same index i links marker, title, address and coordinate across
 * those arrays, and the filter buttons, marker clicks and info-window clicks all depend on that
 * alignment. The first successful location fix fills the start and end fields from the launching
 * intent and runs searchRoute. Text typed into either field triggers POI suggestions through the
 * two TextWatchers, and a picked suggestion sets startPoint or endPoint. The bz field stops those
 * watchers from searching while the code itself sets field text.
 */
package com.ralsalia.ntsmk.fwwd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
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
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.AMapUtil;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.OffLineMapUtils;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FwwdMap extends BaseActivity implements LocationSource,AMapLocationListener, View.OnClickListener,
AMap.InfoWindowAdapter,AMap.OnMarkerClickListener,Runnable,GeocodeSearch.OnGeocodeSearchListener,RouteSearch.OnRouteSearchListener,
AMap.OnInfoWindowClickListener,AdapterView.OnItemClickListener,AMap.OnMapClickListener
{
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private RelativeLayout re1,re2,re3;
	private MapView mapView;
	private Button busButton;
	private Button drivingButton;
	private Button walkButton;
	private TextView x;
	private ImageView imageTemp;
	/**
	 * Set from the "citycode" extra of each successful location fix and empty before that; it is
	 * passed as the area for POI suggestions and as the city for bus route queries.
	 */
	private String cityCode="";
	private String city="";
	private AMap aMap;
	private UiSettings mUiSettings;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocation aMapLocation;
	private Handler handler = new Handler();
	private LocationManagerProxy mAMapLocationManager;
	private Marker geoMarker;
	private ArrayList<Marker> regeoMarker1=new ArrayList<Marker>();
	private ProgressDialog progDialog = null;
	private GeocodeSearch geocoderSearch;
	private Marker startMk;
	private Marker targetMk;
	private PoiSearch.Query startSearchQuery;
	private LatLonPoint startPoint ;
	private PoiSearch.Query endSearchQuery;
	private LatLonPoint endPoint;
	private AutoCompleteTextView startTextView;
	private AutoCompleteTextView endTextView;
	private int busMode = 0;// 公交默认模式
	private int drivingMode = 0;// 驾车默认模式
	private int walkMode = 0;// 步行默认模式
	private BusRouteOverlay routeOverlay;
	private WalkRouteOverlay walkRouteOverlay;
	private DrivingRouteOverlay drivingRouteOverlay;
	private RouteSearch routeSearch;

	private BusRouteResult busRouteResult;// 公交模式查询结果
	private DriveRouteResult driveRouteResult;// 驾车模式查询结果
	private WalkRouteResult walkRouteResult;// 步行模式查询结果
	private String strStart;
	private String strEnd;
	private int routeType = 1;// 1代表公交模式，2代表驾车模式，3代表步行模式
	private ImageButton routeSearchImagebtn;// 搜索路线按钮
	private boolean isClickStart = false;
	private boolean isClickTarget = false;// 是否点击了选择地图上的起点或终点
	private RouteSearchAdapter txtAdapter;

	private List<PoiItem> poiItems_start;// poi数据
	private List<PoiItem> poiItems_end;// poi数据
	List<String> poiItems_start2;

	private TextView start_or_end;
	private ListView ListView_nav_search_list_poi;
	private LinearLayout ll_InputTextTip;
	private String tel1;
	private GetMapCoorTask getMapCoorTask;
	private String title1;
	private String fwnr1;
	private String fwsj1;
	private String address1;
	private LatLonPoint position;
	private String coordinate1;
	private String mapId1;
	/**
	 * Last chosen site category: 1, 2 or 3 for the Re1, Re2 and Re3 filters, also set by
	 * onMarkerClick from the marker title. It stays 0 until then, so the first filter click leaves
	 * any drawn route in place.
	 */
	private int flag;
	/**
	 * Message id that mhandler reacts to once the site list has been parsed.
	 */
	final static int FLUSH = 111;

	/**
	 * Parallel lists filled by GetMapCoorTask.reflashView, one entry per accepted site in JSON
	 * order; latList holds the first part of each coordinate string and lonList the second.
	 */
	ArrayList<String> latList=new ArrayList<String>();
	ArrayList<String> lonList=new ArrayList<String>();
	ArrayList<String> mapIdList=new ArrayList<String>();
	ArrayList<String> titleList=new ArrayList<String>();
	ArrayList<String> fwnrList=new ArrayList<String>();
	ArrayList<String> fwsjList=new ArrayList<String>();
	ArrayList<String> addressList=new ArrayList<String>();
	ArrayList<String> telList=new ArrayList<String>();
	ArrayList<String> coordinateList=new ArrayList<String>();
	ArrayList<LatLonPoint> latLon_fwwdList=new ArrayList<LatLonPoint>();

	/**
	 * Array copies of the lists above, empty here because the lists are still empty at this point,
	 * and replaced in mhandler on FLUSH. Every click handler reads these arrays, not the lists.
	 */
	Marker[] regeoMarker2=regeoMarker1.toArray(new Marker[0]);
	String[] mapId=mapIdList.toArray(new String[0]);
	String[] title=titleList.toArray(new String[0]);
	String[] fwnr=fwnrList.toArray(new String[0]);
	String[] fwsj=fwsjList.toArray(new String[0]);
	String[] addressa=addressList.toArray(new String[0]);
	String[] tel=telList.toArray(new String[0]);
	String[] coordinate=coordinateList.toArray(new String[0]);
	String[] lat=latList.toArray(new String[0]);
	String[] lon=lonList.toArray(new String[0]);
	LatLonPoint[] latLon_fwwd=latLon_fwwdList.toArray(new LatLonPoint[0]);
	/**
	 * Makes onLocationChanged fill the fields and start a route search only on the first
	 * successful fix.
	 */
	Boolean isfirst=true;
	// 2：程序设置输入框文字时不触发POI搜索
	private int bz = 0;

	/**
	 * Application context used for every toast in this class.
	 */
	Context context = NTSMKApplication.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kjs_fwwd);
		// initView must run before init, since init and registerListener attach listeners to the
		// views it binds.
		initView();
		// 设置sdk缓存地图的目录，使用离线地图时需要
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		init();
		mapView.onCreate(savedInstanceState);
		// routeType starts at 1, so the bus button starts highlighted.
		busButton.setBackgroundResource(R.drawable.mode_transit_on);
		// The site download starts only after aMap exists, because the FLUSH handler adds markers
		// to it.
		getMapCoorTask = new GetMapCoorTask();
		getMapCoorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}		
	@Override
	public void onClick(View v) 
	{
		// Re1, Re2 and Re3 act as category filters. Each shows only the markers whose title
		// contains its keyword and hides the rest; when switching from another category it first
		// clears any drawn route. Before the site list loads, latLon_fwwd is empty and the loops
		// do nothing.
		switch (v.getId()) 
		{
		case R.id.Re1:
			if(flag==2||flag==3){
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				if (drivingRouteOverlay != null) {
					drivingRouteOverlay.removeFromMap();
				}
				if (walkRouteOverlay != null) {
					walkRouteOverlay.removeFromMap();
				}
			}
			flag=1;
			// The loop bound is latLon_fwwd, but the body indexes title and regeoMarker2, so it
			// relies on mhandler having built all three with the same length.
			for (int i = 0; i < latLon_fwwd.length; i++) 
			{
				if(!title[i].contains("市民卡公司"))
				{
					regeoMarker2[i].setVisible(false);
				}else
				{
					regeoMarker2[i].setVisible(true);
				}
			}
			break;
		case R.id.Re2:
			if(flag==1||flag==3){
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				if (drivingRouteOverlay != null) {
					drivingRouteOverlay.removeFromMap();
				}
				if (walkRouteOverlay != null) {
					walkRouteOverlay.removeFromMap();
				}
			}
			flag=2;
			for (int i = 0; i < latLon_fwwd.length; i++) 
			{
				if(!title[i].contains("中国银行"))
				{
					regeoMarker2[i].setVisible(false);
				}else
				{
					regeoMarker2[i].setVisible(true);
				}
			}
			break;
		case R.id.Re3:
			if(flag==1||flag==2){
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				if (drivingRouteOverlay != null) {
					drivingRouteOverlay.removeFromMap();
				}
				if (walkRouteOverlay != null) {
					walkRouteOverlay.removeFromMap();
				}
			}
			flag=3;
			for (int i = 0; i < latLon_fwwd.length; i++) 
			{
				if(!title[i].contains("江苏南通农村商业银行"))
				{
					regeoMarker2[i].setVisible(false);
				}else
				{
					regeoMarker2[i].setVisible(true);
				}				
			}
			break;
		// The three mode buttons only change routeType and the button images; no search runs until
		// the search button is pressed.
		case R.id.roadsearch_transit:// 公交模式
			busRoute();
			break;
		case R.id.roadsearch_drive:// 驾车模式
			drivingRoute();
			break;
		case R.id.roadsearch_walk: // 步行模式
			walkRoute();
			break;
		case R.id.imagebtn_roadsearch_search: // 路径搜索
			hideKeyboard(v);
			ll_InputTextTip.setVisibility(View.GONE);
			// Replacing these lists leaves the arrays used by the markers and click handlers
			// untouched; those keep the copy made at the last FLUSH.
			latList=new ArrayList<String>();
			lonList=new ArrayList<String>();
			mapIdList=new ArrayList<String>();
			titleList=new ArrayList<String>();
			fwnrList=new ArrayList<String>();
			fwsjList=new ArrayList<String>();
			addressList=new ArrayList<String>();
			telList=new ArrayList<String>();
			coordinateList=new ArrayList<String>();
			latLon_fwwdList=new ArrayList<LatLonPoint>();
			searchRoute();
			break;
		case R.id.x: // 隐藏
			ll_InputTextTip.setVisibility(View.GONE);
			break;
		case R.id.ntsmk_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * Binds the views and sets the header title. Only the back button gets its listener here; the
	 * other listeners are attached in init and registerListener.
	 */
	private void initView() 
	{
		mapView = (MapView) findViewById(R.id.fwwd_map);
		drivingButton = (Button) findViewById(R.id.roadsearch_drive);
		busButton = (Button) findViewById(R.id.roadsearch_transit);
		walkButton = (Button) findViewById(R.id.roadsearch_walk);
		x = (TextView) findViewById(R.id.x);
		startTextView = (AutoCompleteTextView) findViewById(R.id.autotextview_roadsearch_start);
		endTextView = (AutoCompleteTextView) findViewById(R.id.autotextview_roadsearch_goals);
		ListView_nav_search_list_poi = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		ll_InputTextTip = (LinearLayout) findViewById(R.id.ll_InputTextTip);
		re1 = (RelativeLayout) findViewById(R.id.Re1);
		re2 = (RelativeLayout) findViewById(R.id.Re2);
		re3 = (RelativeLayout) findViewById(R.id.Re3);
		ll_InputTextTip.setGravity(Gravity.CENTER);
		start_or_end = (TextView) findViewById(R.id.start_or_end);
		busButton = (Button) findViewById(R.id.roadsearch_transit);
		drivingButton = (Button) findViewById(R.id.roadsearch_drive);
		walkButton = (Button) findViewById(R.id.roadsearch_walk);
		routeSearchImagebtn = (ImageButton) findViewById(R.id.imagebtn_roadsearch_search);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("服务网点");
		ntsmk_back.setOnClickListener(this);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() 
	{
		// The null check means the map is configured and listeners are registered only the first
		// time init runs.
		if (aMap == null) 
		{
			aMap = mapView.getMap();
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			registerListener();
		}
		// 控制比例尺控件是否显示
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);// 控制比例尺控件是否显示
		x.setOnClickListener(this);
		// One RouteSearch serves all three modes, and its results come back in the
		// on*RouteSearched callbacks below.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		mapView.onDestroy();
		// Dropping pending FLUSH messages and the 12 s location check, and cancelling the site
		// task so onPostExecute does not run, keeps late callbacks from adding markers or toasts
		// after the map is destroyed.
		mhandler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(this);
		LogUtil.i("getMapCoorTask", "true");
		if(getMapCoorTask != null){
		    getMapCoorTask.cancel(true);
		}
	}

	/**
	 * 公交路线查询
	 */
	private void busRoute() 
	{
		routeType = 1;
		// busMode is reset to 0 every time, while drivingMode is never changed from its initial 0.
		busMode = 0;
		drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
		busButton.setBackgroundResource(R.drawable.mode_transit_on);
		walkButton.setBackgroundResource(R.drawable.mode_walk_off);
	}

	/**
	 * 驾车路线查询
	 */
	private void drivingRoute() 
	{
		routeType = 2;
		drivingButton.setBackgroundResource(R.drawable.mode_driving_on);
		busButton.setBackgroundResource(R.drawable.mode_transit_off);
		walkButton.setBackgroundResource(R.drawable.mode_walk_off);
	}

	/**
	 * 步行路线查询
	 */
	private void walkRoute() 
	{
		routeType = 3;
		// routeType 3 is set only here, so every walk query goes out with walkMode 1 rather than
		// the field's initial 0.
		walkMode = 1;
		drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
		busButton.setBackgroundResource(R.drawable.mode_transit_off);
		walkButton.setBackgroundResource(R.drawable.mode_walk_on);
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRoute() 
	{
		// trim() makes a field holding only spaces count as empty. The texts are checked only for
		// emptiness and equality; for example, "A" in both fields gives the "same start and end"
		// toast. The points actually searched are startPoint and endPoint, which come from a
		// picked suggestion, a marker click or the first location fix, never from typed text
		// alone.
		strStart = startTextView.getText().toString().trim();
		strEnd = endTextView.getText().toString().trim();
		if(strStart == null||strStart.length()==0) 
		{
			Toastutil.makeText(context, "请输入起点");
		} else if (strEnd == null||strEnd.length()==0) 
		{
			Toastutil.makeText(context, "请输入终点");
		}else if (strStart.equals(strEnd)) 
		{
			Toastutil.makeText(context, "起点和终点不能相同");
		}else
		{
			LogUtil.i("startPoint", "" + startPoint);
			LogUtil.i("endPoint", "" + endPoint);
			// If either point is still null, the method returns without any message.
			if (startPoint != null && endPoint != null) 
			{
                searchRouteResult(startPoint, endPoint);//按照选定的方式搜索路径
            }
		}
	}

	/*************************************
	 * 进行地图监听
	 *********************************/
	private void registerListener() 
	{
		// 对amap添加点击地图事件监听器
		aMap.setOnMapClickListener(this);
		// 对amap添加点击标烧事件监听器
		aMap.setOnMarkerClickListener(this);
		// 对amap添加显示infowindow监听
		aMap.setOnInfoWindowClickListener(this);
		/**
		 * 使用自定义的InfoWindoAdapter 该在显示infowindow时，可以修改标记的内容。 由开发者定制
		 * 该功能也可用于OverlayManager。其功能与该功能类似，但便于将marker进行聚合管理。
		 */
		aMap.setInfoWindowAdapter(this);
		// 对起点输入框添加文本监听器
		startTextView.addTextChangedListener(textWatcher_startTextView);
		// 对终点输入框添加文本监听器
		endTextView.addTextChangedListener(textWatcher_endTextView);
		// Suggestion rows are handled by onItemClick, which reads start_or_end to decide which
		// field the row belongs to.
		ListView_nav_search_list_poi.setOnItemClickListener(this);
		busButton.setOnClickListener(this);
		// 不同公交模式点击切换响应
		drivingButton.setOnClickListener(this);
		// 驾车模式按钮点击
		walkButton.setOnClickListener(this);
		// 步行模式按钮点击
		routeSearchImagebtn.setOnClickListener(this);
		// 路径搜索按钮
		re1.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
		// 网点类别
	}

	/**
	 * 显示进度
	 */
	private void showProgressDialog() 
	{
		// One dialog is reused across searches. Each route callback dismisses it first, so it
		// stays open only while a query is pending.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度
	 */
	private void dissmissProgressDialog()
	{
		if (progDialog != null) 
		{
			progDialog.dismiss();
		}
	}

	/**
	 * Runs a POI keyword search on each non-blank change the user makes to the start field and
	 * shows the hits in the shared suggestion panel, labelled as start candidates.
	 */
	private TextWatcher textWatcher_startTextView = new TextWatcher() 
	{
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			// Kept so afterTextChanged can see the latest text, even when this method returns
			// early.
			temp = s;
			// 内容变化中是输入完成，从中获得关键字
			if (bz == 2) 
			{
				return;
			}
			// Blank text neither searches nor changes bz.
			if (startTextView.getText() == null
					|| "".equals(startTextView.getText().toString().trim()) ){
				return;
			} 
			else 
			{
				bz = 1;
			}
			String newText = s.toString().trim();
			// Uses an empty type and the current cityCode, which is still empty before the first
			// location fix.
			startSearchQuery = new PoiSearch.Query(newText, "", cityCode);
			// keyWord表示搜索字符串，
			// 第二个参数表示POI搜索类型，二者选填其一，
			// POI搜索类型共分为以下20种：汽车服务|汽车销售|
			// 汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|
			// 住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|
			// 金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施
			// cityCode表示POI搜索区域
			PoiSearch poiSearch = new PoiSearch(FwwdMap.this, startSearchQuery);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() 
			{// 设置poi监听
						@Override
						public void onPoiSearched(PoiResult result, int rcode) 
						{ // 解析result获取POI信息
							// The panel is shown only for rcode 0 with a non-empty list. Codes 27
							// and 32 also add a toast, and any other code just hides the panel.
							if (rcode == 0) 
							{
								// 判断查询结果是否为空，判断是根据输入内容与返回关键字一样，则容易产生返回关键字为空列表
								if (result != null && result.getQuery() != null && result.getPois() != null 
										&& result.getPois().size() > 0) 
								{
									// onItemClick reads this label to treat the rows as start
									// candidates, so it must be set together with poiItems_start.
									start_or_end.setText("起点：");
									ll_InputTextTip.setVisibility(View.VISIBLE);
									poiItems_start = result.getPois();
									txtAdapter = new RouteSearchAdapter(FwwdMap.this,poiItems_start);
									ListView_nav_search_list_poi.setAdapter(txtAdapter);
									txtAdapter.notifyDataSetChanged();
								} 
								else 
								{
									ll_InputTextTip.setVisibility(View.GONE);
								}
							} 
							else if (rcode == 27) 
							{
								ll_InputTextTip.setVisibility(View.GONE);
								Toastutil.makeText(context, "搜索失败,请检查网络连接！");
							} 
							else if (rcode == 32) 
							{
								ll_InputTextTip.setVisibility(View.GONE);
								Toastutil.makeText(context, "key验证无效！");
							} 
							else 
							{	ll_InputTextTip.setVisibility(View.GONE); }
						}

						@Override
						public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {}
					});
			poiSearch.searchPOIAsyn();// 异步poi查询
		}
		@Override
		public void afterTextChanged(Editable s) 
		{
			// Hides the suggestion panel once the field is emptied.
			if (temp.length() == 0) 
			{
				ll_InputTextTip.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 按照选定的方式搜索路径
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) 
	{
		// The dialog is shown before the asynchronous call, and whichever route callback answers
		// dismisses it.
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// routeType chooses the query: 1 bus, 2 drive, 3 walk. These are the only values the mode
		// methods set.
		if (routeType == 1) 
		{// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode,cityCode, 0);
			// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		}else if (routeType == 2)
		{// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,null, null, "");
			// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}else if (routeType == 3)
		{// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}

	/**
	 * Follows the same flow as the start watcher, but stores results in poiItems_end and labels
	 * the panel for the end field.
	 */
	private TextWatcher textWatcher_endTextView = new TextWatcher() 
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			// 内容变化中是输入完成，从中获得关键字
			if (bz == 2) 
			{
				return;
			}
			if (endTextView.getText() == null
					|| "".equals(endTextView.getText().toString().trim())) 
			{
				return;
			} 
			else 
			{
				bz = 1;
			}
			String newText = s.toString().trim();
			if (endTextView.getText().toString().equals("")){ }
			else if (newText.equals("")){}
			else{endSearchQuery = new PoiSearch.Query(newText, "", cityCode);}
			PoiSearch poiSearch = new PoiSearch(FwwdMap.this, endSearchQuery);
			// 初始化poisearch对象
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {// 设置poi监听
						@Override
						public void onPoiSearched(PoiResult result, int rcode) { // 解析result获取POI信息
							if (rcode == 0) {
								// 判断查询结果是否为空，判断是根据输入内容与返回关键字一样，则容易产生返回关键字为空列表
								if (result != null && result.getQuery() != null && result.getPois() != null && result.getPois().size() > 0) {
									start_or_end.setText("终点：");
									ll_InputTextTip.setVisibility(View.VISIBLE);
									poiItems_end = result.getPois();
									txtAdapter = new RouteSearchAdapter(FwwdMap.this, poiItems_end);
									ListView_nav_search_list_poi.setAdapter(txtAdapter);
									txtAdapter.notifyDataSetChanged();
								} else {
									ll_InputTextTip.setVisibility(View.GONE);
								}
							} else if (rcode == 27) {
								ll_InputTextTip.setVisibility(View.GONE);
								Toastutil.makeText(context, "搜索失败,请检查网络连接！");
							} else if (rcode == 32) {
								ll_InputTextTip.setVisibility(View.GONE);
								Toastutil.makeText(context, "key验证无效！");
							} else {ll_InputTextTip.setVisibility(View.GONE);}
						}

						@Override
						public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {}
					});
			poiSearch.searchPOIAsyn();// 异步poi查询
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			// Unlike the start watcher, this checks the field itself without trimming.
			if (endTextView.getText().toString().equals("")){
				ll_InputTextTip.setVisibility(View.GONE);
			}
		}
	};
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only the first geocode hit is used. substring(0, 10) requires the formatted address to
		// have at least ten characters: for a 25-character address, the first 10 become the title
		// and the other 15 the snippet.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				geoMarker = aMap.addMarker(new MarkerOptions()
						.title(address.getFormatAddress().toString().substring(0, 10))
						.snippet(address.getFormatAddress().toString().substring(10))
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory
								.defaultMarker(0.0f)));
				// Moves the camera to zoom level 15 centred on the hit.
				aMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(AMapUtil.convertToLatLng(address
								.getLatLonPoint()), 15));
				geoMarker.setPosition(AMapUtil.convertToLatLng(address
						.getLatLonPoint()));
			}
		}
	}
	@Override
	public void run() {
		// Posted 12 s after activate. If no fix has arrived by then, it shows a toast and stops
		// location updates.
		if (aMapLocation == null) {
			Toastutil.makeText(context, "定位失败，请检查网络！");
			stopLocation();
		}
	}
	/**
	 * 点击网点标记时触发
	 */
	@Override
	public boolean onMarkerClick(Marker mark){
		mark.showInfoWindow();
		// Finds the site whose stored coordinate exactly equals the marker position. The marker's
		// latitude is compared with lon[i] and its longitude with lat[i], which matches how
		// reflashView built each point from the second and first parts of the coordinate string.
		for (int i = 0; i < latLon_fwwd.length; i++) {
			if(mark.getPosition().latitude==Double.parseDouble(lon[i])&&mark.getPosition().longitude==Double.parseDouble(lat[i]))
			{
				// Prepares a route from the current position, which is null before the first fix,
				// to this site. bz is 2 while both fields are set, so no suggestion search fires.
				startPoint=position;
				endPoint=new LatLonPoint(mark.getPosition().latitude,mark.getPosition().longitude);
				bz = 2;
				startTextView.setText("我的位置");
				endTextView.setText(mark.getTitle());
				bz = 0;
				// flag follows the marker's category, so the next filter click on another category
				// clears any drawn route.
				if (mark.getTitle().contains("市民卡公司")) {
					flag=1;
				}else if(mark.getTitle().contains("中国银行")){
					flag=2;
				}else if(mark.getTitle().contains("江苏南通农村商业银行")){
					flag=3;
				}
			}
		}
		// Returning false leaves the click unconsumed, so the map still handles it.
		return false;
	}

	/**
	 * Returning null here and in getInfoWindow leaves each marker with the map's default info
	 * window showing its title and snippet.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) 
	{
		// Each fix is stored and forwarded to the map's location layer; the code below runs only
		// when the fix reports error code 0.
		if (amapLocation != null) {
			aMapLocation = amapLocation;
			if (mListener != null) {
				mListener.onLocationChanged(amapLocation);
			}

			if (amapLocation.getAMapException().getErrorCode() == 0) {
				double geoLat = amapLocation.getLatitude();
				double geoLng = amapLocation.getLongitude();
				// cityCode and position are refreshed on every good fix, not only the first.
				cityCode = (String) amapLocation.getExtras().get("citycode");
				position = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
				if (isfirst) {
					// The launching intent must carry extras with a "title" string and a
					// "coordinate" LatLonPoint; a missing bundle throws here.
					Bundle bundle=this.getIntent().getExtras();
					String title=bundle.getString("title");
					LatLonPoint coordinate=(LatLonPoint) bundle.get("coordinate");
					startPoint=position;
					bz=2;
					startTextView.setText("我的位置");
					endTextView.setText(title);
					endPoint=coordinate;
					bz=0;
					hideKeyboard(endTextView);
					latList=new ArrayList<String>();
					lonList=new ArrayList<String>();
					mapIdList=new ArrayList<String>();
					titleList=new ArrayList<String>();
					fwnrList=new ArrayList<String>();
					fwsjList=new ArrayList<String>();
					addressList=new ArrayList<String>();
					telList=new ArrayList<String>();
					coordinateList=new ArrayList<String>();
					latLon_fwwdList=new ArrayList<LatLonPoint>();
					// The search uses whatever routeType is current, which is bus unless a mode
					// button was pressed first.
					searchRoute();
					isfirst=false;
				}

			}
		}
	}
	/**
	 * 停止定位。
	 */
	private void stopLocation() {
		// Removes updates and destroys the manager; clearing the field lets activate create a new
		// one.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Only one manager is created at a time. It requests a fix every 2000 ms or 10 m, and run
		// performs the 12 s check.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData("lbs", 2000, 10,this);
			// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			// 注意设置合适的定位时间的间隔，并且在合适时间调用removeUpdates()方法来取消定位请求
			handler.postDelayed(this, 12000);
		}
	}
	@Override
	public void deactivate() {
		// Called by the map when the location layer stops; after this, fixes are no longer
		// forwarded to the map.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	/**
	 * 公交路线查询回调
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode)
	{
		// Dismissed first so the dialog closes on every outcome.
		dissmissProgressDialog();
		// errorCode 0 with at least one path draws the route. Codes 27, 32 and 33 get fixed
		// messages, and any other code is shown in the toast text.
		if (errorCode == 0) 
		{
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0)
				{
					busRouteResult = result;
					// Only the first returned path is drawn.
					BusPath busPath = busRouteResult.getPaths().get(0);

					// All three overlays are removed, whichever mode drew the last route, so only
					// one route is on the map at a time.
					if (routeOverlay != null) {
						routeOverlay.removeFromMap();
					}
					if (drivingRouteOverlay != null) {
						drivingRouteOverlay.removeFromMap();
					}
					if (walkRouteOverlay != null) {
						walkRouteOverlay.removeFromMap();
					}	

					routeOverlay = new BusRouteOverlay(this, aMap, busPath,busRouteResult.getStartPos(),busRouteResult.getTargetPos());
					routeOverlay.addToMap();
					// Fits the camera to the drawn route.
					routeOverlay.zoomToSpan();
				}else
				{
					Toastutil.makeText(context, "对不起，没有搜索到相关数据");
				}
		}else if (errorCode == 27) 
		{
			Toastutil.makeText(context, "搜索失败,请检查网络连接");
		} else if (errorCode == 32) 
		{
			Toastutil.makeText(context, "key验证无效");
		} else if (errorCode == 33) 
		{
			Toastutil.makeText(context, "查询不到相关路线信息");
		}else
		{
			Toastutil.makeText(context, "未知错误，请稍后重试!错误码为" + errorCode);
		}
	}
	/**
	 * 驾车路线查询回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) 
	{
		// Same handling as the bus callback: close the dialog, clear every overlay, then draw and
		// fit the first driving path.
		dissmissProgressDialog();
		if (errorCode == 0)
		{
			if (result!= null && result.getPaths() != null && result.getPaths().size() > 0) 
			{
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);

				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				if (drivingRouteOverlay != null) {
					drivingRouteOverlay.removeFromMap();
				}
				if (walkRouteOverlay != null) {
					walkRouteOverlay.removeFromMap();
				}

				drivingRouteOverlay = new DrivingRouteOverlay(this, aMap,drivePath, driveRouteResult.getStartPos(),driveRouteResult.getTargetPos());

				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else
			{
				Toastutil.makeText(context, "对不起，没有搜索到相关数据！");
			}
		}else if (errorCode == 27) 
		{
			Toastutil.makeText(context, "搜索失败,请检查网络连接！");
		}else if (errorCode == 32)
		{
			Toastutil.makeText(context, "key验证无效！");
		}else if (errorCode == 33)
		{
			Toastutil.makeText(context, "查询不到相关路线信息");
		}else
		{
			Toastutil.makeText(context, "未知错误，请稍后重试!错误码为" + errorCode);
		}
	}
	/**
	 * 步行路线查询回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) 
	{
		// Same handling as the bus callback, but for the first walking path.
		dissmissProgressDialog();
		if (errorCode == 0) 
		{
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);

				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				if (drivingRouteOverlay != null) {
					drivingRouteOverlay.removeFromMap();
				}
				if (walkRouteOverlay != null) {
					walkRouteOverlay.removeFromMap();
				}

				walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath,walkRouteResult.getStartPos(),walkRouteResult.getTargetPos());

				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
			} else
			{
				Toastutil.makeText(context, "对不起，没有搜索到相关数据！");
			}
		}else if (errorCode == 27)
		{
			Toastutil.makeText(context, "搜索失败,请检查网络连接！");
		}else if (errorCode == 32) 
		{
			Toastutil.makeText(context, "key验证无效！");
		} else if (errorCode == 33)
		{
			Toastutil.makeText(context, "查询不到相关路线信息");
		}else
		{
			Toastutil.makeText(context, "未知错误，请稍后重试!错误码为" + errorCode);
		}
	}
	@Override
	public void onMapClick(LatLng latng) 
	{
		// When a start or end pick is pending, adds a marker at the tapped point; otherwise map
		// taps do nothing.
		if (isClickStart) 
		{
			startMk = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
					.position(latng).title("点击选择为起点"));
			startMk.showInfoWindow();
		}else if(isClickTarget)
		{
			targetMk = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
					.position(latng).title("点击选择为目的地"));
			targetMk.showInfoWindow();
		}
	}
	@Override
	public void onInfoWindowClick(Marker marker) 
	{
		// Finds the site at the window's marker position by exact coordinate match. The Re1
		// keyword maps to wdlx "1", the Re3 keyword to "2" and the Re2 keyword to "3", and wdlx
		// stays empty when no keyword matches.
		for (int i = 0; i < latLon_fwwd.length; i++) {
			if (marker.getPosition().latitude == latLon_fwwd[i].getLatitude() && marker.getPosition().longitude == latLon_fwwd[i].getLongitude()) {
				String wdlx = "";
				if (marker.getTitle().contains("江苏南通农村商业银行")) {
					wdlx="2";
				} else if (marker.getTitle().contains("中国银行")) {
					wdlx="3";
				} else if (marker.getTitle().contains("市民卡公司")) {
					wdlx="1";
				} 
				// Passes the matched site's fields at index i, with the coordinate as a
				// LatLonPoint, to FwwdListDetail.
				Intent itent = new Intent(this,FwwdListDetail.class);
				itent.putExtra("title", title[i]);
				itent.putExtra("fwnr", fwnr[i]);
				itent.putExtra("fwsj", fwsj[i]);
				itent.putExtra("addressa", addressa[i]);
				itent.putExtra("tel", tel[i]);
				itent.putExtra("wdlx", wdlx);
				itent.putExtra("coordinate", latLon_fwwd[i]);
				startActivity(itent);	
				// This screen closes after the detail screen is launched.
				finish();
			}
		}
	}
	@Override
	public View getInfoWindow(Marker marker) 
	{
		return null;
	}
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint[] latLonPoint) 
	{
		// Sends one asynchronous reverse-geocode request per point with a 200 m range; the replies
		// go to onRegeocodeSearched, which ignores them.
		for (int i = 0; i < latLonPoint.length; i++) 
		{
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint[i], 200,GeocodeSearch.AMAP);// 第一个参数表示一个Lat—Lng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		}
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode)
	{
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		// The label set by the last POI reply decides whether the row is a start or an end pick.
		// position indexes the same list that built the adapter.
		if (start_or_end.getText().equals("起点：")) 
		{
			// bz is 2 so that setting the title does not start a new suggestion search.
			bz = 2;
			startTextView.setText(poiItems_start.get(position).getTitle());
			startPoint=poiItems_start.get(position).getLatLonPoint();
			ll_InputTextTip.setVisibility(View.GONE);
			bz = 0;
		}
		if (start_or_end.getText().equals("终点：")) 
		{
			bz = 2;
			endTextView.setText(poiItems_end.get(position).getTitle());
			endPoint=poiItems_end.get(position).getLatLonPoint();
			ll_InputTextTip.setVisibility(View.GONE);
			bz = 0;
		}
	}
	@Override
	protected void hideKeyboard(View view) {
		// Hides the soft keyboard for the window that holds the given view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
	}

	/**
	 * Downloads the site list on a pool thread; onPostExecute parses it on the main thread.
	 */
	public class GetMapCoorTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception from the service call makes the result false, and onPostExecute then
			// draws nothing and shows no message.
			try {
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
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					// PointList holds the array as a JSON string, so it is parsed a second time.
					JSONArray array = new JSONArray(job.getString("PointList"));
					reflashView(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Appends each site's fields to the parallel lists in JSON order, then posts FLUSH so
		 * mhandler copies them to arrays and adds markers. A missing key throws JSONException,
		 * which stops the loop and skips FLUSH, so no markers appear.
		 */
		private void reflashView(JSONArray job) {
			try {
				for (int i = 0; i < job.length(); i++) {

					title1 = job.getJSONObject(i).getString("title");
					String title2=title1.replace("", "");
					if(title1.equals(title2)){
						coordinate1 = job.getJSONObject(i).getString("coordinate");
						mapId1 = job.getJSONObject(i).getString("map_id");
						fwnr1 = job.getJSONObject(i).getString("fwnr");
						fwsj1 = job.getJSONObject(i).getString("fwsj");
						address1 = job.getJSONObject(i).getString("address");
						tel1 = job.getJSONObject(i).getString("tel");
						coordinateList.add(coordinate1);
						// For the coordinate "10.5,20.25", latList gets "10.5" and lonList gets
						// "20.25", and the point is built with latitude 20.25 and longitude 10.5.
						// A string with no comma makes str[1] throw.
						String[] str=coordinate1.split(",");
						latList.add(str[0]);
						lonList.add(str[1]);
						mapIdList.add(mapId1);
						titleList.add(title1);
						fwnrList.add(fwnr1);
						fwsjList.add(fwsj1);
						addressList.add(address1);
						telList.add(tel1);
						latLon_fwwdList.add(new LatLonPoint(Double.parseDouble(str[1]), Double.parseDouble(str[0])));	
					}
				}
				mhandler.sendEmptyMessage(FLUSH);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Handles messages on the main thread, where aMap may be touched.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLUSH:	
				// Copies each list into its array so that every index i refers to the same site in
				// all of them.
				lat=latList.toArray(new String[0]);
				lon=lonList.toArray(new String[0]);
				coordinate=coordinateList.toArray(new String[0]);
				mapId=mapIdList.toArray(new String[0]);
				title=titleList.toArray(new String[0]);
				fwnr=fwnrList.toArray(new String[0]);
				fwsj=fwsjList.toArray(new String[0]);
				addressa=addressList.toArray(new String[0]);
				tel=telList.toArray(new String[0]);
				latLon_fwwd=latLon_fwwdList.toArray(new LatLonPoint[0]);	
				for (int i = 0; i < latLon_fwwd.length; i++) {
					// A title that contains none of the three keywords leaves the icon null.
					BitmapDescriptor icon = null;
					if (title[i].contains("江苏南通农村商业银行")) {
						icon=BitmapDescriptorFactory.fromResource(R.drawable.fwwdnsyh);
					} else if (title[i].contains("中国银行")) {
						icon=BitmapDescriptorFactory.fromResource(R.drawable.fwwdzgyh);
					} else if (title[i].contains("市民卡公司")) {
						icon=BitmapDescriptorFactory.fromResource(R.drawable.fwwdsmk);
					}
					regeoMarker1.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).title(title[i]).snippet("网点地址:" +addressa[i])
							.icon(icon).position(AMapUtil.convertToLatLng(latLon_fwwd[i]))));
					// The camera animates to each site in turn and settles on the last one in the
					// list, at zoom level 15.
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLon_fwwd[i]), 15));
					// Rebuilt after every add, so regeoMarker2[i] is the marker for title[i] as
					// long as regeoMarker1 was empty before this FLUSH.
					regeoMarker2=regeoMarker1.toArray(new Marker[0]);
				}
				break;
			default:
				break;
			}
		}
	};

}

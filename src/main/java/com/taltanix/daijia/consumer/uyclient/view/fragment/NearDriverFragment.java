/*
 * Shows drivers near the customer, both as map markers and as a pull-to-refresh list, with a tab
 * group that switches between the two views. A position comes from the device location client,
 * from a place the user picks in AppointDestinationActivity, or from the "lat"/"lng" floats saved
 * in shared preferences. Each position goes to queryNearByDrivers, which posts the server's driver
 * list back through the message handler. Cases 0–3 of that handler update the address labels, the
 * list, the markers and the no-driver dialog on the handler's thread. The "lat", "lng",
 * "accuracy", "direction", "city" and "address" preferences are written here and read again on
 * resume, on refresh and when choosing the service phone number.
 */
package com.taltanix.daijia.consumer.uyclient.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMyLocationClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.GetViewAdapter;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.AppTelsInfo;
import com.taltanix.daijia.consumer.uyclient.data.Driver;
import com.taltanix.daijia.consumer.uyclient.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.uyclient.maker.DriverOverlay;
import com.taltanix.daijia.consumer.uyclient.params.ApiResult;
import com.taltanix.daijia.consumer.uyclient.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.uyclient.utils.BitmapCache;
import com.taltanix.daijia.consumer.uyclient.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.MyImageView;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;
import com.taltanix.daijia.consumer.uyclient.view.activity.LoginActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.MainActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.AppointDestinationActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.TheDriverDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.CloneUtils;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

/**
 * Fragment that owns the map, the driver list and the location and geocoding clients; it is its
 * own click, reverse-geocode, list-refresh and marker-click listener, so each of those callbacks
 * lands in a method of this class.
 */
public class NearDriverFragment extends BaseFragment implements
		OnClickListener, OnGetGeoCoderResultListener,
		XListView.IXListViewListener, OnMarkerClickListener {

	// Context
	private View view;
	/**
	 * Parents of the two driver pagers; both have clipping turned off in onMarkerClick so
	 * neighbouring pages stay visible at the sides.
	 */
	private LinearLayout containerzz1, containerzz;
	private LinearLayout btnright, btnleft;
	/**
	 * layout2 holds the pager used when exactly two drivers are grouped, and layoutareadrivers
	 * holds the one used for three or more; only one of them is made visible at a time.
	 */
	private RelativeLayout layout2,layoutareadrivers ;
	private ViewPager areaViewPager;
	private ViewPager areaViewPager1 ;
	private ImageView btncancle;
	private ImageView btncancle2 ;

	/**
	 * Rebuilt on every grouped marker click, and read by the arrow buttons and the page listener
	 * for the page count, so those handlers rely on at least one grouped click having happened.
	 */
	private GetViewAdapter gVadapter;
	private RadioGroup neraDriver;
	
	private LinearLayout driver_list_detail;
	private FrameLayout driver_map_detail;

	// Map Context
	private MapView mMapView;
	private Button mZoomInButton;
	private Button mZoomOutButton;
	private BaiduMap mBaiduMap;
	public BDLocation bdLocation;
	public LocationClient locationClient;

	public TextView near_map_address;
	public TextView near_list_address;

	// List Context
	private XListView driverList;

	private DriverAdapter adapter;

	private Handler mHandler;

	private TextView callCompanyButton;

	private Button location;

	private Button loc_by_hand;

	/**
	 * Drivers in server order; the list adapter reads this list and an empty list triggers the
	 * no-driver dialog.
	 */
	private List<Driver> drivers = new ArrayList<Driver>();
	/**
	 * The same drivers as a separate list; handler case 1 reverses it before placing markers, so
	 * marker zIndex k refers to showDrivers.get(k - 1) in that reversed order.
	 */
	private List<Driver> showDrivers = new ArrayList<Driver>();
	private List<AppTelsInfo> appTelsInfos = new ArrayList<AppTelsInfo>();

	private AppTelsInfo appTelsInfo;

	private AppTelsInfoEntityManager appTelsInfoEntityManager;

	private GeoCoder geoCoder = null;

	private ProgressDialog progressDialog;

	private ImageFetcher imageFetcher;

	private Bitmap headBitmap;

	private boolean isonload = false;

	/**
	 * Position used to frame the markers in handler case 1; it is set together with
	 * currentLat/currentLng by every location source.
	 */
	private double customerLng = 0.0;
	private double customerLat = 0.0;

	/**
	 * Position and address shown in the info window that opens when the my-location dot is tapped.
	 */
	private double currentLng = 0.0;// 保存地址位置
	private double currentLat = 0.0;// 保存地址位置
	private String currentAddress = "";

	/**
	 * Free drivers inside the box around the last tapped marker; it is cleared and refilled on
	 * each marker click and is handed to the pager adapter.
	 */
	private List<Driver> areaDrivers = new ArrayList<Driver>();

	private ProgressDialog dialog = null;
	SharedPreferences preferences = null;

	private boolean isNotFromManu;// 是否不是从手动定位界面返回的
	private ImageLoader imageLoader; // 载入显示图片
	private RequestQueue requestQueue;

	/**
	 * Counter that gives each marker a zIndex from 1 upward; it is reset to 0 before each batch of
	 * markers.
	 */
	private int zIndex = 0;

	private InfoWindow mInfoWindow;

	private DriverOverlay driverOverlay;

	/**
	 * Size of the grouping box for marker clicks, picked from the zoom level in onMapStatusChange;
	 * it stays 0 until the map has reported a status change.
	 */
	double zoomDistance;

	int zoomLevel;

	/**
	 * Built with only a callback, so the handler is bound to the looper of the thread that creates
	 * the fragment; network and geocoder callbacks post here so that their view updates run on
	 * that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 地址转换服务
				String address = (String) msg.obj;
				currentAddress = address;

				// Both labels receive the same text so the map tab and the list tab stay in step.
				near_list_address.setText(String.format("当前位置：%s", address));
				near_map_address.setText(String.format("当前位置：%s", address));
				break;
			case 1:// 请求附近司机
				// Case 1 follows both a successful reply and a parse failure, so the loading
				// dialog is closed and the list's refresh header is stopped and timestamped in
				// either case.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String datetime = DateFormatUtils.format(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
				adapter.notifyDataSetChanged();
				
				driverList.stopRefresh();
				driverList.stopLoadMore();
				driverList.setRefreshTime(datetime);

				Log.d("showDrivers", "-----" + showDrivers.size());
				// The dialog is shown only when MainActivity.currentItem is 0 and it is not
				// already visible, so a reply that arrives while another page is selected does not
				// raise it.
				if (drivers.isEmpty()) {// 如果司机为0
					if (mMapView != null) {
						mBaiduMap.clear();
					}
					if (alertdialog != null && !alertdialog.isShowing()
							&& MainActivity.currentItem == 0) {
						alertdialog.show();
					}
				} else {
					if (mMapView != null) {
						mBaiduMap.clear();
						// Reversing before assigning zIndex means that with server order [A, B,
						// C], C gets zIndex 1, B gets 2 and A gets 3, so A's marker is drawn above
						// the others.
						Collections.reverse(showDrivers);
						zIndex = 0;
						for (Driver driver : showDrivers) {
							zIndex++;
							// Markers are added in the image callbacks, not here, so they appear
							// as the head images arrive; the fixed zIndex keeps their stacking
							// independent of arrival order.
							imageLoader.get(driver.driverHead,
									new DriverImageListener(driver, zIndex));
							Log.d("DriverImageListener", "我要代驾");
						}

						LatLng latLng = new LatLng(customerLat, customerLng);

						// Frames every driver together with the customer position so the customer
						// stays in view next to the drivers.
						LatLngBounds bounds = DriverOverlay.getBounds(
								showDrivers, latLng);

						mBaiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLngBounds(bounds));
					}
				}
				break;
			case 2:// 定位或请求失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Case 2 covers a failed location fix, a non-200 reply and a network exception; it
				// offers the service phone dialog and leaves the map without markers.
				if (alertdialog != null && !alertdialog.isShowing()
						&& MainActivity.currentItem == 0) {
					alertdialog.show();
					Log.d("queryNearByDrivers",
							"alertdialog2-----builder.show"
									+ alertdialog.isShowing());
				}
				if (mMapView != null) {
					mBaiduMap.clear();
				}
				break;
			case 3:
				Log.d("onActivityResult", "nonoo");
				Bundle data = msg.getData();
				// Case 3 carries the place picked in AppointDestinationActivity from
				// onActivityResult; it makes that place both the customer and the current position
				// before querying.
				address = data.getString("address", null);
				double lat = data.getDouble("lat", 0.0);
				double lng = data.getDouble("lng", 0.0);
				currentAddress = address;
				currentLat = lat;
				currentLng = lng;
				customerLat = lat;
				customerLng = lng;
				Log.d("queryNearByDrivers", "case 3 ---- onActivityResult()");
				queryNearByDrivers(lat, lng);
				near_list_address.setText(String.format("当前位置：%s", address));
				near_map_address.setText(String.format("当前位置：%s", address));
				break;
			}

			// Returning false lets the Handler's own handleMessage also run, which is empty for a
			// plain Handler.
			return false;
		}
	});
	
	public static NearDriverFragment newInstance() {
        NearDriverFragment fragment = new NearDriverFragment();
        return fragment;
    }

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The views found below all belong to this inflated layout, which onCreateView returns as
		// the fragment's view.
		view = inflater.inflate(R.layout.near_driver_fragment, null);
		
		Log.d("fragmentzhouqi", "onCreateView");
		// Reset on each view creation so the next onResume reloads the saved position, unless the
		// manual-location flow clears it first.
		isNotFromManu = true;
		requestQueue = Volley
				.newRequestQueue(NearDriverFragment.this.getActivity());

		// Volley image loader used for map marker heads; imageFetcher below serves the list rows
		// separately.
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());

		areaViewPager = (ViewPager) view.findViewById(R.id.areaViewpager);
		layoutareadrivers = (RelativeLayout) view.findViewById(R.id.areadrivers);
		driver_map_detail = (FrameLayout) view.findViewById(R.id.driver_map_detail);
		driver_list_detail = (LinearLayout) view.findViewById(R.id.driver_list_detail);
		near_map_address = (TextView) view.findViewById(R.id.near_map_address);
		near_map_address.setFocusable(false);
		near_map_address.setOnClickListener(this);

		containerzz1 = (LinearLayout) view.findViewById(R.id.containerzz1);

		layout2 = (RelativeLayout) view.findViewById(R.id.areadrivers1);
		btncancle2 = (ImageView) view.findViewById(R.id.btn_select1);
		areaViewPager1 = (ViewPager) view.findViewById(R.id.areaViewpager1);

		near_list_address = (TextView) view
				.findViewById(R.id.near_list_address);
		near_list_address.setFocusable(false);
		near_list_address.setOnClickListener(this);

		containerzz = (LinearLayout) view.findViewById(R.id.containerzz);
		btnleft = (LinearLayout) view.findViewById(R.id.left);
		btnright = (LinearLayout) view.findViewById(R.id.right);
		btncancle = (ImageView) view.findViewById(R.id.btn_select);

		// Must run before the map calls below, because it is the only place mMapView is assigned.
		initView();// 去掉缩放组件

		mMapView.getMap().setMyLocationEnabled(true);// 设置地图可以显示我的位置。
		mMapView.getMap().setBuildingsEnabled(true);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setBuildingsEnabled(true);

		// Built from the map's context and the same BaiduMap instance that handler case 1 and the
		// marker listeners use.
		driverOverlay = new DriverOverlay(mMapView.getContext(), mBaiduMap);

		appTelsInfoEntityManager = new AppTelsInfoEntityManager(getActivity());
		imageFetcher = new ImageFetcher(getActivity());
		callCompanyButton = (TextView) view.findViewById(R.id.textphone);// 电话打给公司。
		driverList = (XListView) view.findViewById(R.id.driver_list);
		// Only pull-to-refresh is used; onLoadMore is empty, so loading more is turned off.
		driverList.setPullLoadEnable(false);

		adapter = new DriverAdapter(getActivity());
		driverList.setAdapter(adapter);
		mHandler = new Handler();
		
		driverList.setXListViewListener(this);

		// map
		near_map_address = (TextView) view.findViewById(R.id.near_map_address);

		near_map_address.setFocusable(false);
		near_map_address.setOnClickListener(this);

		// list
		near_list_address = (TextView) view
				.findViewById(R.id.near_list_address);

		near_list_address.setFocusable(false);
		near_list_address.setOnClickListener(this);

		location = (Button) view.findViewById(R.id.loc_refresh);
		location.setFocusable(false);
		location.setOnClickListener(this);

		loc_by_hand = (Button) view.findViewById(R.id.loc_by_hand);
		loc_by_hand.setOnClickListener(this);
		
		neraDriver = (RadioGroup)view.findViewById(R.id.near_driver_group);

		// Needs mBaiduMap, the pagers and the radio group, so it must follow initView and the
		// findViewById calls above.
		setListener();
		preferences = getMyPreferences();
		// Saved floats default to -1 on first launch, so the first reverse geocode may ask for the
		// point (-1, -1) before any fix has been saved.
		double lat = preferences.getFloat("lat", -1);
		double lng = preferences.getFloat("lng", -1);

		if (geoCoder == null) {
			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(this);
		}
		
		// The reverse-geocode reply arrives in onGetReverseGeoCodeResult, which fills the address
		// labels through handler case 0.
		if(geoCoder!=null){
			ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
			reverseGeoCodeOption.location(new LatLng(lat, lng));
			geoCoder.reverseGeoCode(reverseGeoCodeOption);
		}

		// Must run before initDialog, because the dialog's message and its call action read the
		// number that loadCallNumber puts into callCompanyButton.
		loadCallNumber();

		initDialog();
		return view;
	}


	/**
	 * Kept as fields so that handler cases 1 and 2 and the tab listener can show the same dialog
	 * instance repeatedly.
	 */
	private android.app.AlertDialog.Builder builder;
	AlertDialog alertdialog;

	/**
	 * The message captures the phone text once, at creation time, while the positive button reads
	 * callCompanyButton again when tapped and calls that number.
	 */
	private void initDialog() {

		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("附近没有司机，是否拨打客服电话:\n"
				+ callCompanyButton.getText().toString());
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.call(getActivity(), callCompanyButton.getText()
								.toString());
					}
				});
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertdialog = builder.create();
	}

	/**
	 * 去掉缩放组件，绑定自定义缩放按钮
	 */
	private void initView() {
		// 去掉缩小组件
		mMapView = (MapView) view.findViewById(R.id.driver_map);
		// Searches the map view's direct children for the built-in zoom control and hides it; the
		// custom zoom_in and zoom_out buttons replace it and are routed through onClick.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		mZoomInButton = (Button) view.findViewById(R.id.zoom_in);
		mZoomInButton.setOnClickListener(this);
		mZoomOutButton = (Button) view.findViewById(R.id.zoom_out);
		mZoomOutButton.setOnClickListener(this);
	}

	/**
	 * Starts a one-shot fix: the client and its listener are created once and reused, and each
	 * successful fix stops the client after persisting the position and querying drivers, so a
	 * later refresh click must call start again.
	 */
	@SuppressLint("CommitPrefEdits")
	private void locateMe() {//定位 
		if (geoCoder == null) {//逆地理编码
			geoCoder = GeoCoder.newInstance();// 初始化地址和坐标转换
			geoCoder.setOnGetGeoCodeResultListener(NearDriverFragment.this);
		}

		// Coordinates are requested in bd09ll, the same system as the LatLng values given to the
		// map and geocoder, so no conversion is needed.
		if (locationClient == null) {
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setOpenGps(true);
			option.setIsNeedAddress(false);// 定位结果不需要地址信息
			option.setNeedDeviceDirect(true);
			option.setLocationMode(LocationMode.Hight_Accuracy);

			locationClient = new LocationClient(getActivity());
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Closes the "locating" progress dialog opened at the end of locateMe before
					// the result is checked, so it also closes on failure.
					if (dialog.isShowing())
						dialog.dismiss();

					// 只接受 61、161、65、66 类型的定位结果
					if (location == null
							|| (location.getLocType() != BDLocation.TypeGpsLocation
									&& location.getLocType() != BDLocation.TypeNetWorkLocation
									&& location.getLocType() != BDLocation.TypeCacheLocation
									&& location.getLocType() != BDLocation.TypeOffLineLocation)) {
						locationClient.stop();
						handler.sendEmptyMessage(2);
						return;
					}

					// A valid fix updates both the customer and the current position, so marker
					// framing and the my-location info window follow the new point.
					LatLng latLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					customerLat = location.getLatitude();
					customerLng = location.getLongitude();
					currentLat = location.getLatitude();
					currentLng = location.getLongitude();
					if (mBaiduMap != null && mMapView != null) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);//更新地图状态
						mBaiduMap.animateMapStatus(u);
						Log.d("datadata", "locateMe()----"
								+ location.getLatitude() + "----"
								+ location.getLongitude() + "accuacy----!!"
								+ location.getRadius() + "direction----!!"
								+ location.getDirection());
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(location.getRadius()).direction(location.getDirection()).latitude(location.getLatitude())
								.longitude(location.getLongitude()).build();
						mBaiduMap.setMyLocationData(locData);
					}

					// 逆地址编码
					if (geoCoder != null) {
						ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
						reverseGeoCodeOption.location(latLng);
						geoCoder.reverseGeoCode(reverseGeoCodeOption);
					}

					// Saves the fix as floats so onResume, onRefresh and onCreateView can reuse
					// it; float storage keeps about seven significant digits of each coordinate.
					SharedPreferences.Editor editor = preferences.edit();
					if (editor != null) {
						editor.putFloat("lat", (float) location.getLatitude());
						editor.putFloat("lng", (float) location.getLongitude());
						editor.putFloat("accuracy", location.getRadius());
						editor.putFloat("direction", location.getDirection());
						ApiAdapterFactory.getApiAdapter()
								.applyPreferenceChanges(editor);
					}
					// 请求附近司机
					Log.d("queryNearByDrivers", "locateMe() ---- ");
					// The driver query runs for every accepted fix, in parallel with the reverse
					// geocode started above; the two replies arrive independently.
					queryNearByDrivers(location.getLatitude(),
							location.getLongitude());
					// Stopping after the first accepted fix makes each refresh click produce one
					// location, not a stream of them.
					locationClient.stop();

				}
			});
		}

		// start is called on every invocation, whether or not the client was just created.
		locationClient.start();
		near_map_address.setText("当前位置:定位中...");

		// Cancelable and closable by an outside touch, so the user can dismiss it before the fix
		// arrives; the listener also closes it.
		dialog = ProgressDialog.show(getActivity(), null, "定位中...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Raises the zoom by one level but not past the map's maximum; for example zoom 18.5 with a
	 * maximum of 19 gives 19.5, which is clamped to 19.
	 */
	private void performZoomIn() {
		float zoomMaxLevel = mBaiduMap.getMaxZoomLevel();
		float zoomLevel = mBaiduMap.getMapStatus().zoom + 1;
		if (zoomLevel > zoomMaxLevel) {
			zoomLevel = zoomMaxLevel;
		}

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Lowers the zoom by one level but not below the minimum; for example zoom 3.5 with a minimum
	 * of 3 gives 2.5, which is clamped to 3.
	 */
	private void performZoomOut() {
		float zoomMinLevel = mBaiduMap.getMinZoomLevel();
		float zoomLevel = mBaiduMap.getMapStatus().zoom - 1;
		if (zoomLevel < zoomMinLevel) {
			zoomLevel = zoomMinLevel;
		}

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Releases the map view and geocoder, stops the location client and closes both progress
	 * dialogs before the superclass call; fields set to null here make later null checks skip map
	 * work.
	 */
	@Override
	public void onDestroy() {
		Log.d("fragmentzhouqi", "onDestroy");
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (geoCoder != null)
			geoCoder.destroy();
		// Nulled so that locateMe would create a new geocoder rather than reuse the destroyed one.
		geoCoder = null;
		mMapView = null;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (locationClient != null) {
			locationClient.stop();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();

	}

	/**
	 * Pauses the map view and ends the analytics page tracking started in onResume.
	 */
	@Override
	public void onPause() {
		Log.d("fragmentzhouqi", "onDestroy");
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Resumes the map, starts analytics page tracking and, unless returning from the manual
	 * picker, redraws the saved position and queries drivers for it.
	 */
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		Log.d("fragmentzhouqi", "onResume");
		// False only after the loc_by_hand button opened the picker; in that case onActivityResult
		// has already posted case 3 with the picked place, so this resume skips the saved position
		// and re-arms the flag for later resumes.
		if (isNotFromManu) {
			if (!isonload) {
				// On the first resume the map may still be loading, so the saved position is
				// applied in the map-loaded callback, which also sets isonload so later resumes
				// apply it at once.
				mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
					public void onMapLoaded() {
						isonload = true;
						if (mBaiduMap != null && mMapView != null) {
							preferences = getMyPreferences();
							double lat = preferences.getFloat("lat", -1);
							double lng = preferences.getFloat("lng", -1);
							double accuracy = preferences.getFloat("accuracy",
									-1);
							float direction = preferences.getFloat("direction",
									-1);
							Log.d("datadata", "onResume---!isonLoaded----"
									+ lat + "----" + lng + "accuacy----!!"
									+ accuracy + "direction----!!" + direction);
							customerLat = lat;
							customerLng = lng;
							currentLat = lat;
							currentLng = lng;
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(
									lat, lng));
							mBaiduMap.setMapStatus(u);// 更新地图状态
							MyLocationData locData = new MyLocationData.Builder()
									.accuracy((float) accuracy)
									.direction(direction).latitude(lat)
									.longitude(lng).build();
							mBaiduMap.setMyLocationData(locData);
							queryNearByDrivers(lat, lng);
						}
					}
				});
			} else {
				// Same steps as the map-loaded callback above: read the saved fix, recentre
				// without animation, draw the location dot and query drivers.
				if (mBaiduMap != null && mMapView != null) {
					preferences = getMyPreferences();
					double lat = preferences.getFloat("lat", -1);
					double lng = preferences.getFloat("lng", -1);
					double accuracy = preferences.getFloat("accuracy", -1);
					float direction = preferences.getFloat("direction", -1);
					customerLat = lat;
					customerLng = lng;
					currentLat = lat;
					currentLng = lng;
					Log.d("datadata", "onResume---isonLoaded----" + lat + "----"
							+ lng + "accuacy----!!" + accuracy + "direction----!!"
							+ direction);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
					mBaiduMap.setMapStatus(u);// 更新地图状态
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy((float) accuracy).direction(direction)
							.latitude(lat).longitude(lng).build();
					mBaiduMap.setMyLocationData(locData);
					queryNearByDrivers(lat, lng);
				}
			}
		} else {
			// Re-armed so that only the single resume right after the manual picker is skipped.
			isNotFromManu = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("fragmentzhouqi", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the Volley queue created in onCreateView; a new queue is made the next time the
		// view is created.
		requestQueue.stop();
	}

	/**
	 * Posts latitude and longitude to the "queryNearDrivers" endpoint and reports back only
	 * through handler messages: 1 after a 200 reply, whether or not parsing succeeds, and 2 after
	 * a non-200 reply or a network exception. Without an attached activity nothing is sent.
	 */
	public void queryNearByDrivers(double lat, double lng) {
		Activity activity = getActivity();
		if(activity != null){
			// The loading dialog appears only when MainActivity.currentItem is 0 and none is
			// already showing, so overlapping queries share one dialog.
			if (MainActivity.currentItem == 0
					&& (progressDialog == null || !progressDialog.isShowing())) {
				progressDialog = ProgressDialog.show(activity, null, "加载中...");
				progressDialog.setCanceledOnTouchOutside(true);
			}
			String url = HttpSender.getTargetV3URL("queryNearDrivers");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("timestamp", String
					.valueOf(System.currentTimeMillis())));
			params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
			params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
			params.add(new BasicNameValuePair("appKey",
					"YOUR_APP_KEY"));
			// The token is computed over the four parameters added so far and appended last, so
			// any new parameter must be added before this line to be covered by it.
			String token = SecurityUtils.getToken(params);
			params.add(new BasicNameValuePair("token", token));
			HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

				@Override
				public void onResponse(HttpResponse response) {
					// Only status 200 is parsed; every other status is treated like a network
					// failure and sends case 2.
					if (response.getStatusLine().getStatusCode() == 200) {// 200代表正常响应
						try {
							String content = IoUtils.readInputStream(response
									.getEntity().getContent());
							ApiResult result = Json.get().toObject(content,
									ApiResult.class);
							// Both lists are replaced only when the result code is 0; any other
							// code leaves the previous drivers in place and still sends case 1,
							// which redraws them.
							if (result.code == 0) {
								if (drivers != null)
									drivers.clear();
								if (showDrivers != null)
									showDrivers.clear();
								JsonArray jsonArray = result.data
										.getAsJsonArray();
								List<Driver> temp = new LinkedList<Driver>();
								if (jsonArray != null && !jsonArray.isJsonNull()) {
									for (JsonElement je : jsonArray) {
										Driver driver = Json.get().toObject(
												je.toString(), Driver.class);
										temp.add(driver);
									}
								}
								// Two clones give two separate lists, so reversing showDrivers in
								// handler case 1 does not change the order the list adapter shows.
								drivers = (List<Driver>) CloneUtils.clone(temp);
								showDrivers = (List<Driver>) CloneUtils
										.clone(temp);
							}
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							// An exception thrown after the clears above leaves empty lists, so
							// case 1 then behaves as if no driver was found.
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				}

				@Override
				public void onException(Exception ex) {
					handler.sendEmptyMessage(2);
				}
			});
		}
		

	}

	@Override
	public void onClick(View v) {
		Intent locateIntent = null;
		switch (v.getId()) {
		case R.id.loc_by_hand:

			locateIntent = new Intent();
			locateIntent.setClass(getActivity(), AppointDestinationActivity.class);
			// Request code 21 brings the picked place back in onActivityResult; clearing the flag
			// makes the next onResume skip reloading the saved position.
			startActivityForResult(locateIntent, 21);
			isNotFromManu = false;// 表示是由手动定位返回的

			break;
		case R.id.loc_refresh:

			// Removes the old markers before the new fix replaces them.
			mBaiduMap.clear();
			locateMe();

			break;
		case R.id.zoom_in:

			performZoomIn();

			break;
		case R.id.zoom_out:

			performZoomOut();

			break;
		case R.id.near_map_address:

			locateIntent = new Intent();
			locateIntent.setClass(getActivity(), AppointDestinationActivity.class);
			startActivityForResult(locateIntent, 21);

			break;
		case R.id.near_list_address:

			locateIntent = new Intent();
			locateIntent.setClass(getActivity(), AppointDestinationActivity.class);
			startActivityForResult(locateIntent, 21);

			break;
		}
	}

	/**
	 * Runs the refresh after a 2000 ms delay on mHandler, reading the saved position with 0 as the
	 * default for each coordinate.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			public void run() {

				SharedPreferences sp = getMyPreferences();

				// Reads the last saved fix rather than starting the location client, so a
				// pull-to-refresh does not move the position.
				double lat = sp.getFloat("lat", 0);
				double lng = sp.getFloat("lng", 0);
				if (mMapView != null) {
					mBaiduMap.clear();
				}
				Log.d("queryNearByDrivers",
						"onResume() ---- xlist  onRefresh()");
				// 真正的刷新操作
				queryNearByDrivers(lat, lng);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * Builds a short address from the district, street and street number, saves it and the city,
	 * and posts it to handler case 0; a result with no address detail changes nothing. For example
	 * district "A", street "B" and number "12" give "AB12".
	 */
	@Override
	@SuppressLint("CommitPrefEdits")
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {// 地理 回调

		ReverseGeoCodeResult.AddressComponent addressComponent = result
				.getAddressDetail();// 地址组件
		// The default text remains only when district, street and street number are all blank.
		if (addressComponent != null) {
			String addr = "未获取到位置信息";
			SharedPreferences.Editor editor = getPreferencesEditor();

			String city = addressComponent.city;
			if (StringUtils.isNotBlank(city)) {
				// The saved city is what loadCallNumber later matches against the phone records.
				editor.putString("city", city);

			}
			String district = addressComponent.district;
			if (StringUtils.isNotBlank(district)) {
				addr = String.format("%s", district);

			}

			String street = addressComponent.street;
			if (StringUtils.isNotBlank(street)) {
				addr = String.format("%s%s", addr, street);

			}

			String streetNumber = addressComponent.streetNumber;
			if (StringUtils.isNotBlank(streetNumber)) {
				addr = String.format("%s%s", addr, streetNumber);

			}

			// Saved address and city are applied in one batch through the API adapter.
			editor.putString("address", addr);

			ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);

			// Posted through the handler so the labels are updated on the handler's thread.
			Message message = handler.obtainMessage();
			message.what = 0;
			message.obj = addr;
			message.sendToTarget();
		}
	}

	/**
	 * Handles the place chosen in AppointDestinationActivity under request code 21: saves it,
	 * moves the map there, and passes the address and coordinates to handler case 3, which queries
	 * drivers.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 手动定位界面回调
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 21:

				// Missing extras default to -1, and that value would also be saved and queried.
				double lat = data.getDoubleExtra("lat", -1);
				double lng = data.getDoubleExtra("lng", -1);

				SharedPreferences.Editor editor = getPreferencesEditor();
				if (editor != null) {
					editor.putFloat("lat", (float) lat);
					editor.putFloat("lng", (float) lng);
					ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(
							editor);
				}
				LatLng latLng = new LatLng(lat, lng);

				if (mBaiduMap != null && mMapView != null) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
					mBaiduMap.animateMapStatus(u);
					// A picked place has no real accuracy or heading, so fixed values of 60 and
					// 0.5 are used to draw the location dot.
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(60f).direction(0.5f).latitude(lat)
							.longitude(lng).build();
					mBaiduMap.setMyLocationData(locData);
				}

				String address = data.getStringExtra("address");
				// Passed through the handler so the address labels and the driver query use the
				// same state path as the other location sources.
				Message message = handler.obtainMessage();
				message.what = 3;
				Bundle bundle = new Bundle();
				bundle.putString("address", address);
				bundle.putDouble("lat", lat);
				bundle.putDouble("lng", lng);
				message.setData(bundle);
				message.sendToTarget();
				Log.i("onekey", address);
				break;

			}

		}
	}


	/**
	 * Handles a tap on a driver marker. When more than one free driver lies inside the
	 * zoom-dependent box around the marker, they are shown in a swipeable pager. Otherwise the
	 * tapped driver is opened, or marked busy, when logged in, or the login screen is opened.
	 * Returning true consumes the tap.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		SharedPreferences sharedPreferences = getMyPreferences();
		boolean isLogin = sharedPreferences.getBoolean("login", false);
	
		// Marker zIndex starts at 1, so this is the index into the reversed showDrivers; for
		// example zIndex 3 selects showDrivers.get(2).
		int size = (marker.getZIndex()) -1;//司机覆盖物的zIndex从1开始

		// The third argument scales with zoom: at level 15 zoomDistance is 0.5, so 500 is passed,
		// and at level 12 it is 5, so 5000 is passed.
		double area[] = DriverOverlay.getAround(marker.getPosition().latitude,marker.getPosition().longitude,1*zoomDistance*1000);
		if (areaDrivers != null)
			areaDrivers.clear();
		for (Driver driver : showDrivers) {
			
			double lat = driver.driverLat;
			double lng = driver.driverLng;
			// Per these comparisons area[0] and area[2] bound the latitude and area[1] and area[3]
			// bound the longitude; only drivers with status 0 are grouped.
			if ((lat > area[0] && lat < area[2]) && (lng < area[3] && lng > area[1])&&(driver.driverStatus == 0)) {
				areaDrivers.add(driver);

			}
		}
		if (areaDrivers.size() > 1) {
			Log.d("size", "" + areaDrivers.size());
			// Exactly two drivers use the second pager with two offscreen pages; three or more use
			// the first pager with three offscreen pages, and the other layout is hidden.
			if(areaDrivers.size()==2){
				layout2.setVisibility(View.VISIBLE);
				layoutareadrivers.setVisibility(View.GONE);
				gVadapter = new GetViewAdapter(getActivity(), areaDrivers);
				areaViewPager1.setPageMargin(10);
				areaViewPager1.setClipChildren(false); //设置不剪切子view，这样就可以看到其他未显示的部分了
				areaViewPager1.setOffscreenPageLimit(2);
				areaViewPager1.setAdapter(gVadapter);
			}
			else{
				layout2.setVisibility(View.GONE);
				layoutareadrivers.setVisibility(View.VISIBLE);
				gVadapter = new GetViewAdapter(getActivity(), areaDrivers);
				areaViewPager.setPageMargin(10);// 设置page间间距
				areaViewPager.setClipChildren(false); // 设置不剪切子view，这样就可以看到其他未显示的部分了
				areaViewPager.setOffscreenPageLimit(3);
				areaViewPager.setAdapter(gVadapter);
			}
			
			containerzz.setClipChildren(false); // 父容器不剪切子view
			containerzz1.setClipChildren(false); 
		} else {
			// 如果登陆了，跳转到司机信息
			if (isLogin) {
				// This branch also runs when the tapped driver is busy, because busy drivers are
				// never grouped.
				Driver busyDriver = showDrivers.get(size);
				if(busyDriver.driverStatus == 0)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), TheDriverDetailActivity.class);
					intent.putExtra("driver", showDrivers.get(size));
					startActivity(intent);
					
				}
				else{
					Button button = new Button(getActivity());
					button.setBackgroundResource(R.drawable.popup2);
					button.getBackground();
					button.setGravity(Gravity.CENTER);
					button.setText(showDrivers.get(size).driverName+"正在忙碌中...");
					OnInfoWindowClickListener busyInfoWindowListener = new OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					// Offsetting by minus the button height lifts the window above the marker; the
					// button has not been laid out here, so its height may still be 0.
					InfoWindow busyInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), new LatLng(busyDriver.driverLat, busyDriver.driverLng), -button.getHeight(), busyInfoWindowListener);
					mBaiduMap.showInfoWindow(busyInfoWindow);
				}
				
			}
			// 如果没有登陆，跳转到登陆界面；
			else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

		}
		// Returning true tells the map the tap was handled here.
		return true;
	}
	

	/**
	 * Wires the pager controls, map callbacks and tab switching; it uses mBaiduMap and the views
	 * found in onCreateView, so it runs only after initView.
	 */
	private void setListener() {
		containerzz.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the clip-free container are forwarded to the pager, so swipes in the
				// visible side margins also turn pages.
				return areaViewPager.dispatchTouchEvent(event); // 将事件传递给viewpager让他自己处理
			}
		});

		// 判断左右按钮是否显示
		btnleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visibility is decided from the page shown before moving back, so the left arrow
				// is hidden only when tapped on the first page; onPageScrolled updates it again
				// during the move.
				if (areaViewPager.getCurrentItem() == 0)
					btnleft.setVisibility(View.GONE);
				else
					btnleft.setVisibility(View.VISIBLE);
				areaViewPager.setCurrentItem(areaViewPager.getCurrentItem() - 1,
						true);
			}
		});
		btnright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances only when not on the last page, then hides the right arrow once the
				// last page is reached.
				if (areaViewPager.getCurrentItem() < gVadapter.getCount() - 1)
					areaViewPager.setCurrentItem(
							areaViewPager.getCurrentItem() + 1, true);

				if (areaViewPager.getCurrentItem() == gVadapter.getCount() - 1)
					btnright.setVisibility(View.GONE);
				else
					btnright.setVisibility(View.VISIBLE);
			}
		});

		// Any touch, including the first down event, hides the larger pager; returning true
		// consumes the rest of the gesture.
		btncancle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layoutareadrivers.setVisibility(View.GONE);
				return true;
			}
		});

		btncancle2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layout2.setVisibility(View.GONE);
				return true;
			}
		});

		areaViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Keeps the arrows in step with swipes: no left arrow on page 0 and no right arrow
				// on the last page.
				if (areaViewPager.getCurrentItem() == 0)
					btnleft.setVisibility(View.GONE);
				else
					btnleft.setVisibility(View.VISIBLE);

				if (areaViewPager.getCurrentItem() == gVadapter.getCount() - 1)
					btnright.setVisibility(View.GONE);
				else
					btnright.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Tapping the my-location info window opens the same picker as the address labels, under
		// request code 21.
		OnInfoWindowClickListener infoWindowListener = new OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				Intent mapAddressIntent = new Intent();
				mapAddressIntent.setClass(getActivity(), AppointDestinationActivity.class);
				startActivityForResult(mapAddressIntent, 21);	
			}
		};

		// Shows the current address in a popup at the current position whenever the my-location
		// dot is tapped.
		mBaiduMap.setOnMyLocationClickListener(new OnMyLocationClickListener() {

			@Override
			public boolean onMyLocationClick() {// 我的位置被点击;
				Button button = new Button(getActivity());
				button.setBackgroundResource(R.drawable.popup2);
				button.getBackground();
				button.setGravity(Gravity.CENTER);
				button.setText(currentAddress);
				// The button is turned into a bitmap for the window, and the -10 offset places it
				// just above the dot.
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), new LatLng(
								currentLat, currentLng), -10, infoWindowListener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return false;
			}
		});

		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			public void onMapStatusChangeFinish(MapStatus status) {
			}

			public void onMapStatusChange(MapStatus status) {
				// The zoom is truncated to an integer level before lookup, so 14.7 counts as level
				// 14 and gives a distance of 1.
				zoomLevel = (int) mBaiduMap.getMapStatus().zoom;
				
				switch (zoomLevel) {
				case 3:
					zoomDistance = 2000;
					break;
				case 4:
					zoomDistance = 1000;
					break;
				case 5:
					zoomDistance = 500;
					break;
				case 6:
					zoomDistance = 200;
					break;
				case 7:
					zoomDistance = 100;
					break;
				case 8:
					zoomDistance = 50;
					break;
				case 9:
					zoomDistance = 25;
					break;
				case 10:
					zoomDistance = 20;
					break;
				case 11:
					zoomDistance = 10;
					break;
				case 12:
					zoomDistance = 5;
					break;
				case 13:
					zoomDistance = 2;
					break;
				case 14:
					zoomDistance = 1;
					break;
				case 15:
					zoomDistance = 0.5;
					break;
				case 16:
					zoomDistance = 0.2;
					break;
				case 17:
					zoomDistance = 0.1;
					break;
				case 18:
					zoomDistance = 0.05;
					break;
				case 19:
					zoomDistance = 0.02;
					break;
				// Levels outside 3 to 19 keep the previous distance.
				default:
					break;
				}
				Log.d("zoomDistance", ""+zoomDistance);
			}
		});
		
		// 点击地图上
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}		
			@Override
			public void onMapClick(LatLng point) {
				//点击地图，areaadrivers消失
				//点击地图，infoWindow消失 ;
				mBaiduMap.hideInfoWindow();
				// A tap on empty map area closes any open info window and both driver pagers.
				layoutareadrivers.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
			}
		});


		// Marker taps go to onMarkerClick in this class.
		mBaiduMap.setOnMarkerClickListener(this);// 地图覆盖物点击事件
		
		neraDriver.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switches which of the map and list panels is visible; either tab offers the
				// phone dialog again when the last query found no drivers.
				switch (checkedId) {
				case R.id.near_driver_map:
					driver_map_detail.setVisibility(View.VISIBLE);
					driver_list_detail.setVisibility(View.GONE);
					if (drivers.isEmpty()){
						if(alertdialog!=null && !alertdialog.isShowing() && MainActivity.currentItem == 0){
							alertdialog.show();
							Log.d("queryNearByDrivers", "alertdialog3-----builder.show"+alertdialog.isShowing());
						}
					}
					break;
				case R.id.near_driver_list:
					driver_map_detail.setVisibility(View.GONE);
					driver_list_detail.setVisibility(View.VISIBLE);
					if (drivers.isEmpty()){
						if(alertdialog!=null && !alertdialog.isShowing() && MainActivity.currentItem == 0){
							alertdialog.show();
							Log.d("queryNearByDrivers", "alertdialog4-----builder.show"+alertdialog.isShowing());
						}
					}
					break;
				}
			}
		});
	}

	/**
	 * 根据所在城市加载客服电话
	 */
	private void loadCallNumber() {
		// Picks the service phone number from the stored phone records, trying the most specific
		// match first, and writes it to callCompanyButton. For a logged-in user the order is same
		// city and company, then the city's main number, then any other number for the city, then
		// any main number. A logged-out user skips the company step. With no match the text is set
		// to "".
		SharedPreferences sharedPreferences = getMyPreferences();
		Long companyID = sharedPreferences.getLong("companyID", 0);
		Log.e("datadata", "companyId--" + companyID);
		boolean isLogin = sharedPreferences.getBoolean("login", false);
		// tel starts empty, so the city-based search below runs first in both the logged-in and
		// the logged-out paths.
		String tel = "";
		String city = sharedPreferences.getString("city", "");

		// Reads every stored record once; each search below loops over this list and stops at its
		// first match.
		appTelsInfos = appTelsInfoEntityManager.findAll();

		// 是否登陆
		if (isLogin) {
			if (StringUtils.isBlank(tel)) {
				// 返回所在城市、所属公司的电话
				for (int i = 0; i < appTelsInfos.size(); i++) {
					appTelsInfo = appTelsInfos.get(i);
					if (appTelsInfo.city.equals(city)
							&& companyID == appTelsInfo.companyID
							&& appTelsInfo.tel != null) {
						tel = appTelsInfo.tel;
						break;
					}
				}

				// 返回所在城市的主电话
				if (StringUtils.isBlank(tel)) {
					for (int i = 0; i < appTelsInfos.size(); i++) {
						appTelsInfo = appTelsInfos.get(i);
						if (appTelsInfo.city.equals(city)
								&& appTelsInfo.isMain
								&& appTelsInfo.tel != null) {
							tel = appTelsInfo.tel;
							break;
						}
					}
				}

				// 返回所在城市的非主电话
				if (StringUtils.isBlank(tel)) {
					for (int i = 0; i < appTelsInfos.size(); i++) {
						appTelsInfo = appTelsInfos.get(i);
						if (appTelsInfo.city.equals(city)
								&& !appTelsInfo.isMain
								&& appTelsInfo.tel != null) {
							tel = appTelsInfo.tel;
							break;
						}
					}
				}
			} else {
				appTelsInfos = appTelsInfoEntityManager.findAll();
				appTelsInfo = appTelsInfos.get(0);
				if (appTelsInfo.tel != null) {
					tel = appTelsInfo.tel;
				}
			}

			// 仍未找到，返回任一主电话
			if (StringUtils.isBlank(tel)) {
				// Last resort: the first main number in the list, whatever its city.
				for (int i = 0; i < appTelsInfos.size(); i++) {
					appTelsInfo = appTelsInfos.get(i);
					if (appTelsInfo.isMain && appTelsInfo.tel != null) {
						tel = appTelsInfo.tel;
						break;
					}
				}

			}
			callCompanyButton.setText(tel);
		} else {
			// 未登录

			if (StringUtils.isBlank(tel)) {
				// 返回所在城市的主电话
				if (StringUtils.isBlank(tel)) {
					// Without a login the company is not considered, so the search starts at the
					// city's main number.
					for (int i = 0; i < appTelsInfos.size(); i++) {
						appTelsInfo = appTelsInfos.get(i);
						if (appTelsInfo.city.equals(city)
								&& appTelsInfo.isMain
								&& appTelsInfo.tel != null) {
							tel = appTelsInfo.tel;
							break;
						}
					}
				}

				// 返回所在城市的非主电话
				if (StringUtils.isBlank(tel)) {
					for (int i = 0; i < appTelsInfos.size(); i++) {
						appTelsInfo = appTelsInfos.get(i);
						if (appTelsInfo.city.equals(city)
								&& !appTelsInfo.isMain
								&& appTelsInfo.tel != null) {
							tel = appTelsInfo.tel;
							break;
						}
					}
				}
			} else {
				appTelsInfos = appTelsInfoEntityManager.findAll();
				appTelsInfo = appTelsInfos.get(0);
				if (appTelsInfo.tel != null) {
					tel = appTelsInfo.tel;
				}
			}
			// 仍未找到，返回任一主电话
			if (StringUtils.isBlank(tel)) {
				for (int i = 0; i < appTelsInfos.size(); i++) {
					appTelsInfo = appTelsInfos.get(i);
					if (appTelsInfo.isMain && appTelsInfo.tel != null) {
						tel = appTelsInfo.tel;
						break;
					}
				}
			}
			// Without a match in any step the text is empty, and the dialog message and call
			// action then use that empty text.
			callCompanyButton.setText(tel);
		}
	}

	// 处理远程图片显示
	class DriverImageListener implements ImageListener {
		/**
		 * The driver whose head image this listener is waiting for, and the zIndex fixed for its
		 * marker before the image arrives.
		 */
		private Driver driver;
		private int markerZIndex;

		public DriverImageListener(Driver driver, int zIndex) {
			this.driver = driver;
			// Save up the incoming Zindex value
			this.markerZIndex = zIndex;
		}

		/**
		 * When the head image fails to load, the marker is still added, using the bundled default
		 * photo.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			// 设置默认图片
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_driver_photo);
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromBitmap(getBitmapFromView(createView(driver, bitmap)));

			OverlayOptions op = new MarkerOptions()
					.position(
							new LatLng(driver.driverLat, driver.driverLng))
					.icon(icon).zIndex(markerZIndex);
			mBaiduMap.addOverlay(op);
			Log.d("DriverImageListener", "onErrorResponse---url--"
					+ driver.driverHead + "--zIndex--" + markerZIndex
					+ "----driver.driverName--" + driver.driverName);

		}

		/**
		 * Adds the marker once a bitmap is present; a call with a null bitmap, which Volley makes
		 * first when the image is not yet cached, adds nothing and waits for the call that carries
		 * the image.
		 */
		@Override
		public void onResponse(ImageContainer imageContainer, boolean isRefresh) {
			Bitmap bitmap = imageContainer.getBitmap();
			// Round-cropped with the value 40 before being placed in the marker layout.
			if (bitmap != null) {
				// 圆角显示
				bitmap = Utils.getCroppedRoundBitmap(bitmap, 40);

				BitmapDescriptor icon = BitmapDescriptorFactory
						.fromBitmap(getBitmapFromView(createView(driver, bitmap)));

				OverlayOptions op = new MarkerOptions().position(
						new LatLng(driver.driverLat, driver.driverLng))
						.icon(icon).zIndex(markerZIndex);
				mBaiduMap.addOverlay(op);
				Log.d("DriverImageListener",
						"onResponse---url--" + driver.driverHead + "--zIndex--"
								+ markerZIndex + "----driver.driverName--"
								+ driver.driverName);
			}

		}

		/**
		 * Converts an inflated layout that is not attached to any window into a bitmap, for use as
		 * a marker icon.
		 */
		public Bitmap getBitmapFromView(View view) {
			// 将自定义view转成Bitmap格式
			view.destroyDrawingCache();
			// UNSPECIFIED lets the view take its natural size, because it has no parent to size
			// it; layout then places it at that size so the drawing cache has something to draw.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = view.getDrawingCache(true);
			return bitmap;
		}

		/**
		 * Builds the marker layout: a free driver gets the free background, star rating, photo,
		 * name and driverUserName, while any other status gets the busy layout. Any exception
		 * while filling it falls back to a bare free layout.
		 */
		private View createView(Driver driver, Bitmap bitmap) {

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view;
			try {
				// Status 0 is treated as free everywhere in this class, for markers, grouping and
				// the list.
				if (driver.driverStatus == 0) {
					view = inflater.inflate(R.layout.map_overlay, null);

					RelativeLayout near_map_maker = (RelativeLayout) view
							.findViewById(R.id.near_map_maker);
					near_map_maker
							.setBackgroundResource(R.drawable.overlay_free);

					ImageView map_overlay_start01 = (ImageView) view
							.findViewById(R.id.map_overlay_start01);
					ImageView map_overlay_start02 = (ImageView) view
							.findViewById(R.id.map_overlay_start02);
					ImageView map_overlay_start03 = (ImageView) view
							.findViewById(R.id.map_overlay_start03);
					ImageView map_overlay_start04 = (ImageView) view
							.findViewById(R.id.map_overlay_start04);
					ImageView map_overlay_start05 = (ImageView) view
							.findViewById(R.id.map_overlay_start05);
					ImageView[] starts = new ImageView[] { map_overlay_start01,
							map_overlay_start02, map_overlay_start03,
							map_overlay_start04, map_overlay_start05 };
					// A rating of 0 lights all five stars.
					double starLevel = driver.driverStar;
					if (starLevel == 0) {
						map_overlay_start01
								.setImageResource(R.drawable.map_info_bright_star);
						map_overlay_start02
								.setImageResource(R.drawable.map_info_bright_star);
						map_overlay_start03
								.setImageResource(R.drawable.map_info_bright_star);
						map_overlay_start04
								.setImageResource(R.drawable.map_info_bright_star);
						map_overlay_start05
								.setImageResource(R.drawable.map_info_bright_star);
					}
					// The integer part lights that many stars, and a fraction of 0.5 or more adds
					// the half-star image; for example 3.6 lights stars 1 to 3 and gives star 4
					// the half image.
					int star = (int) starLevel;
					for (int i = 0; i < star; i++) {
						starts[i].setImageResource(R.drawable.map_info_bright_star);
					}
					if (starLevel - star >= 0.5) {
						starts[star].setImageResource(R.drawable.map_info_ban_star);
					}
					TextView workIdTextView = (TextView) view
							.findViewById(R.id.map_drive_workid);
					TextView nameTextView = (TextView) view
							.findViewById(R.id.map_drive_name);
					ImageView map_driver_photo = (ImageView) view
							.findViewById(R.id.map_driver_photo);
					map_driver_photo.setImageBitmap(bitmap);
					nameTextView.setText(driver.driverName);
					workIdTextView.setVisibility(View.VISIBLE);
					workIdTextView.setText("" + driver.driverUserName);

				}

				else {
					// Busy drivers get a layout with no photo, name or stars filled in.
					view = inflater.inflate(R.layout.map_overlay_busy, null);

				}

			} catch (Exception e) {
				// Reached when filling the free layout throws, for example on a missing view id.
				view = inflater.inflate(R.layout.map_overlay, null);
			}
			return view;
		}

	}

	// List Adapter
	final class ViewHolder {
		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		public TextView driver_numberTextView;
		public TextView driver_nameTextView;

		public TextView driver_distanceTextView;
		public TextView driver_stateeTextView;
		public TextView driver_messageTextView;
		public ImageView driver_photoImageView;
		public ImageView star_01;
		public ImageView star_02;
		public ImageView star_03;
		public ImageView star_04;
		public ImageView star_05;
	}

	/**
	 * Adapter over the drivers list in server order; the fragment's handler calls
	 * notifyDataSetChanged after each query.
	 */
	class DriverAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		DriverAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Rows are disabled for the list's own item click, so taps are handled only by the click
		 * listener each row sets in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Reads the shared field each time, so the count follows the list that queryNearByDrivers
		 * assigns.
		 */
		@Override
		public int getCount() {
			return drivers.size();
		}

		@Override
		public Object getItem(int i) {
			return drivers.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Fills a row with name, number, trip count, driving years, distance, free or busy state,
		 * photo and stars, and sets a tap action. Everything after the holder lookup runs inside a
		 * try, so a row that throws is returned as it stands.
		 */
		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			// A new row is inflated only when no recycled view is given; the holder is stored as
			// the view's tag.
			if (view == null) {
				view = inflater.inflate(R.layout.item_near_driver, null);
				ViewHolder holder = new ViewHolder();

				holder.driver_nameTextView = (TextView) view
						.findViewById(R.id.near_name);
				holder.driver_numberTextView = (TextView) view
						.findViewById(R.id.near_number);
				holder.driver_messageTextView = (TextView) view
						.findViewById(R.id.near_driver_message);
				holder.driver_stateeTextView = (TextView) view
						.findViewById(R.id.near_state);
				holder.driver_photoImageView = (MyImageView) view
						.findViewById(R.id.near_driver_photo);
				holder.star_01 = (ImageView) view.findViewById(R.id.near_star_01);
				holder.star_02 = (ImageView) view.findViewById(R.id.near_star_02);
				holder.star_03 = (ImageView) view.findViewById(R.id.near_star_03);
				holder.star_04 = (ImageView) view.findViewById(R.id.near_star_04);
				holder.star_05 = (ImageView) view.findViewById(R.id.near_star_05);

				view.setTag(holder);
			}

			// A recycled row still holds the previous driver's values until they are overwritten
			// below.
			ViewHolder holder = (ViewHolder) view.getTag();
			try {
				if (drivers.size() != 0) {
					final Driver driver = drivers.get(i);

					holder.driver_nameTextView.setText(driver.driverName);
					holder.driver_numberTextView.setText("("
							+ driver.driverUserName + ")");
					holder.driver_messageTextView.setText("代驾:"
							+ driver.driverTimes + "次    驾龄:"
							+ driver.driverJialing + "    距离:"
							+ driver.driverDistance);
					if (driver.driverStatus == 0) {
						holder.driver_stateeTextView.setTextColor(getResources().getColor(
								R.color.dri_state));
						holder.driver_stateeTextView.setText("空闲中");

					} else {
						holder.driver_stateeTextView.setTextColor(getResources().getColor(
								R.color.eva_text));
						holder.driver_stateeTextView.setText("忙碌中");

					}

					// 只回收本行正显示的头像，其他行可能正显示headBitmap
					if (headBitmap != null && !headBitmap.isRecycled()
							&& holder.driver_photoImageView.getDrawable() instanceof BitmapDrawable
							&& ((BitmapDrawable) holder.driver_photoImageView.getDrawable()).getBitmap() == headBitmap) {
						// headBitmap holds the most recent round head and is replaced in each
						// completed fetch.
						headBitmap.recycle();
						headBitmap = null;
					}
					// 设置默认头像
					holder.driver_photoImageView
							.setImageResource(R.drawable.driver_photo);

					// Without a head URL the default photo set above stays in place.
					if (!StringUtils.isBlank(driver.driverHead)) {
						imageFetcher.attachImage(holder.driver_photoImageView,
								driver.driverHead, 0, null,
								new ImageFetchListener() {

									@Override
									public void onFetchAdded(ImageView imageView,
											String imgUrl) {
									}

									@Override
									public void onFetchProgressChanged(
											ImageView imageView, String imgUrl,
											int kBTotal, int kBReceived) {
									}

									@Override
									public void onFetchFailed(ImageView imageView,
											String url, Exception e) {
										imageView
												.setImageResource(R.drawable.driver_photo);
									}

									@Override
									public void onFetchCompleted(
											ImageView imageView, String url,
											Bitmap result) {
										// 圆角显示
										headBitmap = Utils.getCroppedRoundBitmap(
												result, 60);
										// Each completed fetch overwrites headBitmap, so it always
										// points at the latest round head shown in any row.
										imageView.setImageBitmap(headBitmap);
									}
								});
					}

					ImageView[] starts = new ImageView[] {
							holder.star_01, holder.star_02,
							holder.star_03, holder.star_04,
							holder.star_05 };
					for (ImageView start : starts) {
						start.setImageDrawable(null); // 复用的行先清掉上一位司机的星星
					}
					// Same star rule as the map marker: 0 lights all five, the integer part lights
					// that many, and a fraction of 0.5 or more adds a half star.
					Double starLevel = driver.driverStar;
					if (starLevel != null) {
						if (starLevel == 0.0) {
							holder.star_01
									.setImageResource(R.drawable.map_info_bright_star);
							holder.star_02
									.setImageResource(R.drawable.map_info_bright_star);
							holder.star_03
									.setImageResource(R.drawable.map_info_bright_star);
							holder.star_04
									.setImageResource(R.drawable.map_info_bright_star);
							holder.star_05
									.setImageResource(R.drawable.map_info_bright_star);
						}
						// For example 4.5 lights stars 1 to 4 and gives star 5 the half image.
						int star = starLevel.intValue();
						for (int j = 0; j < star; j++) {
							starts[j].setImageResource(R.drawable.map_info_bright_star);
						}
						if (starLevel - star >= 0.5) {
							starts[star].setImageResource(R.drawable.map_info_ban_star);
						}
					}

					// A new listener is set on every bind, so it always captures the driver now
					// shown in this row; the login flag is read at tap time.
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPreferences sp = getMyPreferences();
							boolean isLogin = sp.getBoolean("login", false);
							if (isLogin) {
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										TheDriverDetailActivity.class);
								intent.putExtra("driver", driver);
								getActivity().startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(), LoginActivity.class);
								getActivity().startActivity(intent);
							}
						}
					});
				}
			} catch (Exception e) {

			}

			return view;
		}

	}

}

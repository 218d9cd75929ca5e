/*
 * This splash screen sends the user on after a fixed delay, and meanwhile takes one location fix
 * that feeds a settings request. Stored flags decide, when the screen opens, whether the delayed
 * message goes to the guide, agreement or main screen. The location callback saves the coordinates
 * to preferences and to the latitude and longitude fields. It then asks the GeoCoder for a city
 * and address and calls getAppSetting, which reads those fields. The server reply replaces the
 * stored phone list and saves the share and about strings.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.AppTelsInfo;
import com.taltanix.daijia.consumer.uyclient.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.uyclient.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity implements OnGetGeoCoderResultListener{

	/**
	 * 延时毫秒数
	 */
    private static final long SPLASH_DELAY_MILLIS = 3000;

    
    /**
     * Message codes for mHandler; init schedules exactly one of them per launch.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_AGREED = 1002;
    /**
     * Created in firstLocation and stopped inside its own callback once a fix is accepted or
     * rejected.
     */
    private LocationClient locationClient;
    
	/**
	 * 是否第一次进入
	 */
	boolean isFirstIn = false;
	/**
	 * Created before init and before any location callback, since getAppSetting clears and refills
	 * it.
	 */
	private AppTelsInfoEntityManager appTelsInfoEntityManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
		
		// Location starts before geoCoder exists below; a fix seen while geoCoder is null skips
		// reverse geocoding but still saves coordinates and requests settings.
		firstLocation();
		
		appTelsInfoEntityManager = new AppTelsInfoEntityManager(this);
		init();
		
        PushManager.getInstance().initialize(getApplicationContext());
        PushManager.getInstance().setHeartbeatInterval(getApplicationContext(), 60);
        //判断是否第一次安装
        boolean isFrist=getMyPreferences().getBoolean("isFirst", true);
        if(isFrist){
        	createShut();
        }
        
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this);
        }
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}
    /**
     * Broadcasts a launcher install-shortcut intent whose target is this activity, with the app
     * name and icon, then commits isFirst=false so the request is sent once while preferences
     * persist.
     */
    public void createShut() {
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String title = getResources().getString(R.string.app_name);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.lg_launcher); // 获取快捷键的图标
        Intent myIntent = new Intent(this, SplashActivity.class);
        addIntent.putExtra("android.intent.extra.shortcut.NAME", title);
        addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);
        addIntent.putExtra("android.intent.extra.shortcut.INTENT", myIntent);
        sendBroadcast(addIntent);

		SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean("isFirst", false);
        editor.commit();
    }
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed message, so leaving within the 3000 ms delay opens no next
		// screen.
		mHandler.removeCallbacksAndMessages(null); // 按返回键关闭时不再跳转
		geoCoder.destroy();
		// Nulling the field makes the location callback's null check skip reverse geocoding after
		// destroy.
		geoCoder = null;
	}
	
    /**
     * With isFirstIn true, or absent, GO_GUIDE is sent; otherwise isAgreed picks GO_HOME or
     * GO_AGREED. For example, a fresh install has neither key, so the guide opens after 3000 ms.
     * Neither key is written in this class.
     */
    private void init() {
    	SharedPreferences sp = getMyPreferences();
		boolean isAgreed = sp.getBoolean("isAgreed", false);
		isFirstIn = sp.getBoolean("isFirstIn", true);
		
		//非第一次进来才检测是否同意协议
		if (!isFirstIn) {
			if (isAgreed) {
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			} else {
				mHandler.sendEmptyMessageDelayed(GO_AGREED, SPLASH_DELAY_MILLIS);
			}
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
		
    }

    /**
     * Each branch starts one activity and finishes the splash; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case GO_HOME:
            	goHome();
                break;
            case GO_GUIDE:
            	goGuide();
                break;
            case GO_AGREED:				//跳转到同意界面
            	goAgreement();
            	break;
            }
            super.handleMessage(msg);
        }
    };

	/**
	 * 跳转至主页面
	 */
	private void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("isNewRun", true);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转至引导页
	 */
	private void goGuide() {
		Intent intent = new Intent(this, InstructionsActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 跳转至协议页
	 */
	private void goAgreement() {
		Intent intent = new Intent(this, ServiceAgreementActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Posts the stored companyID, or 0 if none, with the latitude and longitude fields. It is
	 * called from the location callback after they are set, and from its own retry paths.
	 */
	private void getAppSetting() {
		long companyId = getMyPreferences().getLong("companyID", 0);
		String url = HttpSender.getTargetV3URL("getAppSetting");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("acKey", ""));
		params.add(new BasicNameValuePair("longitude", longitude+""));
		params.add(new BasicNameValuePair("latitude", latitude+""));
		params.add(new BasicNameValuePair("companyId", companyId + ""));
		
		HttpSender http = HttpSender.me();
		http.httpPost(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				// Only HTTP 200 with a JSON code of 0 is processed; other statuses or codes end
				// the request with no retry, and any parse error is caught below.
				int code = response.getStatusLine().getStatusCode();
				try {
					if (code == HttpStatus.SC_OK) {
						final String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						JSONObject jo = new JSONObject(content);
						int code1 = jo.optInt("code");
						if (code1 == 0) {
							JSONObject data = jo.optJSONObject("data");
							// A missing share, about or tels key throws here, before the table is
							// cleared, so the stored phone list is kept.
							JSONObject shareMessage = data.getJSONObject("share");
							JSONObject ahoutMessage = data.getJSONObject("about");
							JSONArray telsMessage=data.getJSONArray("tels");
							
							Log.e("datadata", "allTels---"+telsMessage);
							AppTelsInfo appTelsInfo=null;
							JSONObject jsonObject;
							// Clears the table first so it holds only this reply's entries;
							// entries for which fromJson returns null are skipped.
							appTelsInfoEntityManager.delete().execute();
							
							if(telsMessage!=null&&telsMessage.length()>0){
								for(int i=0;i<telsMessage.length();i++){
									 jsonObject=telsMessage.optJSONObject(i);
									 appTelsInfo=AppTelsInfo.fromJson(jsonObject, getApplicationContext());
									if(appTelsInfo!=null){
										appTelsInfoEntityManager.create(appTelsInfo);
									}
								}
							}else if (!isFinishing()) {
								// 没有电话配置时稍后重新请求（启动页关闭后不再请求）
								try {
									Thread.sleep(1000L);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
								getAppSetting();
							}
							
							String aboutImage = ahoutMessage.optString("image");
							String aboutWeb = ahoutMessage.optString("web");
							String aboutTel = ahoutMessage.optString("tel");
							String shareContent = shareMessage.optString("content");
							String shareImage = shareMessage.optString("image");
							String shareTitle = shareMessage.optString("title");
							String shareURL = shareMessage.optString("shareURL");
							// 保存shareAndAbout的配置
							SharedPreferences.Editor editor = getPreferencesEditor();
			            	editor.putString("aboutImage", aboutImage);
			            	editor.putString("aboutWeb", aboutWeb);
			            	editor.putString("aboutTel", aboutTel);
			            	editor.putString("shareContent", shareContent);
			            	editor.putString("shareImage", shareImage);
			            	editor.putString("shareTitle", shareTitle);
			            	editor.putString("shareURL", shareURL);
			            	ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onException(Exception ex) {
				// A failed request waits 1 s and retries; unlike the empty-tels path, this does
				// not check isFinishing, so it repeats after every failure.
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getAppSetting();
			}
		});
	}
	
	/**
	 * Written by the location callback just before getAppSetting reads them; they stay 0.0 until a
	 * fix is accepted.
	 */
	private double latitude;
	private double longitude;
	private GeoCoder geoCoder;
	private void firstLocation() {
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			LocationClientOption locationClientOption = new LocationClientOption();
        	// bd09ll requests coordinates in the Baidu latitude/longitude system, which the stored
        	// lat/lng and the reverse geocode then use.
        	locationClientOption.setCoorType("bd09ll");
        	locationClientOption.setOpenGps(true); 
        	locationClientOption.setIsNeedAddress(false);
        	locationClientOption.setNeedDeviceDirect(true);
        	locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 
			
			locationClient = new LocationClient(this);
			locationClient.setLocOption(locationClientOption);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
	            	// Only GPS, network, cache or offline fixes are accepted; a null location or
	            	// any other type just stops the client, so no settings request is made on that
	            	// launch.
	            	if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation|| location.getLocType() == BDLocation.TypeNetWorkLocation|| location.getLocType() == BDLocation.TypeCacheLocation|| location.getLocType() == BDLocation.TypeOffLineLocation)){
	            		double lat = location.getLatitude();
	            		double lng = location.getLongitude();
						if (geoCoder != null) {
							ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
							LatLng p =new LatLng(lat,lng);
							reverseGeoCodeOption.location(p);
							geoCoder.reverseGeoCode(reverseGeoCodeOption);
						}
						
						// Also stored as floats, with the fix radius saved as "accuracy" and the
						// device direction as "direction".
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						SharedPreferences.Editor editor = getPreferencesEditor();
						editor.putFloat("lat", (float)location.getLatitude());
	                    editor.putFloat("lng", (float)location.getLongitude());
	                    editor.putFloat("accuracy", location.getRadius());
	                    editor.putFloat("direction", location.getDirection());
	                    ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
	                    // Stopping after the first accepted fix makes this a single-shot location
	                    // and a single settings request chain.
	                    locationClient.stop();
	                    getAppSetting();
					}else{
	                    locationClient.stop();
					}
				}
			});
		}
		// start runs on each call, but onCreate is the only caller.
		locationClient.start();
	}

	/**
	 * Only reverse geocoding is requested, so this forward result callback does nothing.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The city is saved on its own and only when not blank, otherwise the earlier value stays.
		// The address joins district, street and street number with no separators; for example
		// district "A", street "B" and number "3" give "AB3". If the district is blank, the street
		// is added to the placeholder text instead.
		ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
		if (addressDetail != null && result != null) {
			String addr = "未获取到位置信息";
			SharedPreferences.Editor editor = getPreferencesEditor();
			String part = addressDetail.city;
			if (StringUtils.isNotBlank(part)) {
				editor.putString("city", part);
			}
			part = addressDetail.district;
			if (StringUtils.isNotBlank(part)) {
				addr = String.format("%s", part);
			}
			part = addressDetail.street;
			if (StringUtils.isNotBlank(part)) {
				addr = String.format("%s%s", addr, part);
			}
			part = addressDetail.streetNumber;
			if (StringUtils.isNotBlank(part)) {
				addr = String.format("%s%s", addr, part);
			}
			// Saved even when every part is blank, so the placeholder text replaces any earlier
			// address.
			editor.putString("address", addr);
	        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
		}
	}
}

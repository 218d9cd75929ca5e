/*
 * Lets the user pick a destination and hands it back to MainActivity through setResult. On start
 * it shows the address saved in the "em" preferences right away. It then asks the Baidu GeoCoder
 * to reverse-geocode the saved lat/lng, and the label and the stored address are replaced when the
 * result comes back. Typing starts a nearby POI search around the same saved point; poiListener
 * refills poiInfos and poiNames in matching order, and picking a suggestion finds its name in
 * poiNames to return that POI. Tapping the current-position label returns the saved point instead.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.utils.ApiAdapterFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class AppointDestinationActivity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener {

    private TextView currentPosition;
    private AutoCompleteTextView location;
    private GeoCoder geoCoder;

    private ArrayAdapter<String> adapter;

    private ReverseGeoCodeResult reverseGeoCodeResult;

    private PoiSearch mPoiSearch;

    /**
     * poiNames and poiInfos are kept parallel: entry i of poiNames is the name of poiInfos entry
     * i, and the item click relies on this. poiNames is also the list that backs adapter.
     */
    private List<String> poiNames = new LinkedList<String>();
    private List<PoiInfo> poiInfos = new LinkedList<PoiInfo>();

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            //获取POI检索结果
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Clearing the adapter also empties poiNames, because the adapter was built over
                // that list. All three are cleared so that no old name keeps an index into the new
                // results.
                adapter.clear();
                poiNames.clear();
                poiInfos.clear();


                poiInfos.addAll(result.getAllPoi());
                // The new adapter wraps poiNames itself, so each adapter.add below appends to
                // poiNames in the same order as poiInfos. For example, results A, B give poiNames
                // A.name, B.name at indexes 0 and 1.
                adapter = new ArrayAdapter<>(AppointDestinationActivity.this, R.layout.search_address_item,
                        R.id.search_result, poiNames);
                for (PoiInfo poiInfo : poiInfos) {
                    adapter.add(poiInfo.name);
                }
                // The new adapter is attached on the UI thread, because view methods must run
                // there.
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            location.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            //获取Place详情页检索结果
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message what 0 carries an address string in obj and shows it in the label with a
            // fixed prefix. Both reverseGeocode and the geocoder callback send this message.
            switch (msg.what) {
                case 0:

                    currentPosition.setText("当前位置："+msg.obj);
                    break;
            }
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_destination);
        AppManager.getAppManager().addActivity(this);
        currentPosition = (TextView) findViewById(R.id.appoint_position);
        currentPosition.setOnClickListener(this);
        location = (AutoCompleteTextView) findViewById(R.id.appoint_search);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        adapter = new ArrayAdapter<>(AppointDestinationActivity.this, R.layout.search_address_item,
                R.id.search_result, poiNames);
        location.setAdapter(adapter);
        location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PoiInfo> infos = new LinkedList<>();
                infos.addAll(poiInfos);
                // 输入过滤后的位置不是POI列表中的位置：按所选名称找回
                int index = poiNames.indexOf(parent.getItemAtPosition(position));
                // The clicked position counts rows in the filtered drop-down, so the chosen name
                // is mapped back through poiNames. indexOf gives -1 when the name is gone and the
                // first match when two POIs share a name. The size check also skips the click if
                // poiInfos is shorter than poiNames.
                if (index >= 0 && infos.size() > index) {
                    PoiInfo poiInfo = infos.get(index);
                    Intent intent = new Intent(AppointDestinationActivity.this, MainActivity.class);
                    // Coordinates go back as doubles taken from the POI location, the same extra
                    // types onClick sends for the saved position.
                    intent.putExtra("lat", poiInfo.location.latitude);
                    intent.putExtra("lng", poiInfo.location.longitude);
                    intent.putExtra("address", poiInfo.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Suggestions open after a single typed character.
        location.setThreshold(1);
        mPoiSearch = PoiSearch.newInstance();

        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text searches near the saved lat/lng, which is (-1, -1) when nothing
                // is stored; results arrive later in poiListener. Empty text clears the
                // suggestions and both parallel lists.
                if (!TextUtils.isEmpty(s.toString())) {
                    SharedPreferences sp = getMyPreferences();
                    float lat = sp.getFloat("lat", -1);
                    float lng = sp.getFloat("lng", -1);
                    LatLng latLng = new LatLng(lat, lng);
                    PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
                    poiNearbySearchOption.location(latLng);
                    poiNearbySearchOption.keyword(s.toString());
                    mPoiSearch.searchNearby(poiNearbySearchOption);
                } else {
                    adapter.clear();
                    poiNames.clear();
                    poiInfos.clear();
                }
            }
        });
    }
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen refreshes the current position.
        reverseGeocode();
    }


    private void reverseGeocode() {
        SharedPreferences sp = getMyPreferences();
        float lat = sp.getFloat("lat", -1);
        float lng = sp.getFloat("lng", -1);
        LatLng latLng = new LatLng(lat, lng);
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(latLng);
        // The request is asynchronous. The saved address is posted to the label at once and
        // replaced when onGetReverseGeoCodeResult arrives.
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
        String address = sp.getString("address", "");
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = address;
        message.sendToTarget();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            this.reverseGeoCodeResult = reverseGeoCodeResult;
            ReverseGeoCodeResult.AddressComponent addressComponent = reverseGeoCodeResult.getAddressDetail();
            // Builds the label from the street plus the street number, and the number is added
            // only when a street exists. Street S and number N give "SN"; an empty street keeps
            // this fallback text even if a number is present.
            String addr = "未获取到位置信息";
            String street = addressComponent.street;
            if (!TextUtils.isEmpty(street)) {
                addr = String.format("%s", street);
            }
            String streetNumber = addressComponent.streetNumber;
            if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(streetNumber)) {
                addr = String.format("%s%s", addr, streetNumber);
            }
            // Stores the new address and city under the keys that reverseGeocode and onClick read,
            // then passes the editor to applyPreferenceChanges.
            SharedPreferences.Editor editor = getPreferencesEditor();
            editor.putString("address", addr);
            editor.putString("city", addressComponent.city);
            ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = addr;
            message.sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appoint_position:
                SharedPreferences sp = getMyPreferences();
                float lat = sp.getFloat("lat", -1);
                float lng = sp.getFloat("lng", -1);
                String address = sp.getString("address", "");
                Intent intent = new Intent(this, MainActivity.class);
                // Floats from preferences are widened to double so MainActivity gets the same
                // extra types as from a POI pick.
                intent.putExtra("lat", (double) lat);
                intent.putExtra("lng", (double) lng);
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();

                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both Baidu search objects created in onCreate; their listeners point back into
        // this activity.
        geoCoder.destroy();
        mPoiSearch.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd must use the same page name for Umeng to pair them.
        MobclickAgent.onPageStart("AppointDestinationScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AppointDestinationScreen");
        MobclickAgent.onPause(this);
    }
}

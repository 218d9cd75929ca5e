/*
 * Shows the details of one current driver order: the assigned driver, the order number, the
 * distance to the driver, the booking address, three progress times, and a driving route on a
 * Baidu map. Each time the screen starts, and whenever refresh is tapped, onloadOrder posts a
 * signed request for the order. A successful reply is handed as message 1 to the handler, which
 * fills the views, stores the order id and status, and starts a route search. The route result
 * arrives in onGetDrivingRouteResult, which draws it with MyDrivingRouteOverlay. The cancel button
 * relies on the status the handler stored.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.CurrentOrder;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.taltanix.daijia.consumer.uyclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

/**
 * 当前订单详情
 */
public class CurrentOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener{

    /**
     * Receives the driver's head image; onFetchCompleted replaces it with a round-cropped bitmap.
     */
    private ImageView driverPhotoImageView;
    /**
     * The three time icons switch to the active icon only when the matching time (booked,
     * accepted, arrived) is present in the reply.
     */
    private ImageView currentTimeIcon1;
    private ImageView currentTimeIcon2;
    private ImageView currentTimeIcon3;
    private TextView driverNameTextView;
    private TextView distanceTextView;
    private TextView driverNumber;
    private TextView orderNumberTextView;
    private TextView orderAddressTextView;
    private TextView currentOrderTimeTextView;
    private TextView currentOrderAcceptTimeTextView;
    private TextView currentArriveTextView;
    private Button refreshButton;
    private Button cancleButton;
    private ImageFetcher imageFetcher;
    private ImageButton calldriverButton;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Created in onCreate and released in onDestroy; its driving results come back to this
     * activity as the listener.
     */
    private RoutePlanSearch routePlanSearch=null;
    /**
     * Null until an order reply carries a non-null phone; while null, the call button does
     * nothing.
     */
    private String driverPhone;
    private ProgressDialog progressDialog;
    /**
     * Both set by the handler from the last order reply, and read by onClick to decide whether the
     * order may be cancelled and which id to pass on.
     */
    private Long currentOrderId;
    private int orderStatue;
    private ScrollView scroll_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_order_detail);
        AppManager.getAppManager().addActivity(this);
        imageFetcher = new ImageFetcher(this);
        mMapView = (MapView) findViewById(R.id.current_service_driver_map);
        mMapView.getMap().setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        mMapView.getMap().setMyLocationEnabled(true);
        mMapView.getMap().setBuildingsEnabled(true);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setBuildingsEnabled(true);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        // The map's first child gets the touches, so the listener goes there to settle drag
        // conflicts with the enclosing ScrollView.
        View v = mMapView.getChildAt(0);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or moving on the map, the ScrollView is told not to
                // intercept, so a drag pans the map instead of scrolling the page; on ACTION_UP
                // scrolling is allowed again.
                if (event.getAction()== MotionEvent.ACTION_UP){
                    scroll_view.requestDisallowInterceptTouchEvent(false);
                }else {
                    scroll_view.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the map still receives it and
                // pans or zooms.
                return false;
            }
        });
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        calldriverButton = (ImageButton) findViewById(R.id.call_appoint_driver);
        calldriverButton.setOnClickListener(this);
        driverPhotoImageView = (ImageView) findViewById(R.id.driver_photo_detail);
        currentTimeIcon1 = (ImageView) findViewById(R.id.current_time_icon_01);
        currentTimeIcon2 = (ImageView) findViewById(R.id.current_time_icon_02);
        currentTimeIcon3 = (ImageView) findViewById(R.id.current_time_icon_03);
        driverNameTextView = (TextView) findViewById(R.id.accept_order_driver_name);
        driverNumber = (TextView) findViewById(R.id.accept_order_driver_number);
        orderNumberTextView = (TextView) findViewById(R.id.current_order_numeber);
        distanceTextView = (TextView) findViewById(R.id.current_distance);
        orderAddressTextView = (TextView) findViewById(R.id.current_order_address);
        currentOrderTimeTextView = (TextView) findViewById(R.id.current_order_time);
        currentOrderAcceptTimeTextView = (TextView) findViewById(R.id.current_accept_time);
        currentArriveTextView = (TextView) findViewById(R.id.current_arrive_time);
        refreshButton = (Button) findViewById(R.id.current_order_refresh);
        refreshButton.setOnClickListener(this);
        cancleButton = (Button) findViewById(R.id.cancle_current_oreder);
        cancleButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the order each time the screen becomes
        // visible again, for example after returning from another screen.
        onloadOrder();
    }

    public void backAction(View view){
        finish();
    }
    private void onloadOrder() {
        // Defaults to 0 when the launching intent carries no "orderId" extra.
        Long orderId = getIntent().getLongExtra("orderId", 0);
        // Indeterminate and not cancelable, so the user cannot dismiss it; every path of the
        // callback dismisses it once a response or exception arrives.
        progressDialog = ProgressDialog.show(this, "提示", "正在加载订单信息", true, false);
        String url = HttpSender.getTargetV3URL("orderInfo");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("orderId", String.valueOf(orderId)));

        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // The token is computed over orderId, appKey and timestamp before it is added, so it must
        // come after those three and must not cover itself.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));

        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only HTTP 200 with a JSON "code" of 0 counts as success; a non-zero code shows
                // the server's "message", and other statuses or parse errors show a generic
                // network message.
                if (200 == response.getStatusLine().getStatusCode()) {
                    try {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject jo = new JSONObject(content);
                        if (0 == jo.optInt("code")) {

                            JSONObject data = jo.optJSONObject("data");


                            Log.d("currentOrder",data.toString());
                            // The JSON data goes through the handler, so the view updates run in
                            // handleMessage on the handler's thread rather than inside this
                            // callback.
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = data;
                            message.sendToTarget();
                        } else {
                            ToastUtil.showMessage(CurrentOrderDetailActivity.this, jo.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(CurrentOrderDetailActivity.this, "您的网络不稳定或无法连接");
                    }
                } else {
                    ToastUtil.showMessage(CurrentOrderDetailActivity.this, "您的网络不稳定或无法连接");
                }
            }

            @Override
            public void onException(Exception ex) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.current_order_refresh:
                onloadOrder();
                break;
            case R.id.call_appoint_driver:
                if (driverPhone != null){
                    Utils.call(this, driverPhone);
                }
                break;
            case R.id.cancle_current_oreder:
                // Cancelling is allowed only for the new, dispatched (YIPAIDAN) and busy statuses.
                // Any other status, including the initial 0 before a reply arrives, only shows a
                // toast asking the user to wait.
                if(orderStatue==CurrentOrder.ORDER_STATUS_NEW||orderStatue==CurrentOrder.ORDER_STATUS_YIPAIDAN||orderStatue==CurrentOrder.ORDER_STATUS_BUSY){
                    Intent cancleIntent = new Intent();
                    cancleIntent.setClass(this, CancelTheOrderActivity.class);
                    cancleIntent.putExtra("orderId", currentOrderId);
                    startActivity(cancleIntent);
                    // This screen closes once the cancel screen opens, so it is not left behind it
                    // with a possibly cancelled order.
                    finish();
                }else {
                    Toast.makeText(CurrentOrderDetailActivity.this,"司机已接单，请耐心等候",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Uses the user location saved in preferences as "lat"/"lng" (0 when missing) and searches a
     * driving route from the driver to the user. So enNode, the driver, is the route's start and
     * stNode, the user, is its end. The result comes back asynchronously in
     * onGetDrivingRouteResult.
     */
    private void startCalcRoute(double driverLat, double driverLng){
        SharedPreferences sp = getMyPreferences();
        float lat = sp.getFloat("lat", 0);
        float lng = sp.getFloat("lng", 0);
        LatLng myLatLng = new LatLng(lat,lng);
        // The saved coordinates are floats, so the user position has only float precision.
        PlanNode stNode = PlanNode.withLocation(new LatLng(myLatLng.latitude, myLatLng.longitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(driverLat, driverLng));
        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
        drivingRoutePlanOption.from(enNode);
        drivingRoutePlanOption.to(stNode);
        routePlanSearch.drivingSearch(drivingRoutePlanOption);

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        // A null result or any error code shows "no result found" and leaves the map as it is.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showMessage(this, "抱歉，未找到结果");
        } else {
            if (mBaiduMap != null) {
                // Clearing first removes the route drawn by an earlier load, so a refresh does not
                // stack overlays.
                mBaiduMap.clear();
                // Only the first route line is drawn; any alternative routes are ignored.
                DrivingRouteLine route = drivingRouteResult.getRouteLines().get(0);
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                // The overlay is also the marker click listener, so taps on its markers go to the
                // overlay.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(route);
                overlay.addToMap();
                // Zooms and centres the map so the whole route fits.
                overlay.zoomToSpan();
            }
        }
    }
    /**
     * Replaces the overlay's default route end markers with the app's icon_st and icon_en
     * drawables. Because the search runs from the driver to the user, icon_st sits at the driver
     * and icon_en at the user.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);

        }

        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Baidu MapView must be told about resume and pause, so the map follows the activity's
        // lifecycle.
        mMapView.onResume();
        // Opens the Umeng page record under the name that onPause closes, so both must stay the
        // same.
        MobclickAgent.onPageStart("CurrentOrderDetailScreen");
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPageEnd("CurrentOrderDetailScreen");
        //统计时长
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The map view and the route search are both released before super.onDestroy.
        mMapView.onDestroy();
        routePlanSearch.destroy();
        super.onDestroy();
    }
    /**
     * Handles only message 1, which onloadOrder sends with the order's "data" object, and fills
     * the whole screen from it. The handler is created with the activity, and the route search
     * started here reports back later through onGetDrivingRouteResult.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject data = (JSONObject) msg.obj;
                    currentOrderId=data.optLong("orderId");
                    orderStatue=data.optInt("orderStatus");
                    Log.d("orderStatue",""+orderStatue);

                    startCalcRoute(data.optDouble("orderDriverLat"),data.optDouble("orderDriverLng"));
                    // isNull also treats a JSON null as missing; without it, optString would
                    // return the text "null" as the phone number.
                    driverPhone = data.isNull("orderDriverPhone") ? null : data.optString("orderDriverPhone");
                    // optString turns a JSON null into the string "null", so that string is
                    // rejected as well as blank values before fetching.
                    if (!StringUtils.isBlank(data.optString("orderDriverHead"))&&!data.optString("orderDriverHead").equals("null")) {
                        imageFetcher.attachImage(driverPhotoImageView, data.optString("orderDriverHead"), 0, null,
                                new ImageFetchListener() {
                                    @Override
                                    public void onFetchAdded(ImageView imageView, String url) {
                                    }

                                    @Override
                                    public void onFetchProgressChanged(ImageView imageView, String url, int bytesTotal,
                                                                       int bytesReceived) {
                                    }

                                    @Override
                                    public void onFetchFailed(ImageView imageView, String url, Exception e) {

                                    }

                                    @Override
                                    public void onFetchCompleted(ImageView imageView, String url, Bitmap bitmap) {
                                        // The fetched bitmap is cropped to a circle with 50 passed
                                        // as the size before it is shown.
                                        Bitmap CroppedRoundBitmap = Utils.getCroppedRoundBitmap(bitmap,50);
                                        driverPhotoImageView.setImageBitmap(CroppedRoundBitmap);

                                    }
                                });
                    }

                    if (data.isNull("orderDriverName")){
                        driverNameTextView.setText("");
                    }else {
                        driverNameTextView.setText(data.optString("orderDriverName"));
                    }
                    if (data.isNull("orderDriverAccount")){
                        driverNumber.setText("");
                    }else {
                        driverNumber.setText("("+data.optString("orderDriverAccount")+")");
                    }
                    // opt returns null only when the key is absent; a JSON null passes this check
                    // and the number shows as "null".
                    if ((data.opt("orderNumber"))==null){
                        orderNumberTextView.setText("订单号：");
                    }else {
                        orderNumberTextView.setText("订单号："+data.optString("orderNumber"));
                    }

                    SharedPreferences sp = getMyPreferences();
                    float lat = sp.getFloat("lat", 0);
                    float lng = sp.getFloat("lng", 0);
                    LatLng myLatLng = new LatLng(lat,lng);

                    // Stays 999 when no user location has been saved, so the screen shows
                    // "999.00KM" in that case.
                    double distance = 999;
                    if(sp.contains("lat")) {
                        LatLng carLatLng = new LatLng(data.optDouble("orderDriverLat"), data.optDouble("orderDriverLng"));
                        // DistanceUtil gives metres, so dividing by 1000 gives kilometres; for
                        // example 1234.5 m becomes 1.2345 km.
                        distance = DistanceUtil.getDistance(myLatLng, carLatLng) / 1000;
                    }
                    NumberFormat numberFormat=NumberFormat.getNumberInstance();
                    // Minimum and maximum of two fraction digits always give exactly two decimals:
                    // 1.2345 is shown as "1.23" and 3 as "3.00".
                    numberFormat.setMaximumFractionDigits(2);
                    numberFormat.setMinimumFractionDigits(2);
                    String dis = numberFormat.format(distance);

                    if (dis==null){
                        distanceTextView.setText("距离：");
                    }else {
                        distanceTextView.setText("距离："+dis+"KM");
                    }
                    if (data.isNull("orderBookAddress")){
                        orderAddressTextView.setText("预约地址：");
                    }else {
                        orderAddressTextView.setText("预约地址："+data.optString("orderBookAddress"));
                    }

                    // Each of the three time blocks is switched on only when its timestamp is
                    // present. It then gets the active background and icon and shows the
                    // millisecond time as " HH:mm" with a leading space, for example " 14:05".
                    if (!data.isNull("orderBookTime")){
                        currentOrderTimeTextView.setBackgroundResource(R.drawable.current_time_content);
                        currentTimeIcon1.setImageResource(R.drawable.current_time_icon);
                        Long longTime=data.optLong("orderBookTime");
                        Date date=new Date(longTime);
                        SimpleDateFormat sdf=new SimpleDateFormat(" HH:mm", Locale.CHINESE);
                        String nowTime = sdf.format(date);
                        currentOrderTimeTextView.setText(nowTime);
                    }
                    if(!data.isNull("orderDriverAccept")){
                        currentOrderAcceptTimeTextView.setBackgroundResource(R.drawable.current_time_content);
                        currentTimeIcon2.setImageResource(R.drawable.current_time_icon);
                        Long longTime=data.optLong("orderDriverAccept");
                        Date date=new Date(longTime);
                        SimpleDateFormat sdf=new SimpleDateFormat(" HH:mm",Locale.CHINESE);
                        String nowTime = sdf.format(date);
                        currentOrderAcceptTimeTextView.setText(nowTime);
                    }
                    if(!data.isNull("orderDriverArrived")){
                        currentArriveTextView.setBackgroundResource(R.drawable.current_time_content);
                        currentTimeIcon3.setImageResource(R.drawable.current_time_icon);
                        Long longTime=data.optLong("orderDriverArrived");
                        Date date=new Date(longTime);
                        SimpleDateFormat sdf=new SimpleDateFormat(" HH:mm",Locale.CHINESE);
                        String nowTime = sdf.format(date);
                        currentArriveTextView.setText(nowTime);
                    }

                    // Centres the map on the driver's reported position; the route drawn later by
                    // onGetDrivingRouteResult may move the view again with zoomToSpan.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(data.optDouble("orderDriverLat"),data.optDouble("orderDriverLng")));
                    mMapView.getMap().animateMapStatus(mapStatusUpdate);

                    break;
            }
            // Returning false means the message is not marked as handled.
            return false;
        }
    });
}

/*
 * Shows one driver passed as the serializable extra driver and books that driver. onCreate fills
 * the photo, name, job count, experience, distance, status and a five-star row. The book button
 * posts a signed appointDriver request with the saved phone, location and address. On code 0 the
 * handler receives the new orderId, opens CurrentOrderDetailActivity with it and finishes; any
 * other outcome toasts a message.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.Driver;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

/** 司机详情：预约该司机 */
public class TheDriverDetailActivity extends BaseActivity implements View.OnClickListener {
    private Driver driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_driver_detail);
        driver = (Driver) getIntent().getSerializableExtra("driver");
        ImageView photo = (ImageView) findViewById(R.id.driver_detail_photo);
        // The bundled photo is set first so it shows while, or instead of, the remote head image;
        // no fetch happens when driverHead is blank.
        photo.setImageResource(R.drawable.driver_photo);
        if (StringUtils.isNotBlank(driver.driverHead)) {
            new ImageFetcher(this).attachImage(photo, driver.driverHead);
        }
        ((TextView) findViewById(R.id.driver_detail_name)).setText(driver.driverName);
        ((TextView) findViewById(R.id.driver_detail_number)).setText("(" + driver.driverUserName + ")");
        ((TextView) findViewById(R.id.driver_detail_message)).setText("代驾:" + driver.driverTimes
                + "次    驾龄:" + driver.driverJialing + "    距离:" + driver.driverDistance);
        TextView state = (TextView) findViewById(R.id.driver_detail_state);
        // Status 0 means idle and gets the dri_state color; any other value is shown as busy.
        state.setTextColor(getResources().getColor(driver.driverStatus == 0 ? R.color.dri_state : R.color.eva_text));
        state.setText(driver.driverStatus == 0 ? "空闲中" : "忙碌中");
        LinearLayout stars = (LinearLayout) findViewById(R.id.driver_detail_stars);
        int star = (int) driver.driverStar;
        // The star layout must hold at least five ImageView children. A star is bright when i is
        // below the whole part, half when i equals the whole part and the fraction is at least
        // 0.5, and left unchanged otherwise. Example: 3.6 gives bright at 0 to 2, half at 3 and 4
        // untouched; a rating of 0 lights all five.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = (ImageView) stars.getChildAt(i);
            if (driver.driverStar == 0 || i < star) {
                imageView.setImageResource(R.drawable.map_info_bright_star);
            } else if (i == star && driver.driverStar - star >= 0.5) {
                imageView.setImageResource(R.drawable.map_info_ban_star);
            }
        }
        findViewById(R.id.driver_detail_book).setOnClickListener(this);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sp = getMyPreferences();
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", sp.getString("phone", "")));
        params.add(new BasicNameValuePair("driverId", String.valueOf(driver.driverId)));
        // Location and address come from preferences saved elsewhere; a missing position is sent
        // as -1.0.
        params.add(new BasicNameValuePair("latitude", String.valueOf(sp.getFloat("lat", -1))));
        params.add(new BasicNameValuePair("longitude", String.valueOf(sp.getFloat("lng", -1))));
        params.add(new BasicNameValuePair("address", sp.getString("address", "")));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // The token is computed over the seven params before it is appended.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpPost(HttpSender.getTargetV3URL("appointDriver"), params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject jo = new JSONObject(content);
                        if (jo.optInt("code") == 0) {
                            // The data object must hold orderId; optLong gives 0 if it is missing,
                            // and a missing data object throws here and goes to onException.
                            handler.obtainMessage(0, jo.optJSONObject("data").optLong("orderId")).sendToTarget();
                        } else {
                            handler.obtainMessage(1, jo.optString("message")).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onException(e);
                    }
                } else {
                    onException(null);
                }
            }

            @Override
            public void onException(Exception ex) {
                handler.obtainMessage(1, "您的网络不稳定或无法连接").sendToTarget();
            }
        });
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Intent intent = new Intent(TheDriverDetailActivity.this, CurrentOrderDetailActivity.class);
                // msg.obj is the boxed Long from optLong, unboxed so the extra is stored as a
                // primitive long under orderId.
                intent.putExtra("orderId", (long) (Long) msg.obj);
                startActivity(intent);
                // Finishing keeps the detail screen off the back stack once the order screen is
                // open.
                finish();
            } else {
                Toast.makeText(TheDriverDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });
}

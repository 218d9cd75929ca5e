/*
 * Rates the driver of the order passed as the serializable extra order. onCreate shows the driver
 * name and order number. The submit click posts a signed evaluateDriver request with the
 * whole-star rating and the trimmed text. The reply becomes a handler message: what 0 for success,
 * or what 1 carrying the text to show. The handler toasts and finishes on success, or toasts the
 * error. A non-200 reply posts nothing.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.Order;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 评价司机 */
public class EvaluationDriverActivity extends BaseActivity implements View.OnClickListener {
    private Order order;
    private RatingBar ratingBar;
    private EditText contentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_driver);
        // Precondition: callers put an Order under order, since the lines below read its fields at
        // once.
        order = (Order) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.evaluation_driver_name)).setText("司机：" + order.orderDriverName);
        ((TextView) findViewById(R.id.evaluation_order_number)).setText("订单号：" + order.orderNumber);
        ratingBar = (RatingBar) findViewById(R.id.evaluation_rating);
        contentEditText = (EditText) findViewById(R.id.evaluation_content);
        findViewById(R.id.evaluation_submit).setOnClickListener(this);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The rating is truncated to an int, so 3.5 sends 3; if the bar allows half steps, 0.5
        // becomes 0 and is refused.
        int starLevel = (int) ratingBar.getRating();
        if (starLevel == 0) {
            new AlertDialog.Builder(EvaluationDriverActivity.this)
                    .setTitle("提示").setMessage("请选择星级").setPositiveButton("确定", null).show();
            return;
        }
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", getMyPreferences().getString("phone", "")));
        params.add(new BasicNameValuePair("orderId", String.valueOf(order.orderId)));
        params.add(new BasicNameValuePair("starLevel", String.valueOf(starLevel)));
        // Empty comment text is sent as an empty string; only the star level is required.
        params.add(new BasicNameValuePair("content", StringUtils.trimToEmpty(contentEditText.getText().toString())));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // The token is computed over the params added so far, then appended last.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpPost(HttpSender.getTargetV3URL("evaluateDriver"), params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject jo = new JSONObject(content);
                        // optInt reads a missing code as 0, which is taken as success.
                        if (jo.optInt("code") == 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            // The server's message travels in msg.obj so the handler can toast it.
                            handler.obtainMessage(1, jo.optString("message")).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Read or JSON errors report the same network text as a failed request.
                        handler.obtainMessage(1, "您的网络不稳定或无法连接").sendToTarget();
                    }
                }
            }

            @Override
            public void onException(Exception ex) {
                handler.obtainMessage(1, "您的网络不稳定或无法连接").sendToTarget();
            }
        });
    }

    /**
     * Bound to the main looper at construction, so the toast and finish run on the UI thread
     * whatever thread the callback used.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(EvaluationDriverActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(EvaluationDriverActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });
}

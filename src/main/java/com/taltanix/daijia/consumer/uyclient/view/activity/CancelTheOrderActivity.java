/*
 * Lets the user pick one of three preset cancellation reasons or type their own, then posts the
 * reason with the order id from the launching intent to the customerCancel endpoint. Row clicks
 * and the text field's focus change share the content and cancleType fields. A preset row copies
 * its text into content and sets cancleType to 0, while focusing the field sets it to 1, so the
 * typed text is read only when the confirm button is pressed. A progress dialog covers the
 * request, and the HTTP callbacks route through the handler, which dismisses it and closes the
 * screen only after a successful reply.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CancelTheOrderActivity extends BaseActivity implements
        View.OnFocusChangeListener, HttpSender.HttpCallback, View.OnClickListener {
    private LinearLayout cancleLinearLayout01;
    private LinearLayout cancleLinearLayout02;
    private LinearLayout cancleLinearLayout03;
    private LinearLayout cancleLinearLayout04;
    private TextView cancleOrderText01;
    private TextView cancleOrderText02;
    private TextView cancleOrderText03;
    private EditText cancleOrderText04;
    private Button cancleButton;
    private Button cancleButton01;
    private Button cancleButton02;
    private Button cancleButton03;
    private Button cancleButton04;
    private ProgressDialog progressDialog;
    /**
     * Starts as a non-blank preset reason, so confirming without touching any row still passes the
     * blank check in cancleOrder.
     */
    private String content = "等候司机时间太久";
    /**
     * 0 means content already holds a preset reason; 1 means the reason must be read from the text
     * field at confirm time. Only onFocusChange sets it to 1.
     */
    private int cancleType = 0;

    /**
     * Built when the activity is constructed, so messages are handled on that thread's looper
     * whatever thread the HTTP callback runs on. What 0 only dismisses the progress dialog; what 1
     * also finishes the activity.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(progressDialog != null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    break;
                case 1:
                    if(progressDialog != null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    finish();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_the_order);
        AppManager.getAppManager().addActivity(this);
        cancleOrderText01 = (TextView) findViewById(R.id.cancle_order_text_01);
        cancleOrderText02 = (TextView) findViewById(R.id.cancle_order_text_02);
        cancleOrderText03 = (TextView) findViewById(R.id.cancle_order_text_03);
        cancleOrderText04 = (EditText) findViewById(R.id.cancle_order_text_04);
        cancleOrderText04.setOnFocusChangeListener(this);
        cancleButton01 = (Button) findViewById(R.id.cancle_btn_01);
        cancleButton02 = (Button) findViewById(R.id.cancle_btn_02);
        cancleButton03 = (Button) findViewById(R.id.cancle_btn_03);
        cancleButton04 = (Button) findViewById(R.id.cancle_btn_04);
        cancleButton = (Button) findViewById(R.id.sure_cancle);
        cancleButton.setOnClickListener(this);
        cancleLinearLayout01 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_01);
        cancleLinearLayout01.setOnClickListener(this);
        cancleLinearLayout02 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_02);
        cancleLinearLayout02.setOnClickListener(this);
        cancleLinearLayout03 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_03);
        cancleLinearLayout03.setOnClickListener(this);
        cancleLinearLayout04 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_04);
        cancleLinearLayout04.setOnClickListener(this);

    }

    public void backAction(View view) {
        this.finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    public void cancleOrder() {
        // Defaults to 0 when the launching intent carries no orderId extra.
        Long orederId = getIntent().getLongExtra("orderId", 0);
        if (StringUtils.isBlank(content)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请自定义输入或选择取消订单缘由")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            // Indeterminate and not cancelable, so only the handler dismisses it; every response
            // path must therefore send a message.
            progressDialog = ProgressDialog.show(this, "提示", "正在提交取消订单缘由", true, false);
            String url = HttpSender.getTargetV3URL("customerCancel");
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("orderId", String.valueOf(orederId)));
            params.add(new BasicNameValuePair("content", content));
            //公共参数
            params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
            // The token is computed over the parameters added so far, so orderId, content, appKey
            // and timestamp must all be in the list before this call, and the token itself is
            // appended after.
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            HttpSender.me().httpPost(url, params, this);
        }
    }


    @Override
    public void onResponse(HttpResponse response) {
        if (response.getStatusLine().getStatusCode() == 200) {
            try {
                // This local shadows the content field, so the chosen reason is left untouched.
                String content = IoUtils.readInputStream(response.getEntity().getContent());
                JSONObject result = new JSONObject(content);
                // Only a body whose code is 0 counts as success and closes the screen; any other
                // code shows the server's message and keeps the screen open for another try.
                if (result.optInt("code") == 0) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(this, result.optString("message"), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onException(Exception ex) {
        // Only dismisses the dialog; the user gets no message and stays on the screen.
        handler.sendEmptyMessage(0);
    }


    @Override
    public void onClick(View v) {
        // 输入取消订单缘由
        if (v == cancleLinearLayout01) {
            // resetPayBtns runs its Runnable at once when called on the UI thread, so the
            // highlight set a few lines below is not overwritten.
            resetPayBtns();
            // Clearing focus and text drops any custom reason before switching back to a preset
            // one.
            cancleOrderText04.clearFocus();
            cancleOrderText04.setText("");
            cancleType = 0;
            cancleButton01.setBackgroundResource(R.drawable.cancle_order_onclick);

            content = cancleOrderText01.getText().toString();
        } else if (v == cancleLinearLayout02) {
            resetPayBtns();
            cancleOrderText04.clearFocus();
            cancleOrderText04.setText("");
            cancleType = 0;
            cancleButton02.setBackgroundResource(R.drawable.cancle_order_onclick);

            content = cancleOrderText02.getText().toString();
        } else if (v == cancleLinearLayout03) {
            resetPayBtns();
            cancleOrderText04.clearFocus();
            cancleOrderText04.setText("");
            cancleType = 0;
            cancleButton03.setBackgroundResource(R.drawable.cancle_order_onclick);
            content = cancleOrderText03.getText().toString();
        } else if (v == cancleLinearLayout04) {
            // Sets neither content nor cancleType here; onFocusChange does that when the field
            // actually gains focus.
            cancleOrderText04.requestFocus();
        }

        if (v == cancleButton) {
            // For a custom reason the text is read now, so edits made after focusing are included;
            // an empty field leaves content blank and cancleOrder shows the prompt instead of
            // posting.
            if(cancleType == 1){
                content = cancleOrderText04.getText().toString();
            }
            cancleOrder();
        }
    }


    private void resetPayBtns() {
        // Dims all four indicator buttons before the caller highlights one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancleButton01.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancleButton02.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancleButton03.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancleButton04.setBackgroundResource(R.drawable.cancle_order_unonclick);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CancelTheOrderScreen");//统计页面
        MobclickAgent.onResume(this);          //统计时长

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CancelTheOrderScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored, so cancleType stays 1 until a preset row is clicked.
        if(v == cancleOrderText04&&hasFocus){
            resetPayBtns();
            cancleButton04.setBackgroundResource(R.drawable.cancle_order_onclick);
            cancleType = 1;
        }
    }
}

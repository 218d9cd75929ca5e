/*
 * Binds a coupon to the stored phone number. The user enters the coupon code and its key;
 * bindingCoupon checks them, posts them to the couponBind endpoint and reports the result. The
 * account is checked before the password, so only the first empty field is reported. A progress
 * dialog that the user cannot cancel covers the request and is dismissed in both the response and
 * the exception callbacks. Success closes the screen; a server error shows the server's message,
 * and any other failure shows a network message.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BindingCouponActivity extends BaseActivity implements View.OnClickListener {
    private Button bindingButton;
    private EditText bindingAccountEditText;
    private EditText bindingPasswordEditText;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_coupon);
        bindingButton = (Button) findViewById(R.id.binding_coupon_btn);
        bindingButton.setOnClickListener(this);
        bindingAccountEditText = (EditText) findViewById(R.id.binding_coupon_account);
        bindingPasswordEditText = (EditText) findViewById(R.id.binding_coupon_password);
    }
    public void backAction(View view) {
        finish();
    }

    private void bindingCoupon() {
        // This is the same "em" file that getMyPreferences returns; phone is sent as an empty
        // string when none is stored.
        SharedPreferences sp = getSharedPreferences("em", MODE_PRIVATE);
        String phoneNumber = sp.getString("phone", "");
        String couponAccount = bindingAccountEditText.getText().toString();
        couponAccount = StringUtils.trimToEmpty(couponAccount);
        String couponPassword = bindingPasswordEditText.getText().toString();
        couponPassword = StringUtils.trimToEmpty(couponPassword);
        if(StringUtils.isBlank(couponAccount)) {
            new AlertDialog.Builder(BindingCouponActivity.this)
                    .setTitle("提示").setMessage("请输入优惠券账号").setPositiveButton("确定", null).show();
        } else if (StringUtils.isBlank(couponPassword)) {
            new AlertDialog.Builder(BindingCouponActivity.this)
                    .setTitle("提示").setMessage("请输入优惠券密码").setPositiveButton("确定", null).show();
        } else {
            // The last argument, false, stops the user from cancelling, so only the callbacks
            // below dismiss this dialog.
            progressDialog = ProgressDialog.show(this,
                    "提示", "正在绑定优惠券",
                    true, false);
            String url = HttpSender.getTargetV3URL("couponBind");
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("phone", phoneNumber));
            params.add(new BasicNameValuePair("code", couponAccount));
            params.add(new BasicNameValuePair("codeKey", couponPassword));
            params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            // Every request parameter, timestamp included, is added before getToken runs, so the
            // token covers them. The token itself is appended last and is not part of its own
            // input.
            params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only HTTP 200 is parsed. The body's code field decides success, with 0
                    // meaning the coupon is bound; optInt also yields 0 when code is absent.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        try {
                            String content = IoUtils.readInputStream(response.getEntity().getContent());
                            JSONObject jo = new JSONObject(content);
                            if (jo.optInt("code") == 0) {
                                Toast.makeText(BindingCouponActivity.this, "优惠券绑定成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(BindingCouponActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A body that cannot be read or parsed as JSON is reported with the
                            // same network message as a failed request.
                            e.printStackTrace();
                            Toast.makeText(BindingCouponActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BindingCouponActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onException(Exception ex) {
                    Toast.makeText(BindingCouponActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        // Only the bind button is registered with this listener.
        if (v == bindingButton) {
            bindingCoupon();
        }
    }
}

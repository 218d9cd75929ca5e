/*
 * Collects a contact name and a company, checks them, and posts them together with the saved phone
 * to the v3 "vipApply" endpoint through HttpSender. The request carries a timestamp and a token
 * computed over the parameters added before it. The callback turns the HTTP status and the JSON
 * "code" into toasts. The screen finishes only on success.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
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

/** VIP申请 */
public class VipApplicationActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEditText;
    private EditText companyEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_application);
        nameEditText = (EditText) findViewById(R.id.vip_name);
        companyEditText = (EditText) findViewById(R.id.vip_company);
        findViewById(R.id.vip_submit).setOnClickListener(this);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Trimming first means input made only of whitespace counts as blank below.
        String name = StringUtils.trimToEmpty(nameEditText.getText().toString());
        String company = StringUtils.trimToEmpty(companyEditText.getText().toString());
        // Name is checked before company, so when both are empty only the name prompt appears.
        // Each check returns before any request is built.
        if (StringUtils.isBlank(name)) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入联系人姓名").setPositiveButton("确定", null).show();
            return;
        }
        if (StringUtils.isBlank(company)) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入公司名称").setPositiveButton("确定", null).show();
            return;
        }
        // getToken receives the list as it stands at that call. Every field the token should cover
        // must therefore be added before the token line.
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", getMyPreferences().getString("phone", "")));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("company", company));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        // The millisecond timestamp differs on each submit, so two identical forms still yield
        // different tokens.
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        params.add(new BasicNameValuePair("token", SecurityUtils.getToken(params)));
        HttpSender.me().httpPost(HttpSender.getTargetV3URL("vipApply"), params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Any status other than 200 goes straight to the connection-failure toast without
                // reading the body.
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
                        // optInt gives 0 when "code" is absent, so a JSON body without it is
                        // handled like code 0.
                        if (jo.optInt("code") == 0) {
                            Toast.makeText(VipApplicationActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(VipApplicationActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(VipApplicationActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VipApplicationActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Exception ex) {
                Toast.makeText(VipApplicationActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Logs in by phone number. The click posts a signed login request. On code 0, saveMember replaces
 * the stored member with the one in data and writes phone, login, memberID and companyID to
 * preferences. Results go to a handler: what 0 closes the screen and what 1 toasts the text in
 * msg.obj. A non-200 status, read or parse errors and request failures all go through onException
 * to the same network message.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.Member;
import com.taltanix.daijia.consumer.uyclient.db.MemberEntityManager;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 登录：按手机号登录并保存会员信息 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEditText = (EditText) findViewById(R.id.login_phone);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Final so the callback saves the same trimmed number that was sent.
        final String phone = StringUtils.trimToEmpty(phoneEditText.getText().toString());
        if (StringUtils.isBlank(phone)) {
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("提示").setMessage("请输入手机号").setPositiveButton("确定", null).show();
            return;
        }
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // The token is taken over phone, appKey and timestamp before it is appended.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpPost(HttpSender.getTargetV3URL("login"), params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject jo = new JSONObject(content);
                        if (jo.optInt("code") == 0) {
                            // saveMember runs in the callback before the handler is told, so the
                            // member and preferences are written before the screen closes.
                            saveMember(phone, jo.optJSONObject("data"));
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.obtainMessage(1, jo.optString("message")).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Calling the callback's own onException gives parse errors and a bad
                        // status one shared failure path.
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

    /**
     * Old rows are deleted first and the new member is created after, so within this call the
     * table ends with only this login's member. The preference values come from that same Member.
     */
    private void saveMember(String phone, JSONObject data) {
        MemberEntityManager memberEntityManager = new MemberEntityManager(this);
        memberEntityManager.delete().execute();
        Member member = Member.fromJson(data, getApplicationContext());
        memberEntityManager.create(member);
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString("phone", phone);
        editor.putBoolean("login", true);
        editor.putLong("memberID", member.memberID);
        // A null company id is stored as 0, so a member without a company gets companyID 0.
        editor.putLong("companyID", member.memberCompanyId == null ? 0 : member.memberCompanyId);
        // commit writes synchronously, so the values are saved before the handler finishes the
        // screen.
        editor.commit();
    }

    /**
     * Created with the activity on the main looper; a successful login just finishes, returning to
     * the caller.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                finish();
            } else {
                Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });
}

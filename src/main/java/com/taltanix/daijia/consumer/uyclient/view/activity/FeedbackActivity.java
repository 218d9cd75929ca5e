/*
 * Sends trimmed feedback text in a signed request to the feedback address. An empty entry is
 * refused with a dialog. The reply is handled in the callback itself. It toasts thanks and
 * finishes on code 0, and toasts the server message otherwise. A non-200 status, an unreadable
 * reply or a request failure shows a network error toast.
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

/** 意见反馈 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEditText = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Trimming first means text made only of spaces counts as blank.
        String content = StringUtils.trimToEmpty(contentEditText.getText().toString());
        if (StringUtils.isBlank(content)) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入反馈内容").setPositiveButton("确定", null).show();
            return;
        }
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", getMyPreferences().getString("phone", "")));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // getToken is called while the list holds phone, content, appKey and timestamp, before the
        // token entry itself is added.
        params.add(new BasicNameValuePair("token", SecurityUtils.getToken(params)));
        HttpSender.me().httpPost(HttpSender.getTargetV3URL("feedback"), params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
                        // optInt yields 0 when code is absent, so such a reply counts as success.
                        if (jo.optInt("code") == 0) {
                            Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                            // The screen closes only after the server accepted the feedback; on
                            // errors the text stays in place for another try.
                            finish();
                        } else {
                            // Shows whatever message the server sent, empty if none.
                            Toast.makeText(FeedbackActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FeedbackActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any non-200 status is reported with the same network text as a failed
                    // request.
                    Toast.makeText(FeedbackActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Exception ex) {
                Toast.makeText(FeedbackActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

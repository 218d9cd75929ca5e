/*
 * Lists either notices or activities, chosen by the boolean extra message. onCreate sets the title
 * and calls load, which posts a signed request to queryNotices or queryActivities. The reply is
 * parsed into ApiResult, and its data is mapped to an array of ActiveNoticeInfo or
 * ActiveFavourableInfo. Each item becomes a title/content/time row, and the handler binds the rows
 * to the list with a SimpleAdapter. A non-200 reply or a non-zero code leaves the list empty;
 * parse failures and request errors show a toast.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.ActiveFavourableInfo;
import com.taltanix.daijia.consumer.uyclient.data.ActiveNoticeInfo;
import com.taltanix.daijia.consumer.uyclient.params.ApiResult;
import com.taltanix.daijia.consumer.uyclient.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.litesuits.http.data.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 公告（extra message 为 true）或活动列表 */
public class ActiveMessageActivity extends BaseActivity {
    /**
     * Pattern shared by every timestamp shown, at minute precision.
     */
    private static final String PATTERN = "yyyy-MM-dd HH:mm";
    private ListView listView;
    private boolean notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_message);
        // Defaults to false, so an intent without the extra shows activities.
        notice = getIntent().getBooleanExtra("message", false);
        ((TextView) findViewById(R.id.active_message_title)).setText(notice ? "公告" : "活动");
        listView = (ListView) findViewById(R.id.active_message_list);
        load();
    }

    public void backAction(View view) {
        finish();
    }

    private void load() {
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", getMyPreferences().getString("phone", "")));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // getToken receives the list holding phone, appKey and timestamp before the token entry is
        // appended, so the token is not part of its own input.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        String url = HttpSender.getTargetV3URL(notice ? "queryNotices" : "queryActivities");
        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        ApiResult result = Json.get().toObject(content, ApiResult.class);
                        // Code 0 is success; any other code is dropped without a message.
                        if (result.code == 0) {
                            List<Map<String, String>> rows = new ArrayList<>();
                            if (notice) {
                                for (ActiveNoticeInfo info : result.getData(ActiveNoticeInfo[].class)) {
                                    // Notices use the publisher as title and show their creation
                                    // time.
                                    rows.add(row(info.publisher, info.content, DateFormatUtils.format(info.created, PATTERN)));
                                }
                            } else {
                                for (ActiveFavourableInfo info : result.getData(ActiveFavourableInfo[].class)) {
                                    // Activities show start and end, each formatted as yyyy-MM-dd
                                    // HH:mm, joined by 至 after the 活动时间： label in the third
                                    // column.
                                    rows.add(row(info.activityTitle, info.activityContent, "活动时间："
                                            + DateFormatUtils.format(info.startTime, PATTERN) + " 至 "
                                            + DateFormatUtils.format(info.endTime, PATTERN)));
                                }
                            }
                            // The rows are handed to the handler instead of being set on the list
                            // here, so the adapter is attached on the handler's thread.
                            handler.obtainMessage(0, rows).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ActiveMessageActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onException(Exception ex) {
                Toast.makeText(ActiveMessageActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The keys title, content and time must match the from-array of the SimpleAdapter in the
     * handler.
     */
    private static Map<String, String> row(String title, String content, String time) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("content", content);
        row.put("time", time);
        return row;
    }

    /**
     * Built with the activity, so it is bound to the main looper; msg.obj is the row list from
     * load.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            listView.setAdapter(new SimpleAdapter(ActiveMessageActivity.this, (List<Map<String, String>>) msg.obj,
                    R.layout.item_active_message, new String[]{"title", "content", "time"},
                    new int[]{R.id.item_active_title, R.id.item_active_content, R.id.item_active_time}));
            return true;
        }
    });
}

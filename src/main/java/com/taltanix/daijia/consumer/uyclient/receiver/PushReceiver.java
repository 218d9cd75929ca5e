/*
 * Handles broadcasts from a push service: a byte payload is parsed as JSON into a PushMessage and
 * routed by its type, while a client id starts a one-time device registration with the server. For
 * each message type, handlePushMessage either posts a system notification when the app is in the
 * background or re-broadcasts the title and description to in-app receivers guarded by
 * BaseActivity.MESSAGE_PERMISSION. The notification helpers and bindDevice share state through the
 * private "em" preferences file, reading the login, isAgreed, phone and bindDevice keys.
 * bindDevice sets its bindDevice key to true once the server accepts the registration.
 */
package com.taltanix.daijia.consumer.uyclient.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.params.PushMessage;
import com.taltanix.daijia.consumer.uyclient.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;
import com.taltanix.daijia.consumer.uyclient.view.activity.ActiveMessageActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.BaseActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.CurrentOrderDetailActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.LoginActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.ServiceAgreementActivity;
import com.litesuits.http.data.Json;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for edit() without commit(): the editor in bindDevice is committed
 * through the adapter from ApiAdapterFactory instead.
 */
@SuppressLint("CommitPrefEdits")
public class PushReceiver extends BroadcastReceiver {

    public static final String ACTIVCE_MESSAGE = "com.taltanix.daijia.consumer.uyclient.view.activity.ACTIVCE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        //接收的payload 处理
        Bundle bundle = intent.getExtras();
        // A missing action key reads as 0, which matches no case, so the broadcast is ignored;
        // only 10001 (byte payload) and 10002 (client id) are handled.
        switch (bundle.getInt("action")) {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decodes the bytes with the platform default charset before they are parsed
                    // into a PushMessage.
                    String data = new String(payload);
                    PushMessage message = Json.get().toObject(data, PushMessage.class);
                    handlePushMessage(context, message);
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String clientid = bundle.getString("clientid");
                if (clientid != null) {
                    // Runs on every client-id broadcast; bindDevice itself does nothing when the
                    // bindDevice preference is already true.
                    bindDevice(context, clientid);
                }
                break;
        }
    }

    /**
     * Dispatches on pushMessage.type across four types: NEW_NOTICE, ORDER_ACCEPT, ARRIVE_PLACE and
     * NEW_ACTIVITY. Any other type, including null, matches no branch and is dropped. The constant
     * string is the receiver of equals, so a null type does not throw here.
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        if ("NEW_NOTICE".equals(pushMessage.type)) {
            // In the background a tappable notification is shown; otherwise the broadcast lets an
            // open screen react instead.
            if (Utils.isRunningInBackground(context)) {
                showNewMessageNotify(context, "新通知！", "温馨提示", "您有新的消息了！",
                        R.drawable.lg_launcher);
            } else {
                Intent intent = new Intent("com.taltanix.daijia.consumer.uyclient.view.activity.NEW_NOTICE_ARRIVED");
                intent.putExtra("title", pushMessage.title);
                intent.putExtra("message", pushMessage.description);
                // 发送广播
                context.sendBroadcast(intent, BaseActivity.MESSAGE_PERMISSION);
            }
        } else if ("ORDER_ACCEPT".equals(pushMessage.type)) {
            // The order id from the message's data field travels both in the notification's intent
            // and in the foreground broadcast, as orderId.
            Long orderID = pushMessage.data.getAsLong();
            boolean isLogin = context.getSharedPreferences("em", Context.MODE_PRIVATE)
                    .getBoolean("login", false);
            // While the login flag in em is false, order events are dropped entirely, with neither
            // a notification nor a broadcast.
            if (isLogin) {
                if (Utils.isRunningInBackground(context)) {
                    showOrderNotify(context, "新通知！", "温馨提示",
                            "司机已经接受了您的订单", R.drawable.lg_launcher, orderID);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.uyclient.view.activity.ORDER_ACCEPT");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderID);
                    // 发送广播
                    context.sendBroadcast(intent, BaseActivity.MESSAGE_PERMISSION);
                }

            }
        } else if ("ARRIVE_PLACE".equals(pushMessage.type)) {
            // Same flow as ORDER_ACCEPT, but with the ORDER_ARRIVE action and the arrival text.
            Long orderID = pushMessage.data.getAsLong();
            boolean isLogin = context.getSharedPreferences("em", Context.MODE_PRIVATE)
                    .getBoolean("login", false);
            if (isLogin) {
                if (Utils.isRunningInBackground(context)) {
                    showOrderNotify(context, "新通知！", "温馨提示", "司机已到达预约地",
                            R.drawable.lg_launcher, orderID);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.uyclient.view.activity.ORDER_ARRIVE");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderID);
                    // 发送广播
                    context.sendBroadcast(intent, BaseActivity.MESSAGE_PERMISSION);
                }

            }
        } else if ("NEW_ACTIVITY".equals(pushMessage.type)) {
            if (Utils.isRunningInBackground(context)) {
                showActiveNotify(context, "新通知！", "温馨提示", "您有新的活动消息了！",
                        R.drawable.lg_launcher);
            } else {
                Intent intent = new Intent("com.taltanix.daijia.consumer.uyclient.view.activity.NEW_ACTIVITY_ARRIVED");
                intent.putExtra("title", pushMessage.title);
                intent.putExtra("message", pushMessage.description);
                // 发送广播
                context.sendBroadcast(intent, BaseActivity.MESSAGE_PERMISSION);
            }
        }
    }

    /**
     * Shows a notification whose tap opens CurrentOrderDetailActivity for the given order. Request
     * code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity, so a newer order
     * notification overwrites the orderId extra of an older one.
     */
    private void showOrderNotify(Context context, String tips, String title,
                                 String content, int icon, long orderID) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent = new Intent(context,
                CurrentOrderDetailActivity.class)
                .putExtra("orderId", orderID);
        // CLEAR_TOP brings an existing instance of the target activity forward and removes the
        // activities stacked above it, instead of starting a second copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(icon);
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        // AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // All three notify helpers use id 0x1, so each new notification replaces whichever one is
        // already showing.
        mNotificationManager.notify(0x1, notification);
    }

    /**
     * Picks the tap target from the em preferences, checking agreement first. A user who has not
     * agreed goes to ServiceAgreementActivity even when logged in. An agreed but logged-out user
     * goes to LoginActivity. Only users who have agreed and are logged in reach
     * ActiveMessageActivity.
     */
    private void showNewMessageNotify(Context context, String tips,
                                      String title, String content, int icon) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("login", false);
        boolean isAgreed = sp.getBoolean("isAgreed", false);
        if (isAgreed) {
            if (isLogin) {
                notificationIntent = new Intent(context,
                        ActiveMessageActivity.class);
                // The message extra is true here and false in showActiveNotify; that is the only
                // difference between the two helpers' intents.
                notificationIntent.putExtra("message", true);
            } else {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            notificationIntent = new Intent(context,
                    ServiceAgreementActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0x1, notification);
    }

    /**
     * Uses the same routing as showNewMessageNotify, for activity announcements.
     */
    private void showActiveNotify(Context context, String tips, String title,
                                  String content, int icon) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("login", false);
        boolean isAgreed = sp.getBoolean("isAgreed", false);
        if (isAgreed) {
            if (isLogin) {
                notificationIntent = new Intent(context,
                        ActiveMessageActivity.class);
                notificationIntent.putExtra("message", false);
            } else {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            notificationIntent = new Intent(context,
                    ServiceAgreementActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0x1, notification);
    }

    /**
     * Registers the push client id with the server until one success is recorded. The phone value
     * defaults to an empty string when none is stored, and the request is still sent.
     */
    private void bindDevice(final Context context, final String clientId) {
        final SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        String phone = sp.getString("phone", "");
        boolean bindDevice = sp.getBoolean("bindDevice", false);
        if (!bindDevice) {
            String url = HttpSender.getTargetV3URL("bindDevice");
            List<NameValuePair> nvps = new LinkedList<NameValuePair>();
            nvps.add(new BasicNameValuePair("phone", phone));
            nvps.add(new BasicNameValuePair("deviceType", "3"));
            nvps.add(new BasicNameValuePair("cid", clientId));
            nvps.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            nvps.add(new BasicNameValuePair("timestamp", String
                    .valueOf(System.currentTimeMillis())));
            // The token is computed over the five pairs above and appended afterwards, so it does
            // not cover itself. Any parameter added after this line falls outside the token.
            String token = SecurityUtils.getToken(nvps);
            nvps.add(new BasicNameValuePair("token", token));
            HttpSender.me().httpPost(url, nvps, new HttpSender.HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    // Only a 200 response is parsed; any other status goes to the retry branch
                    // below.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        try {
                            String result = IoUtils.readInputStream(response
                                    .getEntity().getContent());
                            JSONObject jo = new JSONObject(result);
                            // optInt returns 0 when code is absent or not numeric, so a body of {}
                            // also counts as success and sets the flag.
                            if (jo.optInt("code") == 0) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("bindDevice", true);
                                // Persists the flag through the version adapter; Api7Adapter does
                                // this with commit().
                                ApiAdapterFactory.getApiAdapter()
                                        .applyPreferenceChanges(editor);
                            }
                        } catch (Exception e) {
                            // A read or JSON failure is only logged. The flag stays false and no
                            // retry is made, so registration is tried again on the next client-id
                            // broadcast.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Waits one second on the callback's thread, then calls bindDevice
                            // again with the same id; this repeats for as long as non-200 statuses
                            // keep arriving.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bindDevice(context, clientId);
                    }
                }

                // Network failures are ignored: there is no retry, and the flag stays false until
                // the next client-id broadcast.
                @Override
                public void onException(Exception exception) {
                }
            });
        }
    }
}

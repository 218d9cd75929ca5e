/*
 * Base class for the app's screens. It registers each activity with AppManager, gives subclasses
 * the shared "em" preferences, and shows pushed in-app messages as dialogs. onStart creates and
 * registers four receivers, one per broadcast action, each limited by MESSAGE_PERMISSION, and
 * onStop unregisters the same four. Dialogs therefore only appear while the screen is started, and
 * every onStart must be paired with an onStop. Notice and activity broadcasts lead, after OK, to
 * the message screen, the login screen or the service agreement, depending on stored flags; accept
 * and arrive broadcasts open the current order's detail screen by orderId.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taltanix.daijia.consumer.uyclient.Application;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.utils.CrashHandler;

public class BaseActivity extends FragmentActivity {
    /**
     * These are the action strings the receivers filter on; senders must use these exact values
     * and also hold MESSAGE_PERMISSION.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.uyclient.view.activity.NEW_NOTICE_ARRIVED";
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.uyclient.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.uyclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.uyclient.view.activity.ORDER_ARRIVE";
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    /** 应用内广播的权限（签名级，见AndroidManifest.xml），其他应用不能发出或接收这些广播 */
    public static final String MESSAGE_PERMISSION = "com.taltanix.daijia.consumer.uyclient.permission.MESSAGE";

    /**
     * Set in onCreate from Application.getContext(), so subclasses can use it after calling
     * super.onCreate.
     */
    protected Application mApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mApp = (Application) Application.getContext();
        new CrashHandler(mApp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //new notice
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        // A null scheduler makes onReceive run on the main thread, where the dialog in each
        // receiver is built and shown.
        registerReceiver(newNoticeReceiver, newNoticeFilter, MESSAGE_PERMISSION, null);

        //new activity
        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityFilter, MESSAGE_PERMISSION, null);

        //order accept
        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderAcceptFilter, MESSAGE_PERMISSION, null);

        //order arrive
        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter, MESSAGE_PERMISSION, null);
    }
    /**
     * All screens share this private "em" file. The login and isAgreed flags are read here, and
     * subclasses keep lat, lng, address and city in it and read phone from it.
     */
    public SharedPreferences getMyPreferences() {

        return getSharedPreferences("em", Context.MODE_PRIVATE);

    }

    /**
     * Returns an editor that is not yet committed; the caller must commit or apply it, or the
     * changes are dropped.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {

        SharedPreferences.Editor editor = getMyPreferences().edit();

        return editor;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must match the registrations in onStart, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * Shows the pushed title and message. On OK it routes by stored flags: without agreement it
     * opens ServiceAgreementActivity; if agreed but not logged in, LoginActivity; otherwise
     * ActiveMessageActivity with message set to true.
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, ActiveMessageActivity.class);
                            intent.putExtra("message", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, ServiceAgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * Same dialog and routing as the notice receiver, except that ActiveMessageActivity gets
     * message set to false.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, ActiveMessageActivity.class);
                            intent.putExtra("message", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, ServiceAgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * orderId defaults to 0 when the broadcast lacks it. It is kept in a final local for the
     * button handler and passed unchanged to CurrentOrderDetailActivity.
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Long orderID = intent.getLongExtra("orderId", 0l);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, CurrentOrderDetailActivity.class);
                    intent.putExtra("orderId", orderID);
                    startActivity(intent);
                }
            }).show();
        }
    }

    /**
     * Handles the arrive action with the same dialog and order-detail navigation as the accept
     * receiver.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Long orderID = intent.getLongExtra("orderId", 0l);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, CurrentOrderDetailActivity.class);
                    intent.putExtra("orderId", orderID);
                    startActivity(intent);
                }
            }).show();
        }
    }
}

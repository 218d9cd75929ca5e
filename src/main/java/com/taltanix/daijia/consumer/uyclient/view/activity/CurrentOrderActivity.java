/*
 * Shows today's orders for the phone number stored in the "em" preferences, in a pull-to-refresh
 * list. onStart and pull-to-refresh call onLoad, which posts a signed request; onResponse replaces
 * every stored order with the parsed data and then messages the handler. The handler reloads all
 * stored orders into the adapter and stops the refresh indicator. Failures show a toast and still
 * message the handler, so the list falls back to whatever the local store already holds.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.CurrentOrder;
import com.taltanix.daijia.consumer.uyclient.db.CurrentOrderEntityManager;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentOrderActivity extends BaseActivity implements HttpSender.HttpCallback, XListView.IXListViewListener {

    private XListView currentOrderList;
    private Handler mHandler;
    /**
     * After the first handler message this is the same list object the adapter shows, because
     * setList stores the reference without copying it.
     */
    private List<CurrentOrder> orders = new ArrayList<>();
    private OrderAdapter adapter;
    /**
     * Local store of current orders; it is the only source the list is filled from.
     */
    private CurrentOrderEntityManager orderEntityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_order);

        /**加入Activity管理工具类*/
        AppManager.getAppManager().addActivity(this);

        // Must be created before onStart runs onLoad, because onResponse and the handler both use
        // it.
        orderEntityManager = new CurrentOrderEntityManager(CurrentOrderActivity.this);
        currentOrderList = (XListView) findViewById(R.id.current_order_list);
        currentOrderList.setPullLoadEnable(false);

        adapter = new OrderAdapter(this);
        currentOrderList.setAdapter(adapter);
        currentOrderList.setPullLoadEnable(false);
        currentOrderList.setXListViewListener(this);
        mHandler = new Handler();
    }

    /**
     * 返回
     *
     * @param view
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen always fetches the orders again.
        onLoad();
    }

    /**
     * Caches a row's text views in the row's tag so recycled rows skip findViewById.
     */
    final class ViewHolder {
        public TextView driver_nameTextView;
        public TextView order_timeTextView;
        public TextView order_numberTextView;
        public TextView order_destinationTextView;
    }

    class OrderAdapter extends BaseAdapter {

        private List<CurrentOrder> orders = new ArrayList<>();

        private LayoutInflater inflater;

        OrderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private void setList(List<CurrentOrder> orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling items turns off the list's own click handling, so getView sets a click
            // listener on each row instead.
            return false;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return orders.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the order ids.
            return orders.get(i).orderID;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_current_order, null);

                holder = new ViewHolder();
                holder.driver_nameTextView = (TextView) view.findViewById(R.id.item_order_driver);
                holder.order_timeTextView = (TextView) view.findViewById(R.id.item_order_time);
                holder.order_numberTextView = (TextView) view.findViewById(R.id.item_order_number);
                holder.order_destinationTextView = (TextView) view.findViewById(R.id.item_order_destination);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final CurrentOrder order = orders.get(i);
            if (!TextUtils.isEmpty(order.orderDriverName)) {
                holder.driver_nameTextView.setText("司机：" + order.orderDriverName);
                // Rows are recycled, so a row that last showed the waiting text in the uneva
                // colour gets the normal colour back by copying the time view's colours.
                holder.driver_nameTextView.setTextColor(holder.order_timeTextView.getTextColors());
            } else {
                holder.driver_nameTextView.setText("司机：请等待司机接单");
                holder.driver_nameTextView.setTextColor(getResources().getColor(R.color.uneva));
            }
            holder.order_destinationTextView.setText("预约地址：" + order.orderBookAddress);
            holder.order_numberTextView.setText("订单号：" + order.orderNumber);
            Date time = order.orderBookTime;
            DateFormat dateFormat;
            // Only hour and minute are shown, after a leading space, so a 14:30 booking reads
            // "预约时间： 14:30".
            dateFormat = new SimpleDateFormat(" HH:mm", Locale.CHINESE);//设置日期格式
            String date = dateFormat.format(time);
            if (!TextUtils.isEmpty(date)) {
                holder.order_timeTextView.setText("预约时间：" + date);
            } else {
                holder.order_timeTextView.setText("预约时间：");
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen opens only for orders with a driver id; tapping an order
                    // still waiting for a driver does nothing.
                    if (order.orderDriverId != null) {
                        Intent currentOrderIntent = new Intent();
                        currentOrderIntent.putExtra("orderId", order.orderID);
                        currentOrderIntent.setClass(CurrentOrderActivity.this, CurrentOrderDetailActivity.class);
                        startActivity(currentOrderIntent);
                    }
                }
            });

            return view;
        }
    }

    // handler update ui
    Handler handler = new Handler(new Handler.Callback() {
        // Created while the activity is constructed on the main thread, so this callback runs
        // there even when a message is sent from the network callback.
        @Override
        public boolean handleMessage(Message message) {
            // Reads from the local store rather than the response, so a failed request redisplays
            // the previously stored orders.
            orders = orderEntityManager.findAll();
            adapter.setList(orders);

            DateFormat dateFormat;
            // Formats the current time to the minute as the list's last-refresh label.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);//设置日期格式
            String date = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
            currentOrderList.stopRefresh();
            currentOrderList.stopLoadMore();
            currentOrderList.setRefreshTime(date);

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void onLoad() {
        // 1.获取手机号
        SharedPreferences sp = getSharedPreferences("em", Context.MODE_PRIVATE);
        // An empty phone is sent if none was saved.
        String phoneNumber = sp.getString("phone", "");
        //2.调用访问网络方法
        String url = HttpSender.getTargetV3URL("todayOrder");
        List<NameValuePair> params = new LinkedList<>();
        // 3.1 phone
        params.add(new BasicNameValuePair("phone", phoneNumber));
        // 3.2 appKey
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        // 3.3 timestamp
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        //3.4 token
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        // 3.5 acKey
        String acKey = "";
        params.add(new BasicNameValuePair("acKey", acKey));
        //4.调用网络方法
        HttpSender.me().httpPost(url, params, this);
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Other status codes are ignored, so neither the store nor the list changes.
        if (response.getStatusLine().getStatusCode() == 200) {
            try {
                String content = IoUtils.readInputStream(response.getEntity().getContent());
                JSONObject jo = new JSONObject(content);
                if (jo.optInt("code") == 0) {
                    // Stored orders are deleted only after the server reports code 0, so error
                    // replies keep the old cache; the rows are then rebuilt from data.
                    orderEntityManager.delete().execute();
                    JSONArray ja = jo.optJSONArray("data");
                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.optJSONObject(i);
                            CurrentOrder order = CurrentOrder.fromJson(jsonObject, this.getApplicationContext());
                            // Entries that fromJson cannot turn into an order are skipped instead
                            // of stopping the loop.
                            if (order != null) {
                                orderEntityManager.create(order);
                            }
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.sendToTarget();
                }
            } catch (Exception e) {
                // A read or parse failure after the delete leaves the store holding only the
                // orders inserted so far, and the handler shows exactly those.
                Toast.makeText(this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onException(Exception ex) {
        Toast.makeText(this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
        // Sending the message here also stops the refresh indicator, which would otherwise keep
        // spinning after a failed request.
        handler.sendEmptyMessage(0);
    }


    @Override
    public void onRefresh() {
        // The reload starts 2000 ms after the pull.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Empties the displayed list before fetching, because after a load it is the
                // adapter's own list.
                orders.clear();
                adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Runs nothing after its 2000 ms delay; pull-to-load is switched off in onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses the same "CurrentOrderScreen" name as onPause, so each start is
        // paired with an end.
        MobclickAgent.onPageStart("CurrentOrderScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CurrentOrderScreen");
        MobclickAgent.onPause(this);
    }

}

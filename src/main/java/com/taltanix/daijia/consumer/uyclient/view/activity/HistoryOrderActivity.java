/*
 * Shows the signed-in user's past orders in a pull-to-refresh list, and opens a detail screen when
 * a row is tapped. onStart, onRefresh and onLoadMore set the page index `start` and then call
 * onLoad, which posts a signed request with this activity as its callback. onResponse or
 * onException then posts codes to `handler`, which stops the list's spinners, switches load-more
 * on or off and hands `orders` to the adapter. After the first bind the activity and the adapter
 * share one list object, so appended pages appear on the next notify.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.Order;
import com.taltanix.daijia.consumer.uyclient.data.Page;
import com.taltanix.daijia.consumer.uyclient.params.ApiResult;
import com.taltanix.daijia.consumer.uyclient.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.litesuits.android.log.Log;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryOrderActivity extends BaseActivity implements
        HttpSender.HttpCallback,XListView.IXListViewListener {
    private  XListView historyOrderList;
    private OrderAdapter adapter;
    private Handler mHandler;
    /**
     * Replaced by the first page of each load and appended to by later pages; the adapter holds
     * this same list object once setList has run.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Sent as the page parameter, with the limit fixed at 10; it is set to 0 for a fresh load and
     * raised by one for each load-more.
     */
    private int start = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        AppManager.getAppManager().addActivity(this);
        historyOrderList = (XListView) findViewById(R.id.history_order_list);
        historyOrderList.setXListViewListener(this);
        // Load-more stays off until a response reports a page that is not the last one (message
        // 2).
        historyOrderList.setPullLoadEnable(false);
       adapter = new OrderAdapter(this);
        historyOrderList.setAdapter(adapter);
        // Used only to delay the refresh and load-more requests by two seconds.
        mHandler = new Handler();

    }

    @Override
    protected void onStart() {
        super.onStart();
        start = 0; // reloaded on each return: from the first page, else the page last loaded is appended again
        onLoad();

    }
    public void backAction(View v){
        finish();
    }

    @Override
    public void onResponse(HttpResponse response) {
        int status = response.getStatusLine().getStatusCode();
        try {
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                // The body is read as text, logged and then parsed into ApiResult; a read or parse
                // failure lands in the catch below.
                String content = IoUtils.readInputStream(entity.getContent());
                Log.d("message", content);
                ApiResult result = Json.get().toObject(content, ApiResult.class);
                if (result.code == 0) {//success
                    Page page = result.getData(Page.class);
                    // A first page replaces the list, so a refresh or an onStart reload drops the
                    // old rows instead of duplicating them; later pages are appended.
                    if (page.first) {
                        orders = page.getContent(Order.class);
                    } else {
                        orders.addAll(page.getContent(Order.class));
                    }
                    // These messages are queued ahead of message 0 below, so load-more is switched
                    // before the spinners stop and the list is rebound.
                    if (page.last) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
            // Sent on every path that does not throw, including a non-200 status or a non-zero
            // code, so the refresh and load-more indicators are stopped.
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            if (start > 0) start--; // the page was not shown: the next load more asks for it again
            handler.sendEmptyMessage(0);
        }

    }
    // 0: loading finished, 1: last page reached, 2: more pages available
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is bound to the looper of the thread that built the activity, so the
            // list and the adapter are touched there whatever thread delivered the HTTP callback.
            switch (msg.what) {


                case 0:
                    String time = DateFormatUtils.format(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm");
                    historyOrderList.stopRefresh();
                    historyOrderList.stopLoadMore();
                    historyOrderList.setRefreshTime(time);
                    // Passes the current `orders` reference, which after an append is the same
                    // list the adapter already holds; setList also triggers notifyDataSetChanged.
                    adapter.setList(orders);
                    break;
                case 1:
                    historyOrderList.setPullLoadEnable(false);
                    break;
                case 2:

                    historyOrderList.setPullLoadEnable(true);
                    break;
            }


            return true;
        }
    });


    /**
     * Network failure path: it mirrors the catch in onResponse so the list stops waiting.
     */
    @Override
    public void onException(Exception e) {
        if (start > 0) start--; // the page was not shown: the next load more asks for it again
        handler.sendEmptyMessage(0);
    }
    private void onLoad(){
        // The parameters are built fresh for each call because the timestamp and the token change
        // with every request.
        String url = HttpSender.getTargetV3URL("historyOrder");
        // Falls back to an empty phone when none is saved.
        String phone = getMyPreferences().getString("phone", "");
        List<NameValuePair> param = new LinkedList<>();
        param.add(new BasicNameValuePair("phone", phone));
        param.add(new BasicNameValuePair("page", String.valueOf(start)));
        param.add(new BasicNameValuePair("limit", "10"));
        param.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        param.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
        // The token is computed from the five parameters added so far; token and acKey are
        // appended only after this call, so they are not part of its input.
        String token = SecurityUtils.getToken(param);
        param.add(new BasicNameValuePair("token", token));
        param.add(new BasicNameValuePair("acKey", ""));
        // The reply comes back through onResponse or onException of this activity.
        HttpSender.me().httpPost(url, param, HistoryOrderActivity.this);

    }
    /**
     * Binds orders to rows; each row takes taps through its own click listener rather than through
     * the list's item clicks.
     */
    class OrderAdapter extends BaseAdapter {
        private List<Order> orders=new ArrayList<>();
        private LayoutInflater inflater;

        /**
         * Returning false for every position turns off the list's own item selection; taps are
         * handled by the listener set in getView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Stores the list by reference, so later changes to the activity's list show up on the
         * next notify.
         */
        private void setList(List<Order> list) {
            orders = list;
            notifyDataSetChanged();
        }



        OrderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated and its TextViews are cached in a ViewHolder
            // only when none is given, and later binds reuse the holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_history_order, null);
                holder = new ViewHolder();
                holder.order_numberTextView = (TextView) convertView
                        .findViewById(R.id.item_history_order_number);
                holder.consumption_amountTextView = (TextView) convertView
                        .findViewById(R.id.item_consumption_detail);
                holder.order_destinationTextView = (TextView) convertView
                        .findViewById(R.id.item_des_detail);
                holder.evaluationTextView = (TextView) convertView
                        .findViewById(R.id.item_eva_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
         final Order order=orders.get(position);
            // Both branches set text so that a recycled row never keeps the previous order's
            // number; the address below follows the same rule.
            if (!TextUtils.isEmpty(order.orderNumber)) {
                holder.order_numberTextView.setText("订单号： " + order.orderNumber);
            }else {
                holder.order_numberTextView.setText("订单号： ");
            }

            // Concatenation turns the cost into text before it is displayed.
            holder.consumption_amountTextView.setText(order.orderTotalCost + "");

            if (!TextUtils.isEmpty(order.orderTargetAddress)) {
                holder.order_destinationTextView.setText("目的地：" + order.orderTargetAddress);
            }else{
                holder.order_destinationTextView.setText("目的地：");
            }

            if (order.orderIsRate) {
                holder.evaluationTextView.setText("已评价");
                holder.evaluationTextView.setTextColor(getResources().getColor(R.color.evaed));
            } else {
                holder.evaluationTextView.setText("未评价");
                holder.evaluationTextView.setTextColor(getResources().getColor(R.color.uneva));
            }


            // Replaced on every bind so the listener captures the order now shown at this
            // position, not the one the recycled row showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent currentOrderIntent = new Intent();
                  // The order travels as an extra under "order", the key that
                  // HistoryOrderDetailActivity reads with getSerializableExtra.
                  currentOrderIntent.putExtra("order", order);
                    currentOrderIntent.setClass(HistoryOrderActivity.this,
                          HistoryOrderDetailActivity.class);
                    startActivity(currentOrderIntent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's four TextViews so that getView skips findViewById on recycled rows.
     */
    final class ViewHolder {
        public TextView order_numberTextView;
        public TextView consumption_amountTextView;
        public TextView order_destinationTextView;
        public TextView evaluationTextView;
    }

    @Override
    public void onRefresh() {
        // Reset and request both run after the two-second delay, so page 0 is what gets sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              start = 0;
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Raised before the request; a failed load undoes it in the catch or in
                // onException.
                start++;
                onLoad();
            }
        }, 2000);
    }
    /**
     * Page start and end pair with onPause so the analytics time each visit under this screen
     * name.
     */
    public  void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HistoryOrderScreen"); //统计页面
        MobclickAgent.onResume(this);
    }
    public  void  onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("HistoryOrderScreen");
        MobclickAgent.onPause(this);
    }

}

/*
 * Shows the coupons of the user whose phone number is stored in preferences, in a pull-to-refresh
 * list that loads them ten at a time from the server. onStart, onRefresh and onLoadMore set the
 * page index start and then call loadMyCoupons, which posts a request carrying a token. The
 * response callback replaces or extends myCoupons and sends numbered messages to handler. handler
 * runs on the main thread: it hands the list to MyCouponAdapter, ends the refresh and load-more
 * indicators, and turns load more on or off depending on whether the page was the last. The bind
 * button opens BindingCouponActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.MyCoupon;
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的优惠券列表
 */
public class MyCouponListActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private Button bingdingButton;
    private XListView listView;
    private MyCouponAdapter adapter;
    private List<MyCoupon> myCoupons = new ArrayList<MyCoupon>();
    /**
     * Zero-based page index sent as "page". onLoadMore raises it by one before loading, and
     * onRefresh and onStart reset it to 0.
     */
    private int start = 0;
    /**
     * Only schedules the two-second delayed loads of onRefresh and onLoadMore; all view updates go
     * through handler instead.
     */
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_list);

        listView = (XListView) findViewById(R.id.item_coupon_detail);
        listView.setXListViewListener(this);
        // Load more stays off until a response reports a page that is not the last (message 2).
        listView.setPullLoadEnable(false);
        adapter = new MyCouponAdapter(this);
        listView.setAdapter(adapter);

        bingdingButton = (Button) findViewById(R.id.binding_btn);
        bingdingButton.setOnClickListener(this);
        mHandler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        start = 0; // reloaded on each return: from the first page, else the page last loaded is appended again
        loadMyCoupons();
    }

    public void backAction(View view) {
        finish();
    }

    private void loadMyCoupons() {
        // An empty string is sent when no phone number is stored.
        String phone = getMyPreferences().getString("phone", "");
        String query = HttpSender.getTargetV3URL("queryCoupons");
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("phone", phone));
        pairs.add(new BasicNameValuePair("page", String.valueOf(start)));
        pairs.add(new BasicNameValuePair("limit", "10"));
        pairs.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        pairs.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // The token is computed from the five pairs present at this call and appended afterwards,
        // so it is not among its own inputs.
        String token = SecurityUtils.getToken(pairs);
        pairs.add(new BasicNameValuePair("token", token));

        HttpSender.me().httpPost(query, pairs, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Every path below sends message 0, so the refresh and load-more indicators stop
                // even when the status is not 200, the result code is not 0, or parsing throws.
                int code = response.getStatusLine().getStatusCode();
                try {
                    if (code == HttpStatus.SC_OK) {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        ApiResult result = Json.get().toObject(content, ApiResult.class);
                        Log.d("datadata", "mycoup----" + result.data.toString());
                        if (result.code == 0) {
                            Page page = result.getData(Page.class);
                            Log.d("totalElements", page.totalElements + "");
                            // A first page replaces the list and any other page is appended. After
                            // message 0 the adapter holds this same list object, so appended items
                            // reach it and show on the next notifyDataSetChanged. Example: page 0
                            // with 10 coupons, then page 1 with 4, gives 14 rows.
                            if (page.first) {
                                myCoupons = page.getContent(MyCoupon.class);
                                handler.sendEmptyMessage(0);
                            } else {
                                myCoupons.addAll(page.getContent(MyCoupon.class));
                                handler.sendEmptyMessage(0);
                            }
                            // Sent after message 0, so the handler applies the list first and then
                            // sets load more: the last page (1) turns it off, and any other page
                            // (2) turns it on.
                            if (page.last) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            handler.sendEmptyMessage(0);
                        }

                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    if (start > 0) start--; // the page was not shown: the next load more asks for it again
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception e) {
                if (start > 0) start--; // the page was not shown: the next load more asks for it again
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created together with the activity, so it is bound to the main thread's looper and the view
     * calls below run there, whatever thread delivers the HTTP callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Publishes the current list, ends both indicators and shows the time of this
                // response as the last refresh time.
                case 0:
                    String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    adapter.setList(myCoupons);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(time);
                    break;
                case 1:
                    listView.setPullLoadEnable(false);
                    break;
                case 2:
                    listView.setPullLoadEnable(true);
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        if (v == bingdingButton) {
            Intent intent = new Intent();
            intent.setClass(MyCouponListActivity.this, BindingCouponActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onRefresh() {
        // Waits two seconds before reloading from page 0; that first page then replaces the whole
        // list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 0;
                loadMyCoupons();
            }
        }, 2000);
    }


    @Override
    public void onLoadMore() {
        // Example: after page 0 was shown, start becomes 1 and page 1 is requested; if that
        // request fails, the callbacks step start back to 0.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start++;
                loadMyCoupons();
            }
        }, 2000);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPageEnd in onPause uses the same page name, so each start is paired with an end.
        MobclickAgent.onPageStart("MyCouponListScreen"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCouponListScreen");
        MobclickAgent.onPause(this);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    class MyCouponAdapter extends BaseAdapter {
        /**
         * Starts empty, so getCount is 0 before the first response; setList later swaps in the
         * activity's list.
         */
        private List<MyCoupon> myCoupons = new ArrayList<MyCoupon>();
        private LayoutInflater inflater;

        /**
         * Every row is disabled, so rows do not react to taps or selection.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        MyCouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list by reference, not a copy, and redraws the rows.
         */
        private void setList(List<MyCoupon> myCoupons) {
            this.myCoupons = myCoupons;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return myCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return myCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since coupons carry no id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated only when no recycled row is offered; the holder caches the child views so
            // findViewById runs once per row view.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_coupon, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
                viewHolder.couponStartDate = (TextView) convertView.findViewById(R.id.coupon_start_date);
                viewHolder.couponEndDate = (TextView) convertView.findViewById(R.id.coupon_end_date);
                viewHolder.couponState = (ImageView) convertView.findViewById(R.id.coupon_state);

                viewHolder.couponAmount = (TextView) convertView.findViewById(R.id.coupon_amount);
                viewHolder.couponCode = (TextView) convertView.findViewById(R.id.coupon_code);
                convertView.setTag(viewHolder);
            }

            // Rows are reused, so each text field below is set on both branches to clear values
            // left over from an earlier coupon.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            MyCoupon myCoupon = myCoupons.get(position);
            if (!TextUtils.isEmpty(myCoupon.couponTitle)) {
                holder.couponTitle.setText(myCoupon.couponTitle);
            } else {
                    // Fallback title used when the coupon has none: the app name followed by the
                    // word for coupon.
                    holder.couponTitle.setText(getResources().getString(R.string.app_name)+"优惠券");
            }
            String sta = DateFormatUtils.format(myCoupon.startTime,"yyyy-MM-dd HH:mm");
            holder.couponStartDate.setText("开始时间：" +sta);
            String end = DateFormatUtils.format(myCoupon.endTime,"yyyy-MM-dd HH:mm");
            holder.couponEndDate.setText("结束时间："+end);
            if (!TextUtils.isEmpty(myCoupon.couponCode)) {
                holder.couponCode.setText("优惠券号：" + myCoupon.couponCode);
            } else {
                holder.couponCode.setText("");
            }

            if (!TextUtils.isEmpty(myCoupon.couponMoney)) {
                // Removes every ".00", so "50.00" shows as "50" while "12.50" stays unchanged.
                String couponMoney = myCoupon.couponMoney.replace(".00", "");//小数转整数
                holder.couponAmount.setText(couponMoney);
            } else {
                holder.couponAmount.setText("");
            }

            // Status 1 hides the badge, while 2 and 3 show the used and overdue images.
            if (myCoupon.couponStatus == 1) {
                holder.couponState.setVisibility(View.GONE);
            } else if (myCoupon.couponStatus == 2) {
                holder.couponState.setVisibility(View.VISIBLE);
                holder.couponState.setImageResource(R.drawable.coupon_used);
            } else if (myCoupon.couponStatus == 3) {
                holder.couponState.setVisibility(View.VISIBLE);
                holder.couponState.setImageResource(R.drawable.coupon_overdue);
            }
            return convertView;
        }
    }

    /**
     * Holds the six child views of one coupon row and is stored as that row's tag.
     */
    final class ViewHolder {
        TextView couponTitle, couponStartDate, couponEndDate;
        TextView couponAmount;
        TextView couponCode;
        ImageView couponState;
    }
}

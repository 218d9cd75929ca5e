/*
 * Shows the member's account records as a paged pull-to-refresh list and opens a detail screen
 * when a row is tapped. onLoad builds a signed POST for the page index in start. onResponse parses
 * the reply and either replaces or extends records, and every outcome ends with a message to
 * handler, which pushes records into the adapter and stops the list's refresh and load-more
 * indicators. start is shared by onStart, onRefresh, onLoadMore and the failure paths: it is reset
 * to 0 to reload, incremented before a load more, and decremented when a load fails. Analytics
 * page events are paired in onResume and onPause.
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

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.AccountRecord;
import com.taltanix.daijia.consumer.uyclient.data.Page;
import com.taltanix.daijia.consumer.uyclient.params.ApiResult;
import com.taltanix.daijia.consumer.uyclient.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.litesuits.android.log.Log;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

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

/**
 * Implements HttpCallback so that onResponse and onException receive the result of onLoad's POST,
 * and IXListViewListener so that the list's pull gestures call onRefresh and onLoadMore.
 */
public class MyAccountActivity extends BaseActivity implements HttpSender.HttpCallback, XListView.IXListViewListener {
    private XListView accountList;
    private AccountRecordAdapter adapter;
    private Handler mHandler;
    /**
     * Records shown so far, replaced by the first page and extended by later ones. It is handed to
     * the adapter as the same list object, so an addAll here also changes what the adapter holds.
     */
    private List<AccountRecord> records = new ArrayList<>();
    /**
     * Zero-based page index sent as the "page" parameter; with a limit of 10, start 2 asks for the
     * third block of ten records.
     */
    private int start = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        accountList = (XListView) findViewById(R.id.item_account_detail);
        adapter = new AccountRecordAdapter(this);
        accountList.setAdapter(adapter);
        accountList.setXListViewListener(this);
        // Load more stays off until a reply reports that its page was not the last one.
        accountList.setPullLoadEnable(false);
        // Used only to delay reloads after a pull gesture.
        mHandler = new Handler();
    }


    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        start = 0; // reloaded on each return: from the first page, else the page last loaded is appended again
        onLoad();
    }

    private void onLoad() {
        // The phone number is read from the "em" preferences; if none is stored, an empty string
        // is sent.
        SharedPreferences sharedPre = getSharedPreferences("em", Context.MODE_PRIVATE);
        String phoneNumber = sharedPre.getString("phone", "");
        String url = HttpSender.getTargetV3URL("pagePaymentsByMember");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone",phoneNumber));
        params.add(new BasicNameValuePair("page", String.valueOf(start)));
        params.add(new BasicNameValuePair("limit", "10"));

        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        // appKey and timestamp are added before the token is computed, so the token is derived
        // from them together with phone, page and limit; the token itself is appended afterwards.
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        String token = SecurityUtils.getToken(params);

        params.add(new BasicNameValuePair("token", token));
        // The reply arrives in onResponse or onException, with this activity as the callback.
        HttpSender.me().httpPost(url,params,this);
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Any status other than 200 only stops the indicators and leaves records unchanged.
        if (response.getStatusLine().getStatusCode() == 200) {
            try {
                String content = IoUtils.readInputStream(response.getEntity().getContent());
                ApiResult result = Json.get().toObject(content, ApiResult.class);
                Log.d("datadata", "myAccount---" + result.code + "----" + result.data.toString());

                if (result.code == 0) {
                    Page page = result.getData(Page.class);
                    List<AccountRecord> temp = page.getContent(AccountRecord.class);
                    // The server's first flag decides between replacing and appending, so a
                    // refresh that returns page 0 discards older pages instead of duplicating
                    // them.
                    if (page.first) {
                        records = temp;
                    }else {
                        records.addAll(temp);
                    }
                    // The pull-load message is queued before message 0, and the handler takes them
                    // in that order, so the footer state is set before the list redraws.
                    if (page.last) handler.sendEmptyMessage(1);
                    else handler.sendEmptyMessage(2);

                    handler.sendEmptyMessage(0);
                } else {
                    // A non-zero code still sends 0, so the refresh or load-more indicator does
                    // not keep spinning.
                    handler.sendEmptyMessage(0);
                }


            } catch (Exception e) {
                Log.d("datadata", "exec---" + e.toString());
                if (start > 0) start--; // the page was not shown: the next load more asks for it again
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Called when the request itself fails; it is handled like a parse failure, rewinding start
     * and stopping the indicators.
     */
    @Override
    public void onException(Exception ex) {
        if (start > 0) start--; // the page was not shown: the next load more asks for it again
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onRefresh() {
        // The reload is posted 2000 ms after the pull, so the refresh header stays visible; start
        // is reset inside the runnable, when the request is actually made.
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
                // start advances only when the delayed runnable runs; for example, after pages 0
                // and 1 are shown it goes from 1 to 2, and a failed reply brings it back to 1.
                start++;
                onLoad();
            }
        }, 2000);

    }



    // 0: show the loaded records and stop refreshing, 1: last page reached, 2: more pages available
    Handler handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            // The handler was created together with the activity, on its thread, so these view
            // changes run on that thread.
            switch (msg.what) {
                case 0:
                    // Case 0 is sent on every outcome, success or failure, so it is what ends the
                    // refresh and load-more animations each time.
                    adapter.setList(records);
                    // The time shown in the list header is the moment this message was handled,
                    // formatted to the minute.
                    String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    accountList.stopRefresh();
                    accountList.stopLoadMore();
                    accountList.setRefreshTime(time);
                    break;
                // Case 1 hides the load-more footer because the server marked the page as the last
                // one; case 2 shows it again.
                case 1:
                    accountList.setPullLoadEnable(false);
                    break;
                case 2:
                    accountList.setPullLoadEnable(true);
                    break;
            }
            return true;
        }
    });

    /**
     * Caches a row's four text views in the row's tag, so a recycled row skips findViewById.
     */
    final class ViewHolder{
        public TextView account_timeTextView;
        public TextView account_typeTextView;
        public TextView account_amountTextView;
        public TextView account_balanceTextView;
    }

    /**
     * Renders each AccountRecord as a row of date, pay type, signed amount and balance, and sets a
     * click listener that opens the detail screen.
     */
    class AccountRecordAdapter extends BaseAdapter{
        private List<AccountRecord> records= new ArrayList<>();
        private LayoutInflater inflater;
        AccountRecordAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list itself, not a copy, then asks the list view to redraw.
         */
        private void setList(List<AccountRecord> records){
            this.records = records;
            this.notifyDataSetChanged();
        }
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since no record id is used here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // A null view means there is no row to recycle, so one is inflated and its holder
            // stored as the tag; otherwise the holder is taken back from the tag.
            if(view==null) {
                view=inflater.inflate(R.layout.item_my_account, null);
                holder=new ViewHolder();

                holder.account_timeTextView = (TextView) view.findViewById(R.id.item_account_time);
                holder.account_typeTextView = (TextView) view.findViewById(R.id.item_account_operation);
                holder.account_amountTextView = (TextView) view.findViewById(R.id.item_account_amount);
                holder.account_balanceTextView = (TextView) view.findViewById(R.id.item_account_balance);

                view.setTag(holder);
            } else {
                holder=(ViewHolder) view.getTag();
            }
            final AccountRecord record = records.get(i);

            if (!TextUtils.isEmpty(record.recordPayType)) {
                holder.account_typeTextView.setText(record.recordPayType);
            } else {
                holder.account_typeTextView.setText("");
            }
            // recordType 0 shows the amount as is, in the uneva color. Type 1 prefixes a positive
            // amount with a plus sign in the dri_state color, so 25.5 is shown as "+25.5"; zero or
            // negative amounts stay unprefixed in uneva.
            if (record.recordType == 0) {
                holder.account_amountTextView.setText("" + record.recordMoney);
                holder.account_amountTextView.setTextColor(MyAccountActivity.this.getResources().getColor(R.color.uneva));
            }else if(record.recordType == 1){
                if (record.recordMoney>0.00){
                    holder.account_amountTextView.setText("+"+record.recordMoney);
                    holder.account_amountTextView.setTextColor(MyAccountActivity.this.getResources().getColor(R.color.dri_state));
                }else {
                    holder.account_amountTextView.setText(""+record.recordMoney);
                    holder.account_amountTextView.setTextColor(MyAccountActivity.this.getResources().getColor(R.color.uneva));
                }
            }
            if (!TextUtils.isEmpty(record.recordBalance)) {
                // The label reads "Balance:" and is kept even when the balance is empty.
                holder.account_balanceTextView.setText("余额："+record.recordBalance);
            } else {
                holder.account_balanceTextView.setText("余额：");
            }
            if (record.recordCreated != null) {
                // recordCreated is a millisecond timestamp. Only the day is shown here, and the
                // pattern leaves a trailing space; the detail screen shows the time to the minute.
                Long recordTime = record.recordCreated;
                SimpleDateFormat formatter;
                Date date = new Date(recordTime);
                formatter = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINESE);

                String date1 = formatter.format(date);
                holder.account_timeTextView.setText(date1);
            } else {
                holder.account_timeTextView.setText("");
            }
            // A fresh listener is set on every bind, so a recycled row opens the record now at its
            // position rather than the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent currentOrderIntent = new Intent();
                    // The record goes into the "record" extra as a Serializable, which
                    // MyAccountDetailActivity reads back with getSerializableExtra.
                    currentOrderIntent.putExtra("record",record);
                    currentOrderIntent.setClass(MyAccountActivity.this, MyAccountDetailActivity.class);
                    startActivity(currentOrderIntent);
                }
            });
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and resume here are matched by the page end and pause in onPause, under
        // the same page name.
        MobclickAgent.onPageStart("MyAccountScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyAccountScreen");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows a single account record received from MyAccountActivity through the "record" extra.
 * onCreate binds the title and value text views, reads the record and calls showRecord once;
 * nothing is reloaded later. showRecord picks labels by recordType: 0 is shown as a payment with
 * an order number, 1 as a top-up with a serial number, and any other type leaves the layout's own
 * text. Empty or missing fields are shown as blank, except the number, which falls back to a text
 * meaning "none".
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.data.AccountRecord;
import com.taltanix.daijia.consumer.uyclient.utils.DateFormatUtils;
import com.umeng.analytics.MobclickAgent;

public class MyAccountDetailActivity extends BaseActivity {
    /**
     * Each value field has a title field whose text showRecord rewrites to fit the record type;
     * balance and memo have no title field here.
     */
    private TextView account_detail_number_title;
    private TextView account_detail_number;
    private TextView account_detail_type_title;
    private TextView account_detail_type;
    private TextView account_detail_amount_title;
    private TextView account_detail_amount;
    private TextView account_detail_time_title;
    private TextView account_detail_time;
    private TextView account_detail_balance;
    private TextView account_detail_memo;
    private AccountRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_detail);
        AppManager.getAppManager().addActivity(this);
        account_detail_number_title = (TextView) findViewById(R.id.account_detail_number_title);
        account_detail_number = (TextView) findViewById(R.id.account_detail_number);
        account_detail_type_title = (TextView) findViewById(R.id.account_detail_type_title);
        account_detail_type = (TextView) findViewById(R.id.account_detail_type);
        account_detail_amount_title = (TextView) findViewById(R.id.account_detail_amount_title);
        account_detail_amount = (TextView) findViewById(R.id.account_detail_amount);
        account_detail_time_title = (TextView) findViewById(R.id.account_detail_time_title);
        account_detail_time = (TextView) findViewById(R.id.account_detail_time);
        account_detail_balance = (TextView) findViewById(R.id.account_detail_balance);
        account_detail_memo = (TextView) findViewById(R.id.account_detail_memo);


        // The extra must be present, because showRecord reads record.recordType without a null
        // check.
        record = (AccountRecord) this.getIntent().getSerializableExtra("record");

        showRecord();
    }


    public void backAction(View view) {

        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    private void showRecord() {
        // Type 0 labels read as order number, payment method, payment amount and payment time. The
        // amount uses the uneva color, matching how the list colors type-0 amounts.
        if (record.recordType == 0) {

            account_detail_number_title.setText("订  单 号:");

            if (!TextUtils.isEmpty(record.recirdOrderNo)) {
                account_detail_number.setText(record.recirdOrderNo);
            } else {
                // This text, meaning "none", is shown when the order number is empty.
                account_detail_number.setText("无");
            }
            account_detail_type_title.setText("支付方式：");
            if (!TextUtils.isEmpty(record.recordPayType)) {
                account_detail_type.setText(record.recordPayType);
            } else {
                account_detail_type.setText("");
            }

            account_detail_amount_title.setText("支付金额：");
            // The amount is printed without a sign, unlike the list, which adds a plus to positive
            // type-1 amounts.
            account_detail_amount.setText("" + record.recordMoney);
            account_detail_amount.setTextColor(getResources().getColor(R.color.uneva));

            account_detail_time_title.setText("支付时间：");
            if (record.recordCreated != null) {

                // The creation time is formatted with hours and minutes, while the list row shows
                // only the day.
                String date1 = DateFormatUtils.format(record.recordCreated, "yyyy-MM-dd HH:mm");
                account_detail_time.setText(date1);
            } else {
                account_detail_time.setText("");
            }
            if (!TextUtils.isEmpty(record.recordBalance)) {
                account_detail_balance.setText(record.recordBalance);
            } else {
                account_detail_balance.setText("");
            }
            if (!TextUtils.isEmpty(record.recordMemo)) {
                account_detail_memo.setText(record.recordMemo);
            } else {
                account_detail_memo.setText("");
            }
        } else if (record.recordType == 1) {

            // Type 1 labels read as serial number, top-up method, top-up amount and top-up time,
            // and the number comes from recordFollowNo instead of the order number field.
            account_detail_number_title.setText("流  水 号:");

            if (!TextUtils.isEmpty(record.recordFollowNo)) {
                account_detail_number.setText(record.recordFollowNo);
            } else {
                account_detail_number.setText("无");
            }
            account_detail_type_title.setText("充值方式：");
            if (!TextUtils.isEmpty(record.recordPayType)) {
                account_detail_type.setText(record.recordPayType);
            } else {
                account_detail_type.setText("");
            }

            account_detail_amount_title.setText("充值金额：");
            account_detail_amount.setText("" + record.recordMoney);
            // dri_state is the same color the list uses for positive type-1 amounts.
            account_detail_amount.setTextColor(getResources().getColor(R.color.dri_state));

            account_detail_time_title.setText("充值时间：");
            if (record.recordCreated != null) {
                String date1 = DateFormatUtils.format(record.recordCreated, "yyyy-MM-dd HH:mm");
                account_detail_time.setText(date1);
            } else {
                account_detail_time.setText("");
            }
            // Balance and memo are filled the same way for both types, blank when empty.
            if (!TextUtils.isEmpty(record.recordBalance)) {
                account_detail_balance.setText(record.recordBalance);
            } else {
                account_detail_balance.setText("");
            }
            if (!TextUtils.isEmpty(record.recordMemo)) {
                account_detail_memo.setText(record.recordMemo);
            } else {
                account_detail_memo.setText("");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page events use this screen's own page name and are paired with the end and pause in
        // onPause.
        MobclickAgent.onPageStart("MyAccountDetailScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyAccountDetailScreen");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows one past order handed over by the history list and lets the user go on to rate its driver.
 * onCreate reads the order from the "order" extra, fills the fields and wires the evaluate button
 * only for an unrated order that has a driver name. onClick forwards the same order to
 * EvaluationDriverActivity and closes this screen.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.data.Order;
import com.taltanix.daijia.consumer.uyclient.utils.DateFormatUtils;
import com.umeng.analytics.MobclickAgent;

public class HistoryOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView orderNumberTextView, consumptionTextView, seriviceDriverTextView,
			fromplaceTextView, toplaceTextView, appointTimeTextView, evaluationTextView;
	private Button evaButton;
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history_detail);
		AppManager.getAppManager().addActivity(this);
		orderNumberTextView = (TextView) findViewById(R.id.order_number);
		consumptionTextView = (TextView) findViewById(R.id.consumption_detail);
		seriviceDriverTextView = (TextView) findViewById(R.id.serving_driver_name);
		fromplaceTextView = (TextView) findViewById(R.id.appointment_address_detail);
		toplaceTextView = (TextView) findViewById(R.id.destination_detail);
		appointTimeTextView = (TextView) findViewById(R.id.appointment_time_detail);
		evaluationTextView = (TextView) findViewById(R.id.evaluation_detail);
		evaButton = (Button) findViewById(R.id.history_eva_btn);
		// The extra is required: without it `order` is null and the next line throws.
		order = (Order) getIntent().getSerializableExtra("order");
		// A rated order, or one whose driver name is null, gets no button; otherwise the button is
		// kept with this activity as its listener.
		if (order.orderIsRate || order.orderDriverName == null) {
			evaButton.setVisibility(View.GONE);
		} else {
			evaButton.setOnClickListener(this);
		}

		orderNumberTextView.setText("订单号：  " + order.orderNumber);
		consumptionTextView.setText("" + order.orderTotalCost);

		// A null or empty value leaves the field blank; the two addresses below follow the same
		// rule.
		if (!TextUtils.isEmpty(order.orderDriverName)) {
			seriviceDriverTextView.setText(order.orderDriverName);
		} else {
			seriviceDriverTextView.setText("");
		}

		if (!TextUtils.isEmpty(order.orderBookAddress)) {
			fromplaceTextView.setText(order.orderBookAddress);
		} else {
			fromplaceTextView.setText("");
		}

		if (!TextUtils.isEmpty(order.orderTargetAddress)) {
			toplaceTextView.setText(order.orderTargetAddress);
		} else {
			toplaceTextView.setText("");
		}

		// The booking time is formatted to the minute with the same pattern the list uses for its
		// refresh time.
		String orderBookTime = DateFormatUtils.format(order.orderBookTime, "yyyy-MM-dd HH:mm");
		appointTimeTextView.setText(orderBookTime);

		if (order.orderIsRate) {
			evaluationTextView.setText("已评价");
			evaluationTextView.setTextColor(getResources().getColor(R.color.evaed));
		} else {
			evaluationTextView.setText("未评价");
			evaluationTextView.setTextColor(getResources().getColor(R.color.uneva));
		}
	}
	public void backAction(View v){
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_eva_btn:
			Intent evaIntent = new Intent();
			evaIntent.setClass(this, EvaluationDriverActivity.class);
			evaIntent.putExtra("order", order);
			startActivity(evaIntent);
			// Closing this screen means going back from the evaluation screen does not return
			// here; the history list reloads its first page whenever it starts again.
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Page start and end pair with onPause so the analytics time each visit under this screen
	 * name.
	 */
	public  void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryOrderDetailScreen"); //统计页面
		MobclickAgent.onResume(this);
	}
	public  void  onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("HistoryOrderDetailScreen");
		MobclickAgent.onPause(this);
	}

}

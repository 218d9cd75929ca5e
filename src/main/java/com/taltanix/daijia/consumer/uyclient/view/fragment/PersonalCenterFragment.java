/*
 * Shows the member's profile summary (photo, name, title, member type, balance and coupons) above
 * a menu whose entries each open another screen. Each onStart posts a memberInfo request with a
 * token. The response is parsed into a Member and stored in the local database, and a message with
 * what 1 goes to the handler. The handler reads the member back by the memberID in preferences and
 * fills the views. A network failure retries the request after a one-second pause while the
 * fragment is attached. Menu highlight state is shared through resetPayChoose, which onClick and
 * onResume call before a single item is marked.
 */
package com.taltanix.daijia.consumer.uyclient.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.Member;
import com.taltanix.daijia.consumer.uyclient.db.MemberEntityManager;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;
import com.taltanix.daijia.consumer.uyclient.view.activity.ActiveMessageActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.CommonlyUsedDriverActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.CurrentOrderActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.HistoryOrderActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.MyAccountActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.MyCouponListActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.RechargeActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.ThePersonalDataActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.VipApplicationActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ImageView personalPhoto;
	private ImageView personalType;
	private TextView personalPaytype;
	private TextView  genderTextView;
	private TextView myAccount;
	private TextView commDriver;
	private TextView myCoupons;
	private TextView currentOrder;
	private TextView HistoryOrder;
	private TextView vipApplication;
	private TextView recharge;
	private TextView activceMessage;
	private TextView personalName; // 显示的名称
	private TextView virtual; // 余额
	private TextView coupons; // 优惠券
	private ImageFetcher imageFetcher;
	private MemberEntityManager memberEntityManager;
	private Member member;
	/**
	 * Takes no arguments. All data comes from preferences, the database and the server.
	 */
	public static PersonalCenterFragment newInstance() {
		PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
		return personalCenterFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so layout parameters from the container are not
		// applied. The views and the database manager are created here, which is why onStart and
		// the handler can rely on them.
		view = inflater.inflate(R.layout.personal_center_fragment, null);
		memberEntityManager = new MemberEntityManager(getActivity());
		personalPhoto = (ImageView) view.findViewById(R.id.personal_photo);
		personalPhoto.setOnClickListener(this);
		personalType = (ImageView) view.findViewById(R.id.personal_type);
		personalName = (TextView) view.findViewById(R.id.personal_name_item);
		personalPaytype = (TextView) view.findViewById(R.id.personal_paytype);
		virtual = (TextView) view.findViewById(R.id.personal_balance); //余额
		coupons = (TextView) view.findViewById(R.id.personal_coupons); //优惠券
		genderTextView = (TextView) view.findViewById(R.id.personal_gender_item);
		// Fetcher that the handler uses to load the head photo.
		imageFetcher = new ImageFetcher(getActivity());
		myAccount = (TextView) view.findViewById(R.id.item_my_account);    //我的帐号
		myAccount.setOnClickListener(this);
		commDriver = (TextView) view.findViewById(R.id.item_comm_driver); //常用司机
		commDriver.setOnClickListener(this);
		myCoupons = (TextView) view.findViewById(R.id.item_my_coupon);      //我的优惠券
		myCoupons.setOnClickListener(this);
		currentOrder = (TextView) view.findViewById(R.id.item_current_order);    //当前订单      
		currentOrder.setOnClickListener(this);
		HistoryOrder = (TextView) view.findViewById(R.id.item_history_order);   //历史订单
		HistoryOrder.setOnClickListener(this);
		vipApplication = (TextView) view.findViewById(R.id.item_vip_application); //VIP申请
		vipApplication.setOnClickListener(this);
		recharge = (TextView) view.findViewById(R.id.item_recharge);     //充值
		recharge.setOnClickListener(this);
		activceMessage = (TextView) view.findViewById(R.id.item_activce_message); //活动信息
		activceMessage.setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning from any screen opened from this menu fetches and
		// redraws the profile again.
		onLoadMemberInfo();
	}

	@Override
	public void onClick(View v) {
		// getActivity() is null once the fragment is detached, and the click is then ignored.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.personal_photo:
				Intent personalDataIntent = new Intent(getActivity(),
						ThePersonalDataActivity.class);
				activity.startActivity(personalDataIntent);
				break;
			// Each menu case resets all items, marks the tapped one with the unonclick background,
			// then starts its screen. onResume resets them again when the user comes back.
			case R.id.item_my_account:
				resetPayChoose();
				myAccount.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent myAccountIntent = new Intent(getActivity(),
						MyAccountActivity.class);
				activity.startActivity(myAccountIntent);
				break;
			case R.id.item_my_coupon:
				resetPayChoose();
				myCoupons.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent myCouponIntent = new Intent(getActivity(),
						MyCouponListActivity.class);
				activity.startActivity(myCouponIntent);
				break;
			case R.id.item_current_order:
				resetPayChoose();
				currentOrder.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent currentOrderIntent = new Intent(getActivity(),
						CurrentOrderActivity.class);
				activity.startActivity(currentOrderIntent);
				break;
			case R.id.item_history_order:
				resetPayChoose();
				HistoryOrder.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent historyOrderIntent = new Intent(getActivity(),
						HistoryOrderActivity.class);
				activity.startActivity(historyOrderIntent);
				break;
			case R.id.item_activce_message:
				resetPayChoose();
				activceMessage.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent activeMessageIntent = new Intent(getActivity(),
						ActiveMessageActivity.class);
				activity.startActivity(activeMessageIntent);
				break;
			case R.id.item_recharge:
				resetPayChoose();
				recharge.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent personalRechargeIntent = new Intent(getActivity(),
						RechargeActivity.class);
				activity.startActivity(personalRechargeIntent);
				break;
			case R.id.item_comm_driver:
				resetPayChoose();
				commDriver.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent commUsedDriverIntent = new Intent(getActivity(),
						CommonlyUsedDriverActivity.class);
				activity.startActivity(commUsedDriverIntent);
				break;
			case R.id.item_vip_application:
				resetPayChoose();
				vipApplication.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent vipApplicationIntent = new Intent(getActivity(),
						VipApplicationActivity.class);
				activity.startActivity(vipApplicationIntent);
				break;

			default:
				break;
		}
	}



	/**
	 * Sets all eight menu items to the personal_item_onclick background. It is called on the main
	 * thread, so runOnUiThread runs the block at once, and the reset finishes before onClick marks
	 * the tapped item.
	 */
	private void resetPayChoose() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myAccount.setBackgroundResource(R.drawable.personal_item_onclick);
				commDriver.setBackgroundResource(R.drawable.personal_item_onclick);
				myCoupons.setBackgroundResource(R.drawable.personal_item_onclick);
				currentOrder.setBackgroundResource(R.drawable.personal_item_onclick);
				HistoryOrder.setBackgroundResource(R.drawable.personal_item_onclick);
				vipApplication.setBackgroundResource(R.drawable.personal_item_onclick);
				recharge.setBackgroundResource(R.drawable.personal_item_onclick);
				activceMessage.setBackgroundResource(R.drawable.personal_item_onclick);
			}
		});
	}

	/**
	 * The phone comes from preferences and is empty when none is stored. getToken sees the list
	 * before the token entry is appended.
	 */
	private void onLoadMemberInfo() {
		String phone = getMyPreferences().getString("phone", "");
		String url = HttpSender.getTargetV3URL("memberInfo");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System
				.currentTimeMillis())));
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender sender = HttpSender.me();
		// The anonymous callback holds a reference to this fragment and uses its handler and
		// memberEntityManager.
		sender.httpPost(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				int statusCode = response.getStatusLine().getStatusCode();

				try {
					// Non-200 statuses and nonzero codes are ignored, and the views keep whatever
					// they last showed.
					if (statusCode == 200) {
						String content = IoUtils
								.readInputStream(response.getEntity().getContent());
						JSONObject jo = new JSONObject(content);

						// optInt returns 0 for a missing code, so such a body is handled as a
						// success.
						if (jo.optInt("code") == 0) {
							JSONObject data = jo.optJSONObject("data");
							Member member = Member.fromJson(data, getActivity().getApplicationContext());
							memberEntityManager.delete().execute();
							// Looks up the row by the server memberID. When a row exists, its
							// local id is copied onto the parsed member so that update targets
							// that row.
							Member dbM = memberEntityManager.findOne(member.memberID);
							if (dbM == null) {
								memberEntityManager.create(member);
							} else {
								member.id = dbM.id;
								memberEntityManager.update(member);
							}
							// View updates are posted to the handler so they run on the handler's
							// thread rather than on the callback's thread.
							Message message = handler.obtainMessage();
							message.what = 1;
							message.sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onException(Exception ex) {
				try {
					// Sleeps on the callback's thread for one second before retrying, so failures
					// repeat about once a second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// There is no attempt limit, so retries go on as long as isAdded() stays true.
				if (isAdded()) { // 页面已关闭则不再请求
					onLoadMemberInfo();
				}
			}
		});
	}

	/**
	 * Created in a field initializer without a Looper, so it binds to the looper of the thread
	 * that constructs the fragment. Returning false lets the Handler's own handleMessage run
	 * afterwards.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					SharedPreferences sharedPreferences = getMyPreferences();
					if(sharedPreferences != null){
						// Reads the member by the id stored in preferences, not by the one just
						// received. The id defaults to 0 when none is saved.
						Long memberId = sharedPreferences.getLong("memberID",0);
						member = memberEntityManager.findOne(memberId);
						if(member != null){
							// A missing or "null" head URL leaves the current photo in place.
							if (member.memberHead != null && !"null".equals(member.memberHead)) {
								imageFetcher.attachImage(personalPhoto, member.memberHead, 0,
										null, new ImageFetchListener() {

											@Override
											public void onFetchAdded(ImageView imageView,
													String imgUrl) {

											}

											@Override
											public void onFetchProgressChanged(
													ImageView imageView, String imgUrl,
													int kBTotal, int kBReceived) {

											}

											@Override
											public void onFetchFailed(ImageView imageView,
													String imgUrl, Exception e) {

											}

											@Override
											public void onFetchCompleted(ImageView imageView,
													String imgUrl, Bitmap bm) {
												// The fetched bitmap is cropped through
												// Utils.getCroppedRoundBitmap before it replaces the
												// image, so the photo changes only once this
												// callback runs.
												Bitmap bitmap = Utils.getCroppedRoundBitmap(
														bm, 65);
												personalPhoto.setImageBitmap(bitmap);

											}
										});
							}
							// Only the true case writes the label. When it is false, earlier text
							// in personalPaytype stays.
							if(member.memberCanSign){
								personalPaytype.setText("(签单用户)");
							}
							// memberType values other than these three leave the previous type
							// icon.
							if (member.memberType.equals("个人用户")) {
								personalType.setImageResource(R.drawable.personal_hy);
							} else if (member.memberType.equals("VIP用户")) {
								personalType
										.setImageResource(R.drawable.personal_vip);
							} else if (member.memberType.equals("企业用户")){
								personalType.setImageResource(R.drawable.personal_qy); 
							}
							// Name and gender are cleared to an empty string when missing or the
							// literal "null", so values from an earlier load are not left behind.
							if (member.memberName != null && !"null".equals(member.memberName)) {
								personalName.setText(member.memberName);
							} else {
								personalName.setText("");
							}
							if(member.memberGender != null && !"null".equals(member.memberGender)){
								genderTextView.setText(member.memberGender);
							}else {
								genderTextView.setText("");
							}
							// Balance and coupon fall back to 0.0 when missing. Otherwise the
							// stored text is shown as it is, so a balance of 12.5 displays as 余额
							// :12.5.
							if (member.memberBalance != null && !"null".equals(member.memberBalance)) {
								virtual.setText("余额  :" + member.memberBalance);
							} else {
								virtual.setText("余额  :0.0 ");
							}
							if (member.memberCoupon != null && !"null".equals(member.memberCoupon)) {
								coupons.setText("优惠券  :" + member.memberCoupon);
							} else {
								coupons.setText("优惠券  :0.0 ");
							}
						}
					}
					break;
			}
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		// Clears any item left marked by the tap that opened another screen.
		resetPayChoose();
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

}

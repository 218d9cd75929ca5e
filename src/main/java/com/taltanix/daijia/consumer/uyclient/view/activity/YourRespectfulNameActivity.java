/*
 * Lets the signed-in member edit the name and the title (先生 or 女士) shown on their profile, and
 * saves both to the server. onCreate loads the locally stored member by the memberID in the "em"
 * preferences and preselects its title and name. The two title buttons update the appellation
 * field and the button highlight, and the save button calls updateMessage, which posts the phone,
 * name, title and a token. onResponse writes the new values back into the local member row and
 * closes the screen only when the server answers HTTP 200 with code 0; otherwise the progress
 * dialog is dismissed and the screen stays open.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.Member;
import com.taltanix.daijia.consumer.uyclient.db.MemberEntityManager;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YourRespectfulNameActivity extends BaseActivity implements View.OnClickListener, HttpSender.HttpCallback {
	private Button save_respectful_name;
	private Button mrButton;
	private Button msButton;
	private EditText respectful_name;
	private ProgressDialog progressDialog;
	/**
	 * Title sent as the gender parameter. It defaults to 先生, so a member with no stored gender
	 * still sends a value, and onCreate and the title buttons overwrite it.
	 */
	private String appellation = "先生";
	private MemberEntityManager memberEntityManager;
	/**
	 * Row loaded in onCreate. It stays null when no stored member matches the memberID, and then a
	 * successful save changes nothing locally.
	 */
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_your_respectful_name);
		AppManager.getAppManager().addActivity(this);
		memberEntityManager = new MemberEntityManager(this);
		save_respectful_name = (Button) findViewById(R.id.save_respectful_name);
		save_respectful_name.setOnClickListener(this);
		respectful_name = (EditText) findViewById(R.id.respectful_name);
		mrButton = (Button) findViewById(R.id.personal_name_mr);
		mrButton.setOnClickListener(this);
		msButton = (Button) findViewById(R.id.personal_name_ms);
		msButton.setOnClickListener(this);
		final Long memberId = this.getSharedPreferences("em", Context.MODE_PRIVATE).getLong("memberID",0);
		// onCreate already runs on the main thread, so runOnUiThread executes the Runnable at once
		// rather than queueing it, and the database lookup runs synchronously on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				member = memberEntityManager.findOne(memberId);
				if(member != null){
					// The literal string "null" counts as a missing value. A gender other than 先生
					// or 女士 leaves both buttons in their layout look and appellation at 先生.
					if (member.memberGender != null && !"null".equals(member.memberGender)) {
						if (member.memberGender.equals("先生")) {
							backGround();
							appellation = "先生";
							mrButton.setBackgroundResource(R.drawable.mr_onclick);
						}else if(member.memberGender.equals("女士")){
							backGround();
							appellation = "女士";
							msButton.setBackgroundResource(R.drawable.ms_onclick);
						}
					}
					if(member.memberName != null && !"null".equals(member.memberName)){
						respectful_name.setText(member.memberName);
					}
				}
			}
		});
	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void backAction(View view){
		finish();
	}

	private void updateMessage() {
		String phoneNumber = this.getSharedPreferences("em", Context.MODE_PRIVATE).getString("phone", "");

		String name = respectful_name.getText().toString();
		// Trimming first means a name of only spaces counts as blank, so the prompt is shown
		// instead of a request being sent.
		name = StringUtils.trimToEmpty(name);
		// 名称不能为空
		if (StringUtils.isBlank(name)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入您的称谓")
					.setPositiveButton("确定", null).show();
		} else {
			// The dialog cannot be cancelled, so further taps are blocked until onResponse or
			// onException dismisses it.
			progressDialog = ProgressDialog.show(this, "提示", "正在保存称谓", true, false);
			String url = HttpSender.getTargetV3URL("updateNameGender");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phoneNumber));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("gender", appellation));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			params.add(new BasicNameValuePair("timestamp", String
					.valueOf(System.currentTimeMillis())));

			// The token is computed over the list before its own entry is appended, so every other
			// parameter has to be added above this line.
			String token = SecurityUtils.getToken(params);
			params.add(new BasicNameValuePair("token", token));
			// The result comes back through this activity's onResponse or onException.
			HttpSender.me().httpPost(url, params, this);
		}
	}

	@Override
	public void onResponse(HttpResponse response) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			try {
				String content = IoUtils.readInputStream(response.getEntity()
						.getContent());
				JSONObject jo = new JSONObject(content);

				// optInt returns 0 when "code" is absent, so a 200 body without that key is
				// handled as a success.
				int code = jo.optInt("code");
				if (code == 0) {
					if (member != null) { // the stored member, which ThePersonalDataActivity shows on return
						member.memberName = StringUtils.trimToEmpty(respectful_name.getText().toString());
						member.memberGender = appellation;
						memberEntityManager.update(member);
					}
					Toast.makeText(this, "称谓修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A network failure only hides the dialog and leaves the input as it was, so the user can tap
	 * save again.
	 */
	@Override
	public void onException(Exception ex) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save_respectful_name:
				updateMessage();
				break;
			case R.id.personal_name_mr:
				backGround();
				mrButton.setBackgroundResource(R.drawable.mr_onclick);
				appellation = "先生";
				break;
			case R.id.personal_name_ms:
				backGround();
				msButton.setBackgroundResource(R.drawable.ms_onclick);
				appellation = "女士";
				break;
			default:
				break;
		}

	}

	/**
	 * Puts both title buttons in their unselected look. Callers then highlight the chosen button,
	 * so this call has to come first.
	 */
	private void backGround() {
		msButton.setBackgroundResource(R.drawable.ms_unonclick);
		mrButton.setBackgroundResource(R.drawable.mr_unonclick);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("YourRespectfulNameScreen"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YourRespectfulNameScreen");
		MobclickAgent.onPause(this);
	}

}

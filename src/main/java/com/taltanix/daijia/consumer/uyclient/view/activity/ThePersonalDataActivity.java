/*
 * Shows the signed-in member's profile, read from the local database by the member id saved in
 * preferences. The lookup runs in onResume rather than onCreate, so the screen shows current
 * values again after returning from the name screen that a tap on the name row opens. Each stored
 * field passes through text() before display.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.data.Member;
import com.taltanix.daijia.consumer.uyclient.db.MemberEntityManager;

import org.droidparts.net.image.ImageFetcher;

/** 个人资料：显示本地保存的会员信息 */
public class ThePersonalDataActivity extends BaseActivity implements View.OnClickListener {
    private ImageFetcher imageFetcher;
    private ImageView photoImageView;
    private TextView nameTextView, phoneTextView, carTextView, ecTextView, usualTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_personal_data);
        imageFetcher = new ImageFetcher(this);
        photoImageView = (ImageView) findViewById(R.id.data_photo);
        nameTextView = (TextView) findViewById(R.id.data_name);
        phoneTextView = (TextView) findViewById(R.id.data_phone);
        carTextView = (TextView) findViewById(R.id.data_car);
        ecTextView = (TextView) findViewById(R.id.data_emergency);
        usualTextView = (TextView) findViewById(R.id.data_usual);
        findViewById(R.id.data_name_item).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no saved id the lookup uses 0. When findOne gives null, every view keeps what it
        // showed before.
        Member member = new MemberEntityManager(this).findOne(getMyPreferences().getLong("memberID", 0));
        if (member != null) {
            // The photo is fetched only for a non-empty head value. Otherwise the image view is
            // left as it was.
            if (!text(member.memberHead).isEmpty()) {
                imageFetcher.attachImage(photoImageView, member.memberHead);
            }
            // trim drops the joining space when one part is empty. For example, name "Li" with a
            // null gender gives "Li " and then "Li". With both parts empty the result is "".
            nameTextView.setText((text(member.memberName) + " " + text(member.memberGender)).trim());
            // The phone number comes from preferences, not from the member row.
            phoneTextView.setText("手机号码：" + getMyPreferences().getString("phone", ""));
            carTextView.setText("车牌号码：" + text(member.memberCarId));
            ecTextView.setText("紧急联系人：" + text(member.memberEcn) + " " + text(member.memberEcp));
            usualTextView.setText("常用地址：" + text(member.memberUsual));
        }
    }

    /**
     * Both a real null and the literal text "null" become "". This keeps labels from showing the
     * word null.
     */
    private static String text(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }

    public void backAction(View view) {
        finish();
    }

    /**
     * Only the name row registers this listener, so every click here opens the name screen.
     */
    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, YourRespectfulNameActivity.class));
    }
}

/*
 * Checks the VIP application form. Submitting it empty raises an alert asking for the contact
 * name. Submitting a name and company finishes the screen with a toast and leaves both values in
 * the test server's first stored vipApply record.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VipApplicationActivityTest extends AppTestCase {

    @Test
    public void blankFieldsAskAFilledFormIsStored() throws InterruptedException {
        returningUser(PHONE, 1);
        VipApplicationActivity activity = Robolectric.buildActivity(VipApplicationActivity.class).setup().get();
        activity.findViewById(R.id.vip_submit).performClick();
        // The alert message is a CharSequence, so it is turned into a String before equals
        // compares it.
        assertEquals("请输入联系人姓名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) activity.findViewById(R.id.vip_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.vip_company)).setText("北京星河科技有限公司");
        activity.findViewById(R.id.vip_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", server.stored("vipApply").get(0).get("name"));
        assertEquals("北京星河科技有限公司", server.stored("vipApply").get(0).get("company"));
    }
}

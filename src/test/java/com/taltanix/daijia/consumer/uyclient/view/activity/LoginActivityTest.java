package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.db.MemberEntityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the login form: it refuses an empty phone with a dialog and a malformed phone with a
 * toast, and a phone the server accepts finishes the screen and saves the session. The saved
 * preferences and local member row are read back to check the member the server returned.
 */
public class LoginActivityTest extends AppTestCase {

    @Test
    public void logsInWithAPhoneTheServerTakes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        TextView phone = (TextView) login.findViewById(R.id.login_phone);
        phone.setText("12345");
        login.findViewById(R.id.login_btn).performClick();
        // The malformed number is awaited rather than asserted at once, as the toast may come
        // after the tap returns.
        waitFor(() -> "请输入正确的11位手机号码".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13600136000");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // One joined string checks four saved values: the login flag, the phone, member id 2 and
        // company id 1.
        assertEquals("true 13600136000 2 1", prefs().getBoolean("login", false) + " " + prefs().getString("phone", null)
                + " " + prefs().getLong("memberID", 0) + " " + prefs().getLong("companyID", 0));
        // The member returned by the server must also be written to the local database under id 2.
        assertEquals("王芳", new MemberEntityManager(login).findOne(2L).memberName);
    }
}

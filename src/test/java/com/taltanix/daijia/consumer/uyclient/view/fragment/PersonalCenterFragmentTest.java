/*
 * Opens the personal tab for three returning users in turn and checks each user's type icon and
 * pay-type label. For the last user, a 签单 user, it also checks the name, gender, balance, coupons
 * and stored car number. Finally it checks that each of the tab's nine entries starts its own
 * screen.
 */
package com.taltanix.daijia.consumer.uyclient.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.db.MemberEntityManager;
import com.taltanix.daijia.consumer.uyclient.view.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PersonalCenterFragmentTest extends AppTestCase {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAndStoresTheMemberWithItsTypeIconAndOpensEachEntry() throws Exception {
        // Each row holds a phone, the second value passed to returningUser, the expected icon
        // resource and the pay-type text. Value 3 gives personal_hy, 1 gives personal_vip, and 2
        // gives personal_qy with the (签单用户) label.
        Object[][] members = {{"13700137000", 3L, R.drawable.personal_hy, ""},
                {PHONE, 1L, R.drawable.personal_vip, ""}, {"13600136000", 2L, R.drawable.personal_qy, "(签单用户)"}};
        MainActivity main = null;
        for (Object[] m : members) {
            returningUser((String) m[0], (Long) m[1]);
            // shown is a new, effectively final variable the lambda can capture. main keeps the
            // last screen for the checks after the loop.
            MainActivity shown = main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shown.findViewById(R.id.main_tab_personal).performClick();
            // The name field is filled only once the member data has arrived.
            waitFor(() -> text(shown, R.id.personal_name_item).length() > 0);
            ImageView type = main.findViewById(R.id.personal_type);
            assertEquals(m[2], shadowOf(type.getDrawable()).getCreatedFromResId());
            assertEquals(m[3], text(main, R.id.personal_paytype));
        }
        // After the loop, these read the third user's screen.
        assertEquals("王芳 女士", text(main, R.id.personal_name_item) + " " + text(main, R.id.personal_gender_item));
        assertEquals("余额  :1200.00", text(main, R.id.personal_balance));
        assertEquals("优惠券  :20.00", text(main, R.id.personal_coupons));
        // Member 2 read back from the local table shows that the tab stored the car number.
        assertEquals("京N88888", new MemberEntityManager(main).findOne(2L).memberCarId);

        int[] entries = {R.id.personal_photo, R.id.item_my_account, R.id.item_comm_driver, R.id.item_my_coupon,
                R.id.item_current_order, R.id.item_history_order, R.id.item_vip_application, R.id.item_recharge,
                R.id.item_activce_message};
        Class<?>[] screens = {ThePersonalDataActivity.class, MyAccountActivity.class, CommonlyUsedDriverActivity.class,
                MyCouponListActivity.class, CurrentOrderActivity.class, HistoryOrderActivity.class,
                VipApplicationActivity.class, RechargeActivity.class, ActiveMessageActivity.class};
        // Drains every intent started so far, so each click below is matched with the one screen
        // it starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
    }
}

package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the coupon list and coupon binding against the test server. marks() reads every listed
 * coupon's code and its status icon. The tests check the icons, binding with blank or wrong fields
 * and then a valid one, refreshes that are refused or fail, and the page asked for after a return.
 * The last test reads the page number from the logged request instead of the list.
 */
public class MyCouponListActivityTest extends AppTestCase {

    /**
     * Built by each test and kept so marks() and the lifecycle replays act on the same screen.
     */
    private ActivityController<MyCouponListActivity> screen;

    /** The listed coupons: code → the row's status mark (null when hidden). */
    private Map<String, Integer> marks() {
        XListView list = screen.get().findViewById(R.id.item_coupon_detail);
        Map<String, Integer> marks = new HashMap<>();
        // Header and footer views are skipped so only coupon rows are read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView state = row.findViewById(R.id.coupon_state);
            // The row shows the code behind a label, and the label is stripped so the map is keyed
            // by the bare code.
            marks.put(((TextView) row.findViewById(R.id.coupon_code)).getText().toString().replace("优惠券号：", ""),
                    state.getVisibility() == View.VISIBLE ? shadowOf(state.getDrawable()).getCreatedFromResId() : null);
        }
        return marks;
    }

    private void open() throws InterruptedException {
        returningUser(PHONE, 1);
        screen = Robolectric.buildActivity(MyCouponListActivity.class).setup();
        // The seed data holds three coupons for this member, so three entries mean the list is
        // loaded.
        waitFor(() -> marks().size() == 3);
    }

    @Test
    public void usedAndPastEndCouponsAreMarked() throws Exception {
        open();
        // A coupon still usable shows no mark.
        assertNull(marks().get("YH1001"));
        assertEquals(R.drawable.coupon_used, (int) marks().get("YH1002"));
        assertEquals(R.drawable.coupon_overdue, (int) marks().get("YH1003"));
    }

    @Test
    public void bindingRefusesBlanksAndAWrongKeyThenListsTheCoupon() throws Exception {
        open();
        screen.get().findViewById(R.id.binding_btn).performClick();
        BindingCouponActivity binding = Robolectric.buildActivity(BindingCouponActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        EditText account = binding.findViewById(R.id.binding_coupon_account);
        EditText password = binding.findViewById(R.id.binding_coupon_password);
        View bind = binding.findViewById(R.id.binding_coupon_btn);
        bind.performClick();
        // An empty account field is refused by a dialog before any request is made.
        assertEquals("请输入优惠券账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        account.setText("YH2001");
        bind.performClick();
        assertEquals("请输入优惠券密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        password.setText("0000");
        bind.performClick();
        // A wrong password goes to the server, so its refusal comes later as a toast.
        waitFor(() -> "优惠券账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("6601");
        bind.performClick();
        waitFor(binding::isFinishing);
        assertEquals("优惠券绑定成功", ShadowToast.getTextOfLatestToast());
        // Returning to the list must reload it so the new coupon appears.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> marks().size() == 4);
        // The freshly bound coupon shows no status mark.
        assertNull(marks().get("YH2001"));
    }

    @Test
    public void aRefusedOrFailedRefreshStopsRefreshing() throws Exception {
        // Member 9 does not exist, so the first pass gets a refusing answer.
        returningUser("13900139000", 9); // no such member: the server refuses
        for (int i = 0; i < 2; i++) {
            // The second pass replaces the server with an HTTP 500 and an empty body, so a failure
            // is tested as well as a refusal.
            if (i == 1) serverAnswers(500, "");
            // A new screen each pass keeps the first pass's state out of the second.
            XListView list = Robolectric.buildActivity(MyCouponListActivity.class).setup().get().findViewById(R.id.item_coupon_detail);
            TextView header = (TextView) list.getAdapter().getView(0, null, list);
            header.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> !header.getText().toString().equals("正在刷新..."));
        }
    }

    /** The page asked for by the last coupon request sent. */
    private static String lastPage() {
        // reduce((a, b) -> b) keeps the last matching log line, and the regex keeps only the page
        // digits. No coupon request gives "".
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("/queryCoupons")).reduce((a, b) -> b)
                .map(l -> l.msg.replaceAll(".*page=(\\d+).*", "$1")).orElse("");
    }

    @Test
    public void afterLoadingMoreReturningAsksForTheFirstPageAgain() throws Exception {
        returningUser(PHONE, 1);
        // The answer says the page is the first but not the last, so the list keeps its footer for
        // loading more.
        serverAnswers(200, "{\"code\":0,\"data\":{\"first\":true,\"last\":false,\"content\":[{\"couponCode\":\"YH1\"}]}}");
        screen = Robolectric.buildActivity(MyCouponListActivity.class).setup();
        XListView list = screen.get().findViewById(R.id.item_coupon_detail);
        waitFor(() -> list.getFooterViewsCount() == 1);
        // Header at 0, the single coupon at 1, so position 2 is the footer.
        list.getAdapter().getView(2, null, list).performClick(); // 查看更多
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> lastPage().equals("1"));
        screen.pause().stop().restart().start().resume(); // back from binding a coupon
        // Coming back must ask for page 0 again instead of reusing page 1.
        waitFor(() -> lastPage().equals("0"));
    }
}

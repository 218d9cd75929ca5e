package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import java.time.Duration;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests the account record list and its detail screen: payment and recharge rows are told apart,
 * and the list pages through its records. open() signs in, builds the screen and waits for the 10
 * rows of the first page. view() and tapAndLoad() drive the header and footer. The screen
 * controller is kept in a field so a test can replay a return from another screen.
 */
public class MyAccountActivityTest extends AppTestCase {

    /**
     * Kept so a test can pause and resume the same screen to replay coming back to it.
     */
    private ActivityController<MyAccountActivity> screen;
    private MyAccountActivity account;
    private XListView list;

    private void open() throws InterruptedException {
        returningUser(PHONE, 1);
        screen = Robolectric.buildActivity(MyAccountActivity.class).setup();
        account = screen.get();
        list = account.findViewById(R.id.item_account_detail);
        waitFor(() -> rows() == 10);
    }

    private int rows() {
        // Data rows only: the adapter count less the header and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row, header (0) or footer (1 + rows) of the list. */
    private View view(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    /** Taps the header (refresh) or the footer (load more) and waits out the list's delay and the answer. */
    private void tapAndLoad(int position, int rows) throws InterruptedException {
        view(position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows() == rows);
    }

    @Test
    public void paymentAndRechargeRowsAndDetailsShowTheirOwnTitlesAndColours() throws Exception {
        open();
        // Each case lists the row position, the amount text, the colour resource, the number
        // title, the number, and the amount title. Row 1 is a payment and row 2 a recharge.
        Object[][] cases = {{1, "-120.0", R.color.uneva, "订  单 号:", "DJ1003", "支付金额："},
                {2, "+200.0", R.color.dri_state, "流  水 号:", "LS0002", "充值金额："}};
        for (Object[] c : cases) {
            View row = view((Integer) c[0]);
            // The colour resource is resolved once so the row and its detail are checked against
            // the same value.
            int colour = account.getResources().getColor((Integer) c[2]);
            assertEquals(c[1], text(row, R.id.item_account_amount).getText().toString());
            assertEquals(colour, text(row, R.id.item_account_amount).getCurrentTextColor());
            row.performClick();
            // The detail is built from the intent the row tap started, so it shows that row's
            // record.
            MyAccountDetailActivity detail = Robolectric.buildActivity(MyAccountDetailActivity.class,
                    shadowOf(account).getNextStartedActivity()).setup().get();
            View screen = detail.getWindow().getDecorView();
            assertEquals(c[3], text(screen, R.id.account_detail_number_title).getText().toString());
            assertEquals(c[4], text(screen, R.id.account_detail_number).getText().toString());
            assertEquals(c[5], text(screen, R.id.account_detail_amount_title).getText().toString());
            assertEquals(colour, text(screen, R.id.account_detail_amount).getCurrentTextColor());
        }
    }

    @Test
    public void firstPageReplacesLaterPagesAppendAndTheLastPageStopsLoadingMore() throws Exception {
        open();
        assertEquals(1, list.getFooterViewsCount());
        // Footer position 11 loads the second page, which brings the list to 14 rows and is the
        // last page.
        tapAndLoad(11, 14);
        // On the last page the footer is removed, so no further load can be asked for.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("-120.0", text(view(1), R.id.item_account_amount).getText().toString());
        // Row 14 comes from the second page, so the appended page keeps its recharge sign.
        assertEquals("+200.0", text(view(14), R.id.item_account_amount).getText().toString());
        screen.pause().stop().restart().start().resume(); // back from a detail: the first page again, not 18 rows
        waitFor(() -> rows() == 10);
        tapAndLoad(11, 14);
        // Tapping the header refreshes back to the first 10 rows, and the footer must return for
        // loading more.
        tapAndLoad(0, 10);
        assertEquals(1, list.getFooterViewsCount());
    }
}

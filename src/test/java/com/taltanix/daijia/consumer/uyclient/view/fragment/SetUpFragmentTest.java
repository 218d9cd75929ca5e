/*
 * Tests the settings tab of the main screen and the screens it opens: the version and the
 * company's city hotline, each row's target, the about page and feedback form, the price page
 * after a return, how getAppSetting is asked for when it answers with no lines or gets no answer,
 * the update check and logging out. settings builds the main screen on that tab and waits for
 * aboutTel. open clicks a row and builds the screen from the intent it started. started takes one
 * started intent from the application.
 */
package com.taltanix.daijia.consumer.uyclient.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.view.activity.*;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SetUpFragmentTest extends AppTestCase {

    /** The main screen on its 更多 tab, once getAppSetting has been saved. */
    private ActivityController<MainActivity> settings() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_tab_more).performClick();
        waitFor(() -> prefs().contains("aboutTel"));
        return main;
    }

    /**
     * Clicks the row, checks that it started the given class, and builds that screen from the very
     * intent so its extras reach it.
     */
    private <T extends Activity> T open(Activity main, int row, Class<T> type) {
        main.findViewById(row).performClick();
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionAndDialsTheCompanysHotlineInTheCity() throws InterruptedException {
        returningUser(PHONE, 1);
        // Company 1 in 北京市 selects that company's line for the city.
        prefs().edit().putLong("companyID", 1).putString("city", "北京市").commit();
        ActivityController<MainActivity> main = settings();
        main.pause().stop().restart().resume(); // next time the tab shows, the saved lines are read
        assertEquals("1.0", text(main.get(), R.id.versions_code));
        // The shown line is 010-65001111, and a tap must dial it with ACTION_CALL on a tel: URI.
        assertEquals("010-65001111", text(main.get(), R.id.service_phone));
        main.get().findViewById(R.id.service_hotline).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL + " tel:010-65001111", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void opensEachSettingsScreenWithWhatItShowsAndSendsFeedback() throws InterruptedException {
        returningUser(PHONE, 1);
        Activity main = settings().get();
        open(main, R.id.service_price, ServicePriceActivity.class); // pages: JavaScriptBridgeTest
        open(main, R.id.driving_agreement, DaijiaAgreementActivity.class);
        open(main, R.id.two_dimension_code, TwoDimensionCodeActivity.class);
        AboutUsActivity about = open(main, R.id.about_us, AboutUsActivity.class);
        // The about page must load a URL ending in /aboutUs, and its image must then be set.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.about_web)).getLastLoadedUrl().endsWith("/aboutUs"));
        waitFor(() -> ((ImageView) about.findViewById(R.id.about_image)).getDrawable() != null);
        about.findViewById(R.id.about_tel).performClick(); // shows and dials the saved about phone
        assertEquals("400-600-1010 tel:400-600-1010", text(about, R.id.about_tel) + " "
                + shadowOf(about).getNextStartedActivity().getDataString());

        FeedbackActivity feedback = open(main, R.id.feedback, FeedbackActivity.class);
        // Empty content must raise the alert. Its message is a CharSequence, hence the toString.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((TextView) feedback.findViewById(R.id.feedback_content)).setText("司机服务很好");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The first stored feedback record must carry the typed text.
        assertEquals("司机服务很好", server.stored("feedback").get(0).get("content"));
    }

    @Test
    public void thePriceScreenIsShownAgainOnReturn() {
        returningUser(PHONE, 1);
        ActivityController<ServicePriceActivity> price = Robolectric.buildActivity(ServicePriceActivity.class).setup();
        // After a stop and restart, the price screen must not be finishing, and its last loaded
        // URL must still contain /listAreas?.
        price.pause().stop().restart().start().resume(); // back from the home screen
        WebView web = price.get().findViewById(R.id.web_service_price);
        assertTrue(!price.get().isFinishing() && shadowOf(web).getLastLoadedUrl().contains("/listAreas?"));
    }

    @Test
    public void anEmptyPhoneListIsAnAnswerNotAskedForAgain() throws Exception {
        returningUser(PHONE, 1);
        // The canned answer has an about tel but an empty tels array. It must count as an answer,
        // so the main screen stops asking.
        serverAnswers(200, "{\"code\":0,\"data\":{\"share\":{},\"about\":{\"tel\":\"400\"},\"tels\":[]}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> prefs().contains("aboutTel"));
        Thread.sleep(1500); // earlier tests' screens still asking get their answer too
        // Requests are counted from the log by URL. The count must not grow over the next 2.5
        // seconds.
        long asked = settingRequests();
        Thread.sleep(2500);
        assertEquals(asked, settingRequests());
    }

    /**
     * Counts every log message that names /getAppSetting, so it sees only requests whose URL is
     * logged.
     */
    private static long settingRequests() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("/getAppSetting")).count();
    }

    @Test
    public void withoutNetworkClosingTheMainScreenEndsItsRetriesWithoutACrash() throws Exception {
        returningUser(PHONE, 1);
        serverAnswers(200, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the first requests fail before the screen is destroyed in the middle of its
        // retries.
        Thread.sleep(1500);
        main.pause().stop().destroy();
        Thread.sleep(2500); // each failed request is sent again a second later
        // Counts crashes logged under CrashHandler whose stack trace names SetUpFragment or
        // PersonalCenterFragment. (?s) lets .* cross the trace's line breaks.
        assertEquals(0, ShadowLog.getLogsForTag("CrashHandler").stream().filter(l -> android.util.Log
                .getStackTraceString(l.throwable).matches("(?s).*(SetUp|PersonalCenter)Fragment.*")).count());
    }

    @Test
    public void updateCheckShowsTheDialogOnlyWhenANewerVersionIsAnnounced() throws InterruptedException {
        returningUser(PHONE, 1);
        Activity main = settings().get();
        System.setProperty("umeng.update.latest", "2"); // read as the check starts
        main.findViewById(R.id.new_versions).performClick();
        // The property is cleared right after the click, so the second check sees no newer version
        // and only toasts.
        System.clearProperty("umeng.update.latest");
        // Runs what the check posted to the main looper before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        main.findViewById(R.id.new_versions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您使用的是最新版本，不需要更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFinishesEveryScreenAndTheNextStartAsksToAgree() throws InterruptedException {
        returningUser(PHONE, 1);
        Activity main = settings().get();
        Activity feedback = open(main, R.id.feedback, FeedbackActivity.class);
        main.findViewById(R.id.exit).performClick();
        // Confirms the logout dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both login and isAgreed must now be false. The default of true makes a missing key fail
        // the check as well.
        assertFalse(prefs().getBoolean("login", true) || prefs().getBoolean("isAgreed", true));
        // Logging out must also finish the feedback screen opened over main.
        assertTrue(main.isFinishing() && feedback.isFinishing());

        // A new splash must then ask for the agreement again after its three-second delay.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ServiceAgreementActivity.class.getName(), started().getComponent().getClassName());
    }
}

/*
 * Drives the splash screen under Robolectric and checks where it leads. A fresh install reaches
 * the guide. The guide's start button leads through the agreement to the main screen, while the
 * splash's background work saves a position, four phone lines and the app settings. A returning
 * user who has agreed lands on the near-driver tab. Each test builds the splash through
 * startedAfterSplash, which runs its delayed hand-off, then takes the started intents from the
 * application one at a time.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.uyclient.view.fragment.NearDriverFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestCase {

    /**
     * Builds and sets up the splash, then moves the main looper's clock three seconds on so the
     * delayed start has run. By then the splash must be finishing. Returns one started intent and
     * removes it from the application's list, so each call consumes one.
     */
    private Intent startedAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void freshInstallGoesToTheGuide() {
        // No returningUser call comes before this, so the splash must pick the guide screen.
        assertEquals(InstructionsActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    /**
     * The short class name is the part after the application's package and starts with a dot, as
     * in .view.activity.MainActivity.
     */
    private static String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void guideThenStartSavePositionAndSettingsAndAskForTheAgreement() throws Exception {
        // Clicking start on the guide already starts the agreement screen. The splash built next
        // starts it too, so two agreement intents wait to be taken.
        Robolectric.buildActivity(InstructionsActivity.class).setup().get().findViewById(R.id.instructions_start).performClick();
        assertEquals(ServiceAgreementActivity.class.getName(), startedAfterSplash().getComponent().getClassName()); // the guide's
        assertEquals(".view.activity.ServiceAgreementActivity", next()); // then the splash's
        // The splash saves the lines and settings in the background. This polls until four
        // phone-line rows are stored and the aboutTel preference exists.
        waitFor(() -> new AppTelsInfoEntityManager(RuntimeEnvironment.getApplication()).findAll().size() == 4
                && prefs().contains("aboutTel"));
        // The three floats are joined with commas, so the saved position must read back as 39.915,
        // 116.404 with an accuracy of 30.0.
        assertEquals("39.915,116.404,30.0", prefs().getFloat("lat", 0) + "," + prefs().getFloat("lng", 0) + ","
                + prefs().getFloat("accuracy", 0));
        assertEquals("400-600-1010优驾代驾", prefs().getString("aboutTel", null) + prefs().getString("shareTitle", null));
        // Agreeing must set isAgreed and move on to the main screen.
        Robolectric.buildActivity(ServiceAgreementActivity.class).setup().get().findViewById(R.id.agreement_agree).performClick();
        assertTrue(prefs().getBoolean("isAgreed", false));
        assertEquals(".view.activity.MainActivity", next());
    }

    @Test
    public void agreedReturningUserReachesTheNearDrivers() {
        returningUser(null, 0);
        // The user has agreed, so the splash goes straight to the main screen. Building it from
        // that very intent must select tab 0 and show the near-driver fragment there.
        Intent main = startedAfterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(0, MainActivity.currentItem);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0") instanceof NearDriverFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
    }
}

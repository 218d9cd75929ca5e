package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.db.AppTelsInfoENtityManager;
import com.taltanix.daijia.consumer.uyclient.view.fragment.NearDriverFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestCase {

    private Intent startedAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void freshInstallGoesToTheGuide() {
        assertEquals(InstructionsActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    @Test
    public void guideThenStartSavesPositionAndSettingsAndAsksForTheAgreement() throws Exception {
        InstructionsActivity guide = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        guide.findViewById(R.id.instructions_start).performClick();
        assertEquals(ServiceAgreementActivity.class.getName(), startedClass());
        Intent agreement = startedAfterSplash();
        assertEquals(ServiceAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        AppTelsInfoENtityManager tels = new AppTelsInfoENtityManager(guide);
        waitFor(() -> tels.findAll().size() == 4 && prefs().contains("shareURL"));
        assertEquals(39.915f, prefs().getFloat("lat", 0), 1e-5);
        assertEquals(116.404f, prefs().getFloat("lng", 0), 1e-5);
        assertEquals(30f, prefs().getFloat("accuracy", 0), 1e-5);
        assertTrue(prefs().contains("direction"));
        assertEquals("400-600-1010", prefs().getString("aboutTel", null));
        assertEquals("优驾代驾", prefs().getString("shareTitle", null));
        Robolectric.buildActivity(ServiceAgreementActivity.class, agreement).setup().get()
                .findViewById(R.id.agreement_agree).performClick();
        assertTrue(prefs().getBoolean("isAgreed", false));
        assertEquals(MainActivity.class.getName(), startedClass());
    }

    private static String startedClass() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreedReturningUserReachesTheNearDrivers() {
        returningUser(null, 0);
        Intent main = startedAfterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(0, MainActivity.currentItem);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0") instanceof NearDriverFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
    }
}

package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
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

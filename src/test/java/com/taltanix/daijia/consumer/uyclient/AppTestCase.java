package com.taltanix.daijia.consumer.uyclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.taltanix.daijia.host.AppHost;
import com.taltanix.daijia.server.UyServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.droidparts.inner.reader.DependencyReader;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh server replacement on a free port, with the device at the seed's drivers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** A member of the seed data (VIP, with orders, coupons and account records). */
    protected static final String PHONE = "13800138000";

    protected UyServer server;

    @Before
    public void startServer() throws Exception {
        server = UyServer.start(0, "stubs/seed.json");
        System.setProperty("uyclient.server", "http://127.0.0.1:" + server.getPort());
        AppHost.setLocation("39.915,116.404");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // DroidParts keeps its provider and database in statics: let the next test open its own
        DependencyReader.tearDown();
        for (String name : new String[] {"inited", "dependencyProvider"}) {
            Field field = DependencyReader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("inited") ? (Object) false : null);
        }
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("em", 0);
    }

    /** Saved state of a returning user who agreed, logged in as the given member. */
    protected static void returningUser(String phone, long memberId) {
        prefs().edit().putBoolean("isFirstIn", false).putBoolean("isAgreed", true).putBoolean("login", phone != null)
                .putString("phone", phone).putLong("memberID", memberId)
                .putFloat("lat", 39.915f).putFloat("lng", 116.404f).putString("address", "东城区东长安街1号").commit();
    }

    /** Lets the app's network threads and the main looper run until the condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

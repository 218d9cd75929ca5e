package com.taltanix.daijia.consumer.uyclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
    private com.sun.net.httpserver.HttpServer faultServer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the seed is loaded fresh for every test, so
        // one test's changes never reach the next.
        server = UyServer.start(0, "stubs/seed.json");
        // The app takes its base address from this property.
        System.setProperty("uyclient.server", "http://127.0.0.1:" + server.getPort());
        AppHost.setLocation("39.915,116.404");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The fault server exists only if the test called serverAnswers.
        if (faultServer != null) faultServer.stop(0);
        // DroidParts keeps its provider and database in statics: let the next test open its own
        DependencyReader.tearDown();
        // Both private statics are reset by reflection: inited to false and the provider to null.
        for (String name : new String[] {"inited", "dependencyProvider"}) {
            Field field = DependencyReader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("inited") ? (Object) false : null);
        }
    }

    /** Points the app at a server that answers every request with this status and body (null: closes at once). */
    protected void serverAnswers(int status, String body) throws java.io.IOException {
        // Port 0 picks a free port; a backlog of 0 means the system default.
        faultServer = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        faultServer.createContext("/", exchange -> {
            // Closing without sending headers makes the client see a dropped connection rather
            // than an HTTP status.
            if (body == null) { exchange.close(); return; }
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The length must be the UTF-8 byte count, not the character count, because Chinese
            // text is more than one byte per character.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        faultServer.start();
        // This overrides the address set in startServer; the seed server keeps running and is
        // still stopped afterwards.
        System.setProperty("uyclient.server", "http://127.0.0.1:" + faultServer.getAddress().getPort());
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("em", 0);
    }

    /** Saved state of a returning user who agreed, logged in as the given member. */
    protected static void returningUser(String phone, long memberId) {
        // login follows phone, so returningUser(null, 0) saves a logged-out user. The saved
        // position matches the one given to AppHost.
        prefs().edit().putBoolean("isFirstIn", false).putBoolean("isAgreed", true).putBoolean("login", phone != null)
                .putString("phone", phone).putLong("memberID", memberId)
                .putFloat("lat", 39.915f).putFloat("lng", 116.404f).putString("address", "东城区东长安街1号").commit();
    }

    /** The row of a list (as its adapter builds it) holding the text; null if none. */
    protected static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for every index.
            View row = list.getAdapter().getView(i, null, list);
            if (textOf(row).contains(text)) return row;
        }
        return null;
    }

    /** The texts in a view, each followed by a space. */
    protected static String textOf(View view) {
        // Texts are collected depth-first, each followed by a space, so contains() can also match
        // across two neighbouring texts.
        StringBuilder s = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /** A server page as the app's WebView would fetch it. */
    protected static String fetch(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Lets the app's network threads and the main looper run until the condition holds (15 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 300 × 50 ms = 15 s. The condition is checked before the first sleep, so
        // one that already holds returns at once. Idling runs the main-thread callbacks that the
        // network threads post.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

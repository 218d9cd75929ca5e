/*
 * Stand-in for the phone that hosts the app (Robolectric plays it): starts the server replacement unless
 * -Duyclient.server names one, sets the device position (-Dhost.location=lat,lng), builds the launcher
 * activity from the manifest, lets time pass, follows every activity the app starts, and prints the screen
 * it reaches. -Dhost.steps plays a person, steps split by ';':
 *   tap:ID | item:ID:N (list row N) | type:ID:TEXT | ok (the dialog's positive button) | back | wait:SECONDS
 *   | restart (the launcher again, data kept) | push:JSON (the push service's message) | cid:CLIENTID
 */
package com.taltanix.daijia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taltanix.daijia.server.UyServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private Dialog shownDialog;
    private String shownToast;

    @Test
    public void run() throws Exception {
        UyServer server = null;
        if (System.getProperty("uyclient.server") == null) {
            server = UyServer.start(0, "stubs/seed.json");
            System.setProperty("uyclient.server", "http://127.0.0.1:" + server.getPort());
        }
        try {
            setLocation(System.getProperty("host.location"));
            launch();
            String steps = System.getProperty("host.steps", "");
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step.trim());
                    play(step.trim());
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The platform's last known GPS position, which the location stand-in reads. */
    public static void setLocation(String latLng) {
        if (latLng == null) {
            return;
        }
        String[] parts = latLng.split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(parts[0]));
        location.setLongitude(Double.parseDouble(parts[1]));
        location.setAccuracy(30f);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent, -1);
        settle();
    }

    private void play(String step) throws Exception {
        String[] p = step.split(":", 3);
        Activity top = top();
        switch (p[0]) {
        case "tap":
            find(top, p[1]).performClick();
            break;
        case "item":
            AdapterView<?> list = (AdapterView<?>) find(top, p[1]);
            int position = Integer.parseInt(p[2]);
            if (list instanceof android.widget.ListView) {
                position += ((android.widget.ListView) list).getHeaderViewsCount();
            }
            list.performItemClick(list.getAdapter().getView(position, null, list), position,
                    list.getAdapter().getItemId(position));
            break;
        case "type":
            ((TextView) find(top, p[1])).setText(p.length > 2 ? p[2] : "");
            break;
        case "ok":
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            break;
        case "back":
            top.onBackPressed();
            break;
        case "wait":
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(p[1])));
            break;
        case "restart":
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
            settle();
            launch();
            return;
        case "push":
            push(10001, "payload", step.substring(5));
            break;
        case "cid":
            push(10002, "clientid", p[1]);
            break;
        default:
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    /** What the push service broadcasts to the app's receiver. */
    private void push(int action, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        if ("payload".equals(key)) {
            bundle.putByteArray(key, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } else {
            bundle.putString(key, value);
        }
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtras(bundle);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (shownDialog != null && shownDialog.isShowing() && shownDialog.findViewById(id) != null) {
            view = shownDialog.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty() && !stopped.contains(stack.get(stack.size() - 1))) {
            stopped.add(stack.get(stack.size() - 1).pause().stop());
        }
        System.out.println("-> " + type.getSimpleName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /** Lets the app's threads and timers run, follows started and finished activities, then prints. */
    private void settle() throws Exception {
        int quiet = 0;
        for (int round = 0; round < 40 && quiet < 5; round++) {
            boolean changed = false;
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                int requestCode = -1;
                for (ActivityController<? extends Activity> c : stack) {
                    ShadowActivity.IntentForResult forResult = shadowOf(c.get()).getNextStartedActivityForResult();
                    if (forResult != null && forResult.intent.filterEquals(started)) {
                        requestCode = forResult.requestCode;
                    }
                }
                open(started, requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    stack.remove(i);
                    int requestCode = requestCodes.remove(i);
                    ShadowActivity shadow = shadowOf(c.get());
                    if (!stopped.remove(c)) {
                        c.pause().stop();
                    }
                    c.destroy();
                    if (requestCode >= 0 && i > 0) {
                        shadowOf(stack.get(i - 1).get()).receiveResult(c.getIntent(), shadow.getResultCode(),
                                shadow.getResultIntent());
                    }
                    if (i > 0 && i == stack.size() && stopped.remove(stack.get(i - 1))) {
                        stack.get(i - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            quiet = changed ? 0 : quiet + 1;
        }
        print();
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== (no screen) ==");
            return;
        }
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("   " + String.join(" | ", texts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shownDialog = dialog;
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   [dialog] " + String.join(" | ", dialogTexts));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(shownToast)) {
            System.out.println("   [toast] " + toast);
            shownToast = toast;
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount() && i < 30; i++) {
                List<String> row = new ArrayList<>();
                texts(adapter.getView(i, null, (ViewGroup) view), row);
                out.add("[row " + i + ": " + String.join(" ", row) + "]");
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

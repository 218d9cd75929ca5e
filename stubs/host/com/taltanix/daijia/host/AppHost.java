/*
 * Stand-in for the phone that hosts the app (Robolectric plays it): starts the server replacement unless
 * -Duyclient.server names one, sets the device position (-Dhost.location=lat,lng), builds the launcher
 * activity from the manifest, lets time pass, follows every activity the app starts, and prints the screen
 * it reaches. -Dhost.steps plays a person, steps split by ';':
 *   tap:ID | item:ID:N (list row N) | type:ID:TEXT (stars on a RatingBar) | ok (the dialog's positive button) | back | wait:SECONDS
 *   | restart (the launcher again, data kept) | push:JSON (the push service's message) | cid:CLIENTID
 *   | home (the app to the background) | notification (tap the latest one)
 *   | marker:MAPID:LAT,LNG (tap the map there) | item:ID:N on an AutoCompleteTextView (row N of its drop-down)
 */
package com.taltanix.daijia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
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
    private Notification shownNotification;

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

    /** Makes this app's process the foreground one or a cached one (read by Utils.isRunningInBackground). */
    public static void setForeground(boolean front) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment
                .getApplication().getPackageName(), android.os.Process.myPid(), null);
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(java.util.Collections.singletonList(info));
    }

    private void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent, -1);
        settle();
    }

    private void play(String step) throws Exception {
        String[] p = step.split(":", 3);
        Activity top = stack.isEmpty() ? null : top(); // restart after log-out finished every screen
        switch (p[0]) {
        case "tap":
            find(top, p[1]).performClick();
            break;
        case "item":
            if (find(top, p[1]) instanceof android.widget.AutoCompleteTextView) { // shown as typing shows it on a phone
                android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) find(top, p[1]);
                box.showDropDown();
                shadowOf(Looper.getMainLooper()).idle();
                box.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, Integer.parseInt(p[2]), null));
                break;
            }
            AdapterView<?> list = (AdapterView<?>) find(top, p[1]);
            int position = Integer.parseInt(p[2]);
            if (list instanceof android.widget.ListView) {
                position += ((android.widget.ListView) list).getHeaderViewsCount();
            }
            View row = list.getAdapter().getView(position, null, list);
            // A finger on a row that has its own click listener triggers only that listener; here
            // the list's item listener is tried first, and the row's own listener runs only when
            // the list has none.
            if (!list.performItemClick(row, position, list.getAdapter().getItemId(position))) {
                row.performClick(); // rows (and the header/footer, N = -1 or the row count) with their own listener
            }
            break;
        case "type":
            find(top, p[1]).requestFocus(); // a person taps the field first
            // setRating from code reaches an OnRatingBarChangeListener with fromUser false, where
            // a touch on a phone gives true; other fields get their whole text in one change
            // rather than key by key as from a keyboard, so a TextWatcher sees a single change.
            if (find(top, p[1]) instanceof android.widget.RatingBar) { // type:ID:STARS
                ((android.widget.RatingBar) find(top, p[1])).setRating(Float.parseFloat(p[2]));
                break;
            }
            ((TextView) find(top, p[1])).setText(p.length > 2 ? p[2] : "");
            break;
        case "ok":
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            break;
        case "back":
            top.onBackPressed();
            break;
        case "marker": // a marker within ~50 m of the tap goes to the map's OnMarkerClickListener
            com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) find(top, p[1])).getMap();
            String[] at = p[2].split(",");
            java.lang.reflect.Field listener = map.getClass().getDeclaredField("markerClickListener");
            // A real map tap away from any marker simply misses; here the first marker in the box
            // is taken, and an empty box throws IndexOutOfBoundsException.
            listener.setAccessible(true);
            ((com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener) listener.get(map)).onMarkerClick(markers(map,
                    Double.parseDouble(at[0]), Double.parseDouble(at[1]), 5e-4).get(0));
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
        case "home":
            setForeground(false);
            stopped.add(stack.get(stack.size() - 1).pause().stop());
            break;
        case "notification":
            setForeground(true);
            shownNotification.contentIntent.send();
            break;
        default:
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    /** What the push service broadcasts to the app's receiver. */
    public static void push(int action, String key, String value) {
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
        id = id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android"); // e.g. a dialog's select_dialog_listview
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
        // Android pauses the current screen, creates and resumes the new one, and only then stops
        // the old one; here the old screen is paused and stopped before the new one is even
        // created.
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
            // Each round moves the main looper's clock on by a full second while only 150 ms of
            // real time pass, so app timers run faster than on a phone and one settle can advance
            // up to 40 seconds.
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
                    // Android restarts the screen beneath before stopping and destroying the
                    // finishing one, and delivers a result just before onResume; here the
                    // finishing screen is already destroyed and its result handed over before
                    // restart() runs.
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
        List<Notification> notes = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications();
        if (!notes.isEmpty() && notes.get(0) != shownNotification) {
            shownNotification = notes.get(0);
            System.out.println("   [notification] " + shownNotification.extras.get(Notification.EXTRA_TITLE) + " | "
                    + shownNotification.extras.get(Notification.EXTRA_TEXT));
        }
    }

    private static List<com.baidu.mapapi.map.Marker> markers(com.baidu.mapapi.map.BaiduMap map, double lat, double lng, double d) {
        return map.getMarkersInBounds(new com.baidu.mapapi.model.LatLngBounds.Builder().include(
                new com.baidu.mapapi.model.LatLng(lat - d, lng - d)).include(new com.baidu.mapapi.model.LatLng(lat + d, lng + d)).build());
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof com.baidu.mapapi.map.MapView) {
            com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) view).getMap();
            out.add("[map: zoom " + map.getMapStatus().zoom + ", " + markers(map, 0, 0, 180).size() + " markers]");
        }
        if (view instanceof android.widget.AutoCompleteTextView && ((android.widget.AutoCompleteTextView) view).getAdapter() != null) {
            Adapter adapter = ((android.widget.AutoCompleteTextView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.add("[drop-down " + i + ": " + adapter.getItem(i) + "]");
            }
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

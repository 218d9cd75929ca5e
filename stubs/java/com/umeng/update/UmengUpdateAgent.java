/* Stand-in for the Umeng update SDK's UmengUpdateAgent (the SDK is not served): compares the installed versionCode with
   system property umeng.update.latest (absent = the installed one) and reports 0 (has update) or 1 (no update) on the main looper. */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    private static boolean updateOnlyWifi = true;
    private static Handler handler;
    private static Runnable pending;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void forceUpdate(Context context) {
        update(context);
    }

    /** A check still pending is replaced by this one, so back-to-back calls report once. */
    public static void update(Context context) {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int latest = Integer.getInteger("umeng.update.latest", installed);
        final UpdateResponse response = new UpdateResponse(latest > installed, String.valueOf(latest),
                "最新版本：" + latest);
        if (handler != null) {
            handler.removeCallbacks(pending);
        }
        handler = new Handler(Looper.getMainLooper());
        pending = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(response.hasUpdate ? 0 : 1, response);
                }
            }
        };
        handler.post(pending);
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(response.updateLog)
                .setPositiveButton("立即更新", null).setNegativeButton("以后再说", null).show();
    }
}

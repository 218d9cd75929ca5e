/*
 * Three independent helpers: a foreground check against the list of running processes, a
 * phone-call starter, and a renderer for round images used for driver photos.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;

import java.util.List;

public class Utils {

    /** True when this app's process is not the foreground one. */
    public static boolean isRunningInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that case, like a list without this package,
        // falls through and counts as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only a process whose name equals the package name counts, so only the app's main
                // process is matched.
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // ACTION_CALL dials without asking and needs the CALL_PHONE permission; a context that is
        // not an Activity must start it in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The centre square of the bitmap, scaled to a circle of the given radius. */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
        // Example: a 300 by 200 bitmap gives side 200 and a crop starting at x 50, y 0; with
        // radius 60 it is scaled to 120 by 120 and drawn as a circle, leaving the corners of the
        // ARGB_8888 output transparent.
        int side = Math.min(bmp.getWidth(), bmp.getHeight());
        Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2,
                (bmp.getHeight() - side) / 2, side, side);
        int diameter = radius * 2;
        Bitmap scaled = Bitmap.createScaledBitmap(square, diameter, diameter, true);
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(radius, radius, radius, paint);
        return output;
    }
}

/*
 * Shows a message as a short toast in the given context.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

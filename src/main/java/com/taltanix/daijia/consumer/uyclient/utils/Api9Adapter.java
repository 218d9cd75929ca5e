/*
 * Saves preference edits with apply(), which writes to disk in the background instead of blocking
 * the caller as commit() does.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import android.content.SharedPreferences;

public class Api9Adapter extends Api7Adapter {

    @Override
    public void applyPreferenceChanges(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

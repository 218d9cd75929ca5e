/* Stand-in for the Getui push SDK's PushManager (the SDK is not served): plain; push messages reach PushReceiver as broadcasts sent by whoever plays the push server. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public boolean setHeartbeatInterval(Context context, int interval) {
        return true;
    }
}

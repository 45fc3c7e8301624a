// Stand-in for the band SDK's com.yc.pedometer.update.Updates (firmware updates from the maker's
// server): holds what it is given; no server is asked, so the listener is never called.
// One instance per Application, as the sdk classes (see com.yc.pedometer.sdk.Band).
package com.yc.pedometer.update;

import android.content.Context;
import android.os.Handler;

import com.yc.pedometer.sdk.OnServerCallbackListener;

public class Updates {
    private static Updates instance;

    private final Context context;
    private Handler handler;
    private OnServerCallbackListener listener;
    private boolean receiverRegistered;

    private Updates(Context context) {
        this.context = context;
    }

    public static synchronized Updates getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null || (app != null && app != instance.context)) {
            instance = new Updates(app);
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void registerBroadcastReceiver() {
        receiverRegistered = true;
    }

    public void unregisterBroadcastReceiver() {
        receiverRegistered = false;
    }

    public void setOnServerCallbackListener(OnServerCallbackListener listener) {
        this.listener = listener;
    }
}

// Part of the band SDK stand-in (com.yc.pedometer): helpers shared by its classes, not in the SDK.
//
// Singletons: each class's getInstance(Context) keeps one instance per Application. Called with a
// context of another Application (Robolectric makes a new one per test) it starts a fresh instance:
// no records, no listeners, not connected. Calls with a null context return the current instance.
package com.yc.pedometer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

final class Band {
    private Band() {
    }

    static Context app(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /** True when getInstance must make a fresh instance for this context. */
    static boolean stale(Object instance, Context held, Context app) {
        return instance == null || (app != null && app != held);
    }

    /** The band answers asynchronously: results and listener calls arrive later on the main thread. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

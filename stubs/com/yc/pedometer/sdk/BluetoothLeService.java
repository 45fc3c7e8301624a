// Stand-in for the band SDK's com.yc.pedometer.sdk.BluetoothLeService (a bound Android service in
// the SDK; a plain object here, handed out by BLEServiceOperate.getBleService()). It holds the
// ICallback the band's answers go to.
package com.yc.pedometer.sdk;

import android.os.Handler;

public class BluetoothLeService {
    private volatile ICallback callback;
    private volatile Handler rssiHandler;

    BluetoothLeService() {
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    public void setRssiHandler(Handler handler) {
        this.rssiHandler = handler;
    }

    /** Accepted; the stand-in band reports no signal strength. */
    public void readRssi() {
    }

    ICallback getICallback() {
        return callback;
    }
}

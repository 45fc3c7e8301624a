// Stand-in for the band SDK's com.yc.pedometer.sdk.BLEServiceOperate: the SDK's Bluetooth side.
// Support and state come from Android (FEATURE_BLUETOOTH_LE, BluetoothAdapter.isEnabled); scans go
// through BluetoothAdapter.startLeScan/stopLeScan (under Robolectric, ShadowBluetoothAdapter keeps
// the LeScanCallback so a test can fire it), each result forwarded to the DeviceScanInterfacer.
// connect(address) with a valid address connects the band: "ble_connected" = true in the
// GlobalVariable.SettingSP preferences, and OnResult(true, 20) to the ICallback, on the main thread.
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.yc.pedometer.utils.GlobalVariable;

@SuppressWarnings("deprecation")
public class BLEServiceOperate {
    /** ServiceStatusCallback status: the SDK service is ready. */
    static final int SERVICE_READY = 39;
    /** ICallback status: the band is connected. */
    static final int CONNECTED = 20;

    private static BLEServiceOperate instance;

    private final Context context;
    private final BluetoothLeService service = new BluetoothLeService();
    private volatile DeviceScanInterfacer scanListener;
    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> {
        DeviceScanInterfacer listener = scanListener;
        if (listener != null) {
            listener.LeScanCallback(device, rssi);
        }
    };

    private BLEServiceOperate(Context context) {
        this.context = context;
    }

    /** One per Application (see Band). */
    public static synchronized BLEServiceOperate getInstance(Context context) {
        Context app = Band.app(context);
        if (Band.stale(instance, instance == null ? null : instance.context, app)) {
            instance = new BLEServiceOperate(app);
        }
        return instance;
    }

    /** The service is always ready here: the callback gets status 39 (posted to the main thread). */
    public void setServiceStatusCallback(ServiceStatusCallback callback) {
        if (callback != null) {
            Band.post(() -> callback.OnServiceStatuslt(SERVICE_READY));
        }
    }

    public BluetoothLeService getBleService() {
        return service;
    }

    public void setDeviceScanListener(DeviceScanInterfacer listener) {
        scanListener = listener;
    }

    public boolean isSupportBle4_0() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void startLeScan() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            adapter.startLeScan(scanCallback);
        }
    }

    public void stopLeScan() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
    }

    /** False for a null or invalid address (nothing happens then); true when the band will connect. */
    public boolean connect(String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        Band.post(() -> {
            context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE)
                    .edit().putBoolean("ble_connected", true).apply();
            ICallback callback = service.getICallback();
            if (callback != null) {
                callback.OnResult(true, CONNECTED);
            }
        });
        return true;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }
}

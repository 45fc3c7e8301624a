/*
 * Lists nearby Bluetooth LE devices reported by the pedometer SDK's scanner and lets the user pair
 * one of them. The search button starts a scan that a handler stops after a fixed period, and each
 * named device reported through LeScanCallback is added to a two-column grid on the UI thread.
 * Tapping a device asks for confirmation. If no address is saved yet, the device is enrolled with
 * the server first; if the saved address matches, it connects straight away. In both cases the
 * device is saved to preferences and connected, and the home screen opens after a fixed wait, with
 * selectedDevice carrying the chosen device across the asynchronous enrolment call.
 */
package net.ralnovio.viefit.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.google.gson.JsonObject
import com.yc.pedometer.sdk.BLEServiceOperate
import com.yc.pedometer.sdk.DeviceScanInterfacer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_device.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.adapters.DeviceAdapter
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.apiCall.UserDetails
import net.ralnovio.viefit.models.BleDevices
import net.ralnovio.viefit.utils.UtilClass

import net.ralnovio.viefit.utils.PreferenceHelper
import net.ralnovio.viefit.utils.PreferenceHelper.set

@Suppress("DEPRECATION")
class AddDeviceActivity : AppCompatActivity(), View.OnClickListener, DeviceScanInterfacer, DeviceAdapter.onItemClickListener {
    override fun onItemClick(device: BleDevices) {
        showConfirmationDialog(device)
    }

    private fun showConfirmationDialog(device: BleDevices) {
        AlertDialog.Builder(this)
            .setTitle(R.string.pair_device)
            .setPositiveButton(R.string.pair) { _, _ -> onPairClick(device) }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .setMessage(String.format(getString(R.string.pair_msf), device.name))
            .create()
            .show()
    }

    private var mHandler: Handler? = null
    private var mBLEServiceOperate: BLEServiceOperate? = null
    /**
     * Set in onPairClick before the enrolment call, so onDeviceResponseSuccess knows which device
     * to connect once the server answers.
     */
    private var selectedDevice: BleDevices? = null
    /**
     * Address read from "keyBleAddress" in onCreate. When it is blank, onPairClick takes the
     * enrolment path instead of the direct connect.
     */
    private var registeredDeviceID: String = ""
    private val adapter = DeviceAdapter(this)
    /**
     * Request code passed with the system enable-Bluetooth prompt that onResume starts.
     */
    private val requestBleEnable = 1
    /**
     * Milliseconds, so each scan stops itself after ten seconds.
     */
    private val scanPeriod: Long = 10000
    /**
     * True between startScan and stopScan. onClick uses it to decide whether the button starts or
     * stops a scan, and onDestroy uses it to decide whether to stop the scanner.
     */
    private var mScanning = false
    private lateinit var progressDialog: AlertDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)

        mHandler = Handler()

        mBLEServiceOperate = BLEServiceOperate.getInstance(applicationContext)
        // From here the SDK delivers scan results to this activity through LeScanCallback.
        mBLEServiceOperate?.setDeviceScanListener(this)

        // Only shows a dialog, so the rest of onCreate still runs; the activity closes only when
        // the user taps Okay.
        isBleAvailable()
        setupRecyclerView()
        btnSearchDevices.setOnClickListener(this)
        progressDialog = UtilClass.showCustomProgressDialog(this)
        // The let keeps the empty default when the stored value is null.
        PreferenceHelper.defaultPrefs(this).getString("keyBleAddress", "")?.let { registeredDeviceID = it }
    }

    override fun onResume() {
        super.onResume()
        val value = mBLEServiceOperate?.isBleEnabled()
        // Runs on every resume, so the enable prompt appears again each time the screen returns
        // while Bluetooth is off.
        if (!value!!) {
            val enableBTIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBTIntent, requestBleEnable)
        }
    }

    private fun isBleAvailable() {
        if (mBLEServiceOperate?.isSupportBle4_0() != true) {
            AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.ble_not_supported))
                .setNeutralButton("Okay") { _, _ ->
                    finish()
                }
                .show()
        }
    }

    private fun setupRecyclerView() {
        rvDevices.adapter = adapter
        rvDevices.layoutManager = GridLayoutManager(this, 2)
    }

    private fun scanBleDevice(enable: Boolean) {
        // onClick passes false when Bluetooth is off, so a tap then only resets the UI through
        // stopScan.
        if (enable) {
            // Stops scanning after a pre-defined scan period; a stop left by an earlier scan is dropped.
            mHandler?.removeCallbacksAndMessages(null)
            // The delayed stop still fires if the user stopped the scan by hand; it is cleared at
            // the start of the next scan.
            mHandler?.postDelayed({ stopScan() }, scanPeriod)
            startScan()
        } else {
            stopScan()
        }
    }

    private fun stopScan() {
        mScanning = false
        btnSearchDevices.text = getString(R.string.search_device)
        rvDevices.visibility = View.VISIBLE
        progressView.visibility = View.INVISIBLE
        mBLEServiceOperate?.stopLeScan()
    }

    private fun startScan() {
        mScanning = true
        btnSearchDevices.text = getString(R.string.stop_search)
        rvDevices.visibility = View.INVISIBLE
        progressView.visibility = View.VISIBLE
        mBLEServiceOperate?.startLeScan()
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.btnSearchDevices) {
            if (mScanning) stopScan() else {
                // Results from the previous scan are dropped before a new one starts.
                adapter.clear()
                scanBleDevice(mBLEServiceOperate?.isBleEnabled() ?: false)
            }
        }
    }

    override fun LeScanCallback(device: BluetoothDevice?, rssi: Int) {
        // The adapter and views are touched from the main thread.
        runOnUiThread {
            if (device != null) {
                // Devices without a name are skipped and never appear in the grid.
                if (!device.name.isNullOrBlank()) {
                    val devices = BleDevices(
                        device.name,
                        device.address,
                        rssi
                    )
                    adapter.addDevice(devices)
                    // Redraws the whole grid for each reported device.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun onPairClick(device: BleDevices) {
        // A device with a blank address is ignored without any message.
        if(!device.address.isNullOrBlank()){
            selectedDevice = device
            // Addresses are compared case-insensitively. For example, a saved "AA:BB" and a tapped
            // "aa:bb" connect directly, while an empty saved value triggers enrolment first.
            if(registeredDeviceID.isBlank()){
                 callAddDeviceAPI(device.address!!)
            }else if(registeredDeviceID.equals(device.address, ignoreCase = true)){
                
                moveToHome(device)
            }else if(!registeredDeviceID.equals(device.address, ignoreCase = true)){
                UtilClass.showSnackBar(
                    findViewById(android.R.id.content),
                    "Try connect to your registered device Only.",
                    "Ok"
                ) { }
            }
        }

    }


    private fun moveToHome(device: BleDevices){
        saveDeviceData(device)
        progressDialog.show()
        // Uses its own Handler, so the callback cleanup in onDestroy does not reach it. Home opens
        // after 10000 ms whatever the connect outcome.
        mBLEServiceOperate?.connect(device.address)
        Handler().postDelayed(
            {
                progressDialog.dismiss()
                navigateToHome()
            },
            10000
        )
    }

    private fun navigateToHome() {
        startActivity(Intent(this, BaseActivity::class.java))
        // Finishing keeps Back from returning to the pairing screen.
        finish()
    }

    private fun saveDeviceData(device: BleDevices) {
        val prefs = PreferenceHelper.defaultPrefs(this)
        prefs["keyBleName"] = device.name
        // This is the key onCreate reads into registeredDeviceID on the next visit.
        prefs["keyBleAddress"] = device.address
        prefs["keyIsConnected"] = true
    }

    private fun callAddDeviceAPI(deviceID: String){
        // Returns silently only if getString yields null; a blank token falls through to the else
        // branch.
        val token = PreferenceHelper.defaultPrefs(this).getString("KeyAuthToken", "") ?: return
        if(token.isNotBlank()){
            if (!UtilClass.isNetworkAvailable(this)) {
                UtilClass.showSnackBar(
                    findViewById(android.R.id.content),
                    getString(R.string.noNetworkErrorMsg),
                    getString(R.string.retryMsg)
                ) { }
            } else {
                // An already visible dialog is reused rather than shown twice.
                if (!progressDialog.isShowing)
                    progressDialog.show()

                val auth = "Bearer $token"
                // The request body is {"device_id": deviceID}, sent with a Bearer authorization
                // header.
                val jsonObject = JsonObject().apply {
                    addProperty("device_id", deviceID)
                }

                APICalls().getAPIService()
                    .addDevice(auth, jsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response ->
                            onDeviceResponseSuccess(response)
                        },
                        { error ->
                            onDeviceResponseFailure(error)
                        }
                    )
            }
        }else{
            UtilClass.showSnackBar(
                findViewById(R.id.container),
                "Try Login again!",
                "Cancel"
            ) { }
        }
    }

    private fun onDeviceResponseFailure(error: Throwable) {
        // selectedDevice stays set, so tapping Pair again retries with the same device.
        UtilClass.dismissCustomProgressDialog(progressDialog)
        UtilClass.showSnackBar(
            findViewById(android.R.id.content),
            "Error, Enrolling this device. Try again!",
            getString(android.R.string.ok)
        ) {

        }
    }

    private fun onDeviceResponseSuccess(response: UserDetails?) {
        // Only a response that carries a device ID moves on to connecting; any other is shown as
        // a failed enrolment.
        if(response != null && response.deviceID != null){
            UtilClass.dismissCustomProgressDialog(progressDialog)
            // moveToHome shows the progress dialog again for the connect wait.
            selectedDevice?.let { moveToHome(it) }
        } else {
            onDeviceResponseFailure(IllegalStateException("No device ID in the enrolment answer"))
        }
    }

    override fun onDestroy() {
        // The SDK's scanner outlives this screen, so its scan and pending stop end here.
        mHandler?.removeCallbacksAndMessages(null)
        if (mScanning) mBLEServiceOperate?.stopLeScan()
        // Detaching the listener stops the SDK from calling LeScanCallback on this destroyed
        // activity.
        mBLEServiceOperate?.setDeviceScanListener(null)
        super.onDestroy()
    }

}

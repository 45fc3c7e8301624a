/*
 * Exercises the add-device screen's Bluetooth LE search and pairing with Robolectric's Bluetooth
 * shadows and a per-test BackendServer. setUp gets a token and stores it as the auth token,
 * declares LE support, grants the scan and connect permissions and turns the adapter on, so each
 * test begins from a working Bluetooth state and changes only what it checks. search feeds fake
 * scan results to the registered LE callbacks and lets ten seconds pass, and pair lays out the
 * resulting list, taps a row and confirms the dialog. Outcomes are read from the server profile's
 * device_id, the stored keyBleAddress and the ble_connected flag in the pedometer library's
 * settings preferences.
 */
package net.ralnovio.viefit

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.yc.pedometer.utils.GlobalVariable
import net.ralnovio.viefit.activities.AddDeviceActivity
import net.ralnovio.viefit.activities.BaseActivity
import net.ralnovio.viefit.adapters.DeviceAdapter
import net.ralnovio.viefit.models.BleDevices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var server: BackendServer
    private lateinit var token: String
    /**
     * band is the address that gets paired and enrolled; other is a second address used to trigger
     * the refusals.
     */
    private val band = "C4:7C:8D:6A:10:01"
    private val other = "D0:00:00:00:00:02"

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        token = TestSupport.token(server)
        // commit, not apply, so the token is written before any activity reads it.
        prefs.edit().putString("KeyAuthToken", token).commit()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter()).setEnabled(true)
    }

    @After
    fun tearDown() = server.stop()

    private fun adapter(): BluetoothAdapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** Taps Search; Android's LE scan finds each (address, name); 10 s pass. */
    private fun search(activity: AddDeviceActivity, vararg found: Pair<String, String?>): RecyclerView {
        // Search is tapped first because the activity registers its LE scan callbacks only then;
        // with Bluetooth off, the bluetoothChecks test shows that none get registered.
        activity.findViewById<View>(R.id.btnSearchDevices).performClick()
        for ((address, name) in found) {
            val device = ShadowBluetoothDevice.newInstance(address)
            shadowOf(device).setName(name)
            // Each registered callback receives the device with an RSSI of -60 and an empty scan
            // record; a null name is set as given, so nameless devices are reported too.
            shadowOf(adapter()).leScanCallbacks.forEach { it.onLeScan(device, -60, ByteArray(0)) }
        }
        // Ten seconds of idle time let the scan run its course before the list is read.
        TestSupport.idleFor(10)
        return activity.findViewById(R.id.rvDevices)
    }

    /** Taps the listed device and confirms Pair. */
    private fun pair(list: RecyclerView, position: Int) {
        // Measuring and laying out the list by hand creates its view holders; without this
        // findViewHolderForAdapterPosition can return null and the !! fails.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    /**
     * A JSON null device_id becomes a Kotlin null, so "not enrolled" can be asserted with
     * assertNull.
     */
    private fun deviceOnServer() = TestSupport.api(server, "/api/profile", token = token).asJsonObject.get("device_id").let { if (it.isJsonNull) null else it.asString }

    /**
     * The connection flag lives in the library's own settings preferences, not in the default
     * ones.
     */
    private fun connected() = app.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).getBoolean("ble_connected", false)

    @Test
    fun searchListsEachBandOnceAndPairEnrolsConnectsAndOpensDashboard() {
        val add = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
        // Four reports: band twice, other once and an unnamed address. Only two rows result, so
        // repeats of an address merge and the unnamed device is not listed.
        val list = search(add, band to "B1 Band", other to "Other", band to "B1 Band", "D0:00:00:00:00:03" to null)
        assertEquals(2, list.adapter!!.itemCount)
        pair(list, 0)
        TestSupport.waitUntil("enrolment") { connected() }
        assertEquals(band, deviceOnServer())
        assertEquals(band, prefs.getString("keyBleAddress", null))
        // The dashboard is not opened right away: after 9 seconds nothing has started, and one
        // more second brings BaseActivity.
        TestSupport.idleFor(9)
        assertNull(TestSupport.nextStarted(add))
        TestSupport.idleFor(1)
        TestSupport.follow(add, BaseActivity::class.java)
    }

    /** The user's own band (any case) connects without enrolling; another band, or a failed enrolment, is refused. */
    @Test
    fun pairingBranches() {
        fun attempt(registered: String, tokenNow: String, address: String): AddDeviceActivity {
            prefs.edit().putString("keyBleAddress", registered).putString("KeyAuthToken", tokenNow).commit()
            val add = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
            pair(search(add, address to "B1 Band"), 0)
            return add
        }
        // The registered address is stored lower-cased while the band reports upper case, so
        // matching ignores case. The screen connects and opens the dashboard, and the server's
        // device_id stays null because no enrolment happens.
        val own = attempt(band.lowercase(), token, band)
        assertTrue(connected())
        TestSupport.idleFor(10)
        assertEquals(BaseActivity::class.java.name, TestSupport.nextStarted(own)?.component?.className)
        assertNull(deviceOnServer())

        // An address other than the registered one is refused with a snackbar, and the stored
        // registration is left unchanged.
        val refused = attempt(band, token, other)
        assertEquals("Try connect to your registered device Only.", TestSupport.snackbarText(refused))
        assertEquals(band, prefs.getString("keyBleAddress", null))

        // With no registered address and an invalid token, enrolment reaches the server and fails.
        val failed = attempt("", "expired", other)
        TestSupport.waitUntil("enrolment error") { TestSupport.snackbarText(failed) != null }
        assertEquals("Error, Enrolling this device. Try again!", TestSupport.snackbarText(failed))

        // A 200 answer without a device id also counts as a failed enrolment, and the pairing
        // dialog is dismissed.
        val fixture = TestSupport.answering("/api/devices" to (200 to """{"type":"primary"}""")) // no device ID
        val noId = attempt("", token, other)
        TestSupport.waitUntil("enrolment answer") { TestSupport.snackbarText(noId) != null }
        assertEquals("Error, Enrolling this device. Try again!", TestSupport.snackbarText(noId))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        fixture.stop(0)
        TestSupport.idleFor(10)
        // Ten seconds later none of the three refused or failed attempts has started a screen. The
        // last attempt's stored "" is still there, so a failed enrolment stores no address.
        for (a in listOf(refused, failed, noId)) assertNull(TestSupport.nextStarted(a))
        assertEquals("", prefs.getString("keyBleAddress", null))
    }

    /** Without LE support a dialog closes the screen; with Bluetooth off it asks to enable it and Search scans nothing. */
    @Test
    fun bluetoothChecks() {
        // With the adapter off, creating the screen asks for ACTION_REQUEST_ENABLE, and Search
        // registers no scan callback.
        shadowOf(adapter()).setEnabled(false)
        val off = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).nextStartedActivityForResult.intent.action)
        off.findViewById<View>(R.id.btnSearchDevices).performClick()
        assertTrue(shadowOf(adapter()).leScanCallbacks.isEmpty())

        // Without the LE feature a dialog appears on creation; the screen finishes only once its
        // neutral button is clicked.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        val unsupported = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(unsupported.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        TestSupport.idle()
        assertTrue(unsupported.isFinishing)
    }

    /** A device found again replaces its entry in place (latest name and signal), keeping the scan order. */
    @Test
    fun deviceListKeepsOneEntryPerAddress() {
        // The adapter is tested directly with a no-op listener. The third device shares band's
        // address, so it replaces the first entry in place with its newer name and RSSI, and the
        // first-seen order is kept.
        val list = DeviceAdapter(object : DeviceAdapter.onItemClickListener { override fun onItemClick(device: BleDevices) {} })
        listOf(BleDevices("B1", band, -80), BleDevices("Other", other, -70), BleDevices("B1 Band", band, -50)).forEach(list::addDevice)
        assertEquals(listOf(BleDevices("B1 Band", band, -50), BleDevices("Other", other, -70)), (0 until list.itemCount).map(list::getDevice))
    }
}

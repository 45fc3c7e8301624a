/*
 * Covers the launch screen's permission request and its delayed routing to the intro, device
 * pairing or the dashboard. Tests read the request Robolectric recorded and answer it through
 * onRequestPermissionsResult. nextStarted() takes started activities one at a time, so the
 * permission dialog is taken first and later checks see only the routed screen. routingOrder
 * grants every permission up front to skip the request, then checks which screen each combination
 * of stored flags opens.
 */
package net.ralnovio.viefit

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import net.ralnovio.viefit.activities.AddDeviceActivity
import net.ralnovio.viefit.activities.BaseActivity
import net.ralnovio.viefit.activities.IntroActivity
import net.ralnovio.viefit.activities.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Asks for the permissions, the user grants them, and after 3 s the intro opens once. */
    @Test
    fun freshInstallGrantingPermissionsOpensIntroOnce() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val request = shadowOf(launch).lastRequestedPermission
        // Takes the permission dialog's start off the queue, so the next nextStarted sees only the
        // routed screen.
        TestSupport.nextStarted(launch) // the system's permission dialog
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Grants the permissions in the shadow application as well, so later checks by the
        // activity pass and not only the delivered result.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // Two seconds in, nothing has started. The next second reaches the 3 s delay, the intro
        // starts, and no second start follows.
        TestSupport.idleFor(2)
        assertNull(TestSupport.nextStarted(launch))
        TestSupport.idleFor(1)
        assertEquals(IntroActivity::class.java.name, TestSupport.nextStarted(launch)?.component?.className)
        assertNull(TestSupport.nextStarted(launch))
        assertTrue(launch.isFinishing)
    }

    /** Denied: the toast, and the screen finishes; where Android asks for a rationale, its dialog instead, whose Allow asks again. */
    @Test
    fun deniedPermissionShowsToastAndFinishes() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val request = shadowOf(launch).lastRequestedPermission
        TestSupport.nextStarted(launch) // the system's permission dialog
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, // the first granted, the rest denied
                IntArray(request.requestedPermissions.size) { if (it == 0) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        assertEquals(app.getString(R.string.permissionDenied), ShadowToast.getTextOfLatestToast())
        assertTrue(launch.isFinishing)
        // Idling past the 3 s delay shows that a denied launch never routes.
        TestSupport.idleFor(3)
        assertNull(TestSupport.nextStarted(launch))

        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val second = shadowOf(again).lastRequestedPermission
        // The rationale flag is set on the first requested permission only, and it still changes
        // the outcome to the dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(second.requestedPermissions[0], true)
        again.onRequestPermissionsResult(second.requestCode, second.requestedPermissions,
                IntArray(second.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertFalse(again.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // A new request object shows that the positive button asked again rather than reusing the
        // old request.
        assertNotSame(second, shadowOf(again).lastRequestedPermission)
        assertFalse(again.isFinishing)
    }

    /** A paired band wins over login and registration; either of those opens pairing; else the intro. */
    @Test
    fun routingOrder() {
        fun routeWith(vararg flags: String): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(app)
            // Clears all default preferences, then sets each flag to true. This apply is Kotlin's
            // scope function on the editor, so the single commit writes everything at once.
            prefs.edit().clear().apply { flags.forEach { putBoolean(it, true) } }.commit()
            // Granting all four permissions up front skips the request, so the launch screen goes
            // straight to its delayed routing.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            // Waits out the 3 s delay before reading which screen started.
            TestSupport.idleFor(3)
            return TestSupport.nextStarted(launch)?.component?.className
        }
        assertEquals(IntroActivity::class.java.name, routeWith())
        assertEquals(AddDeviceActivity::class.java.name, routeWith("KeyIsRegistered"))
        assertEquals(AddDeviceActivity::class.java.name, routeWith("isLoggedInKey"))
        // keyIsConnected together with both other flags opens the dashboard, not pairing.
        assertEquals(BaseActivity::class.java.name, routeWith("keyIsConnected", "isLoggedInKey", "KeyIsRegistered"))
    }
}

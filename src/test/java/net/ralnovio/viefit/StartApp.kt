package net.ralnovio.viefit

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import net.ralnovio.viefit.activities.IntroActivity
import net.ralnovio.viefit.activities.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.BackendServer
import java.io.File

/**
 * The app's start (README): runs VieFit in Robolectric from LaunchActivity as a fresh install,
 * with the user granting the permissions asked for, against the server replacement started with
 * the primary account given by -Dviefit.email, -Dviefit.password, -Dviefit.first, -Dviefit.last
 * (and -Dviefit.port, 0 for any free port). Saves target/screens/launch.png and intro.png.
 * Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = BackendServer(System.getProperty("viefit.port", "0").toInt(),
                System.getProperty("viefit.email", TestSupport.PRIMARY_EMAIL),
                System.getProperty("viefit.password", TestSupport.PRIMARY_PASSWORD),
                System.getProperty("viefit.first", "Olivia"), System.getProperty("viefit.last", "Owner"))
        server.start()
        System.setProperty("viefit.api.url", "http://127.0.0.1:${server.port}")
        try {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val request = shadowOf(launch).lastRequestedPermission
            TestSupport.nextStarted(launch) // the system's permission dialog
            if (request != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
                launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            screenshot(launch, "launch")
            TestSupport.idleFor(3)
            screenshot(TestSupport.follow(launch, IntroActivity::class.java), "intro")
        } finally {
            server.stop()
        }
    }

    private fun screenshot(activity: android.app.Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}

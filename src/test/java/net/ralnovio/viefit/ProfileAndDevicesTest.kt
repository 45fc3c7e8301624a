/*
 * Covers the dashboard's profile and device screens for a primary user. dashboard writes the user
 * type and any given values into default preferences before starting BaseActivity, and open clicks
 * a button in its bottom primary bar and follows the screen that starts. The photo tests go
 * through choosePhoto, which picks Gallery or Camera, grants the permission the screen asked for
 * and returns the picker intent; results are then fed back with receiveResult. They run in native
 * graphics mode, which the pixel and decoding checks rely on. The device test sets a tall screen
 * so the list can lay out all ten rows as children.
 */
package net.ralnovio.viefit

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.ralnovio.viefit.activities.BaseActivity
import net.ralnovio.viefit.activities.DeviceActivity
import net.ralnovio.viefit.activities.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileAndDevicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /** The dashboard of a primary user (no band paired), with these stored values. */
    private fun dashboard(vararg values: Pair<String, Any>): BaseActivity {
        // Int values are stored with putInt and all others as strings via toString(), so gender,
        // age, height and weight go in as ints. commit writes them before the activity starts.
        prefs.edit().putString("KeyUserType", "primary").apply {
            values.forEach { (k, v) -> if (v is Int) putInt(k, v) else putString(k, v.toString()) }
        }.commit()
        return Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    }

    private fun <T : Activity> open(dashboard: BaseActivity, button: Int, screen: Class<T>): T {
        dashboard.findViewById<View>(R.id.bottomPrimaryBar).findViewById<View>(button).performClick()
        return TestSupport.follow(dashboard, screen)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the photo button, picks the option, grants its permission; returns the picker's intent. */
    private fun choosePhoto(profile: EditProfileActivity, option: Int, permission: String): Intent {
        // The chooser lists Gallery at index 0 and Camera at index 1, which is the option number
        // callers pass.
        profile.findViewById<View>(R.id.btnProfileImage).performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Gallery", "Camera"), shadowOf(dialog).items.map { it.toString() })
        shadowOf(dialog).clickOnItem(option)
        // Only the first requested permission is compared with the expected one. All requested
        // permissions are then granted in the shadow, and the result callback is called directly
        // with every result set to granted.
        val request = shadowOf(profile).lastRequestedPermission
        assertEquals(permission, request.requestedPermissions[0])
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Each call to nextStartedActivityForResult takes one entry, so entries such as the
        // permission request are skipped until one carries the capture or pick action. If none is
        // left, null ends the sequence and first throws.
        return generateSequence { shadowOf(profile).nextStartedActivityForResult?.intent }  // past the permission dialog
                .first { it.action == MediaStore.ACTION_IMAGE_CAPTURE || it.action == Intent.ACTION_PICK }
    }

    /**
     * The cast fails if the image view holds anything other than a bitmap drawable.
     */
    private fun shown(profile: EditProfileActivity): Bitmap =
            (profile.findViewById<ImageView>(R.id.ivProfile).drawable as BitmapDrawable).bitmap

    /** Job 18: the profile button shows the stored details; a camera photo is stored and shown on the next visit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profileShowsStoredDetailsAndKeepsCameraPhoto() {
        // A stored gender of 1 is shown as FEMALE, and age, height and weight are shown with their
        // unit suffixes.
        val dashboard = dashboard("KeyFirstName" to "Olivia", "KeyLastName" to "Owner", "keyGender" to 1,
                "keyAge" to 34, "keyHeight" to 168, "keyWeight" to 61)
        val profile = open(dashboard, R.id.btnProfile, EditProfileActivity::class.java)
        assertEquals(listOf("PROFILE", "Olivia Owner", "FEMALE", "34 YRS", "168 CM", "61 KGS"),
                listOf(R.id.actionbar_tv_title, R.id.tvFullName, R.id.tvGenderValue, R.id.tvAgeValue,
                        R.id.tvHeightValue, R.id.tvWeightValue).map { profile.text(it) })

        val capture = choosePhoto(profile, 1, Manifest.permission.CAMERA)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // A 40x30 solid red bitmap is returned as the camera's "data" extra, and the view then
        // shows a bitmap 40 wide.
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertEquals(40, shown(profile).width)
        // The action bar's left icon closes the profile screen.
        profile.findViewById<View>(R.id.actionbar_iv_left).performClick()
        assertTrue(profile.isFinishing)

        // Reopening from the same dashboard still shows a 40x30 image whose centre is red, so the
        // photo was stored and not just held by the closed view. The colour thresholds allow for
        // lossy JPEG.
        val again = open(dashboard, R.id.btnProfile, EditProfileActivity::class.java)
        val bitmap = shown(again)
        assertEquals(listOf(40, 30), listOf(bitmap.width, bitmap.height))
        assertTrue(Color.red(bitmap.getPixel(20, 15)) > 240 && Color.green(bitmap.getPixel(20, 15)) < 16)
    }

    /**
     * A gallery photo is stored in preferences as Base64 JPEG and decoded again on resume; a
     * cancelled pick and a capture without its picture keep it; a stored 0 gender shows MALE.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profilePhotoRoundTripThroughPreferences() {
        // The screen gets this URI as the picked item, and the test loads the same URI itself to
        // learn the expected size.
        val uri = Uri.parse("content://media/external/images/media/7")
        val picked = MediaStore.Images.Media.getBitmap(app.contentResolver, uri)
        val controller = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        val profile = controller.get()
        // No gender is stored in this test, and the screen shows MALE.
        assertEquals("MALE", profile.text(R.id.tvGenderValue))
        val pick = choosePhoto(profile, 0, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(listOf(Intent.ACTION_PICK, "image/*"), listOf(pick.action, pick.type))
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))

        val storedText = prefs.getString("KeyProfileImage", "")
        // The preference holds Base64 text; decoding it gives an image with the picked bitmap's
        // width and height.
        val stored = Base64.decode(storedText, Base64.DEFAULT)
        val decoded = BitmapFactory.decodeByteArray(stored, 0, stored.size)
        assertEquals(listOf(picked.width, picked.height), listOf(decoded.width, decoded.height))

        // A cancelled pick with null data, then a camera result without a "data" extra: the stored
        // string must survive both.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_CANCELED, null)
        val capture = choosePhoto(profile, 1, Manifest.permission.CAMERA)
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, Intent())
        assertEquals(storedText, prefs.getString("KeyProfileImage", ""))

        // The view is cleared before pause and resume, so the image that reappears can only come
        // from the stored preference.
        profile.findViewById<ImageView>(R.id.ivProfile).setImageDrawable(null)
        controller.pause().resume()
        assertEquals(listOf(picked.width, picked.height), listOf(shown(profile).width, shown(profile).height))
    }

    /** Job 19: the device button lists ten settings rows with their icons; a tap says Coming Soon; back closes. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun deviceSettingsListTenRowsComingSoonAndBack() {
        val device = open(dashboard(), R.id.btnDevice, DeviceActivity::class.java)
        val list = device.findViewById<RecyclerView>(R.id.recyclerView_activitys)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("PHONE", "SMS", "APP", "ALARM", "SEDENTARY REMINDER", "FIND DEVICE", "SHARE TO TAKE PICTURE",
                "LIGHT UP", "DISPLAY TIMEOUT", "GENERAL"), rows.map { it.findViewById<TextView>(R.id.tv_device_title).text })
        // createdFromResId names the drawable resource each row's icon was loaded from, so both
        // titles and icons are checked in row order.
        assertEquals(listOf(R.drawable.icon_phone, R.drawable.icon_sms, R.drawable.icon_app, R.drawable.icon_alarm,
                R.drawable.icon_sedentary, R.drawable.icon_find, R.drawable.icon_camera_device, R.drawable.icon_lightup,
                R.drawable.icon_d_timeout, R.drawable.icon_general),
                rows.map { shadowOf(it.findViewById<ImageView>(R.id.iv_device_icon).drawable).createdFromResId })
        // Row 6 is the picture-sharing row, and like the other rows it only shows a Coming Soon
        // toast.
        rows[6].performClick()
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast())
        device.findViewById<View>(R.id.iv_device_back).performClick()
        assertTrue(device.isFinishing)
    }
}

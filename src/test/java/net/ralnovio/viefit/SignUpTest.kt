/*
 * Drives the intro and sign-up screens under Robolectric against a BackendServer started before
 * each test and stopped after it. Each test checks what a screen shows, which screen it starts
 * next and what it stores in the default shared preferences. Most tests build one activity
 * directly and act on it through the tap, type and drag helpers. TestSupport.follow then builds
 * the next activity from the intent the screen started. Steps that need the server are awaited
 * with waitForNext or TestSupport.waitUntil, because their answers arrive on other threads. The
 * last test runs the whole chain and reads the new account back from the server.
 */
package net.ralnovio.viefit

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sdsmdg.harjot.crollerTest.Croller
import com.zenderia.viefit.activities.GenderActivity
import com.zenderia.viefit.activities.HeightActivity
import com.zenderia.viefit.activities.WeightActivity
import net.ralnovio.viefit.activities.AccessCodeActivity
import net.ralnovio.viefit.activities.AddDeviceActivity
import net.ralnovio.viefit.activities.AgeActivity
import net.ralnovio.viefit.activities.IntroActivity
import net.ralnovio.viefit.activities.LoginActivity
import net.ralnovio.viefit.activities.NewPasswordActivity
import net.ralnovio.viefit.activities.ValidateEmailId
import net.ralnovio.viefit.customViews.SimpleSearchDialogCompat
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.util.Calendar

/** Jobs 2-9: the intro and the sign-up screens, as a new user goes through them. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the default shared preferences afresh and sees what the
     * screens committed since the last read.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Set in start, so every test gets its own server with only the primary account on it.
     */
    private lateinit var server: BackendServer

    @Before fun start() { server = TestSupport.startServer() }
    @After fun stop() = server.stop()

    @Test
    fun introShowsSixSlidesAndItsButtonsOpenSignUpAndLogin() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // inflated and laid out before any lookup.
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val pager = intro.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(6, pager.adapter!!.count)
        // pageTitles reads only the pages the pager currently holds as children, so the first
        // child is slide 1 while page 0 is shown.
        assertEquals(app.getString(R.string.intro_title_1), pageTitles(pager).first())
        // Jumping to the last page makes the pager hold the pages around index 5, which brings
        // slide 6's title among its children once the looper has idled.
        pager.currentItem = 5
        TestSupport.idle()
        assertTrue(pageTitles(pager).contains(app.getString(R.string.intro_title_6)))
        tap(intro, R.id.signUpBtn)
        // nextStarted removes the intent it returns, so the login check below sees only the intent
        // started by the login button.
        assertEquals(ValidateEmailId::class.java.name, TestSupport.nextStarted(intro)?.component?.className)
        tap(intro, R.id.loginBtn)
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted(intro)?.component?.className)
    }

    @Test
    fun emailCheckPicksCountryRefusesKnownEmailAndOpensAccessCode() {
        val screen = Robolectric.buildActivity(ValidateEmailId::class.java).setup().get()
        // With both fields empty, one tap must set an error on both input layouts at once.
        tap(screen, R.id.btnValidNext)
        assertEquals(app.getString(R.string.emptyEmailError), error(screen, R.id.textInputLayout_email))
        assertEquals(app.getString(R.string.emptyCountryError), error(screen, R.id.textInputLayout_country))

        tap(screen, R.id.editText_country)
        // The country field opens a search dialog, and the latest dialog is taken to be it.
        val dialog = ShadowDialog.getLatestDialog() as SimpleSearchDialogCompat<*>
        val list = dialog.recyclerView!!
        assertTrue(list.adapter!!.itemCount > 200)
        dialog.searchBox!!.setText("indo")
        // The filter result is awaited by running the looper rather than read straight after
        // typing.
        TestSupport.waitUntil("the filtered countries") { list.adapter!!.itemCount == 1 }
        // clickRow lays the list out first, because without a layout the list has no view holder
        // to click.
        clickRow(list, 0)
        assertEquals("Indonesia", text(screen, R.id.editText_country))
        assertFalse(dialog.isShowing)

        // The primary account's email in upper case must still be refused, so the known-email
        // check must ignore case.
        type(screen, R.id.editText_email, TestSupport.PRIMARY_EMAIL.uppercase())
        tap(screen, R.id.btnValidNext)
        TestSupport.waitUntil("the refusal") { TestSupport.snackbarText(screen) != null }
        assertEquals("Check your email address and Try again!", TestSupport.snackbarText(screen))
        // After the refusal no screen may have been started.
        assertNull(TestSupport.nextStarted(screen))

        type(screen, R.id.editText_email, "New.User@Viefit.test")
        tap(screen, R.id.btnValidNext)
        TestSupport.follow(waitForNext(screen), AccessCodeActivity::class.java)
        // The email was typed in mixed case but is stored in lower case.
        assertEquals("new.user@viefit.test", prefs.getString("KeyEmail", null))
        assertEquals("Indonesia", prefs.getString("KeyCountry", null))
    }

    @Test
    fun accessCodeRefusesWrongCodeAndAcceptsTheInvite() {
        // The invite has to exist on the server before the access-code screen checks a code.
        val code = invite("new.user@viefit.test")
        val access = passEmailCheck("new.user@viefit.test", "India")
        type(access, R.id.editText_otp, "WRONG1")
        tap(access, R.id.btnOTPNext)
        TestSupport.waitUntil("the error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertNull(TestSupport.nextStarted(access))

        type(access, R.id.editText_otp, " $code ")
        tap(access, R.id.btnOTPNext)
        TestSupport.follow(waitForNext(access), NewPasswordActivity::class.java)
        assertEquals(code, prefs.getString("KeyAccessCode", null))
    }

    @Test
    fun newPasswordIsSavedAndGenderOpens() {
        val screen = Robolectric.buildActivity(NewPasswordActivity::class.java).setup().get()
        // Both fields get the same value, so the screen takes its success path.
        type(screen, R.id.editText_password, "Abcde1!")
        type(screen, R.id.editText_cPassword, "Abcde1!")
        tap(screen, R.id.btnSignUp)
        assertEquals(app.getString(R.string.password_success), ShadowToast.getTextOfLatestToast())
        TestSupport.follow(screen, GenderActivity::class.java)
        assertEquals("Abcde1!", prefs.getString("KeyPassword", null))
    }

    @Test
    fun genderRadioSwapsImagesAndNextSavesItForHeight() {
        val screen = Robolectric.buildActivity(GenderActivity::class.java).setup().get()
        tap(screen, R.id.rbFemale)
        assertEquals(R.drawable.gender_f, imageRes(screen, R.id.genderIV))
        // createdFromResId identifies which drawable resource was set as the circle's background.
        assertEquals(R.drawable.female_circle, shadowOf(screen.findViewById<View>(R.id.imageCircle).background).createdFromResId)
        tap(screen, R.id.rbMale)
        assertEquals(R.drawable.gender_m, imageRes(screen, R.id.genderIV))
        assertEquals(R.drawable.male_circle, shadowOf(screen.findViewById<View>(R.id.imageCircle).background).createdFromResId)
        // Female is picked last, so Next must store 1 in keyGender.
        tap(screen, R.id.rbFemale)
        tap(screen, R.id.btnNext)
        assertEquals(1, prefs.getInt("keyGender", -1))
        val height = TestSupport.follow(screen, HeightActivity::class.java)
        // The height screen shows the female image, taken from the stored gender.
        assertEquals(R.drawable.gender_f, imageRes(height, R.id.ivGender))
    }

    @Test
    fun heightDialSavesCentimetresAndWeightOpens() {
        val screen = Robolectric.buildActivity(HeightActivity::class.java).setup().get()
        val dial = screen.findViewById<Croller>(R.id.croller)
        assertEquals("67", text(screen, R.id.tvValue))
        // A touch at the right edge, halfway down, is 3 o'clock on the dial. The range 67..240
        // spans 173, a quarter of that is 43.25, and 67 + 43 gives the 110 expected.
        drag(dial, dial.width.toFloat(), dial.height / 2f) // to 3 o'clock: a quarter of 67..240
        assertEquals(110, dial.progress)
        assertEquals("110", text(screen, R.id.tvValue))
        tap(screen, R.id.btnNext)
        assertEquals(110, prefs.getInt("keyHeight", -1))
        TestSupport.follow(screen, WeightActivity::class.java)
    }

    @Test
    fun weightDialSavesKilogramsAndAgeOpens() {
        val screen = Robolectric.buildActivity(WeightActivity::class.java).setup().get()
        assertEquals("10", text(screen, R.id.tvValue))
        // Setting progress directly skips touch handling but must still update the value label.
        screen.findViewById<Croller>(R.id.croller).progress = 72
        assertEquals("72", text(screen, R.id.tvValue))
        tap(screen, R.id.btnNext)
        assertEquals(72, prefs.getInt("keyWeight", -1))
        TestSupport.follow(screen, AgeActivity::class.java)
    }

    /** The whole sign-up: what each screen stores reaches the server's new account. */
    @Test
    fun signUpRegistersWithEveryStoredValueAndOpensPairing() {
        // The invite names Sam, and the first name stored after registration comes from that
        // invite.
        val code = invite("sam@viefit.test")
        val access = passEmailCheck("sam@viefit.test", "India")
        type(access, R.id.editText_otp, code)
        tap(access, R.id.btnOTPNext)
        val password = TestSupport.follow(waitForNext(access), NewPasswordActivity::class.java)
        type(password, R.id.editText_password, "Sam#2024x")
        type(password, R.id.editText_cPassword, "Sam#2024x")
        tap(password, R.id.btnSignUp)
        val gender = TestSupport.follow(password, GenderActivity::class.java)
        tap(gender, R.id.rbFemale)
        tap(gender, R.id.btnNext)
        val height = TestSupport.follow(gender, HeightActivity::class.java)
        height.findViewById<Croller>(R.id.croller).progress = 168
        tap(height, R.id.btnNext)
        val weight = TestSupport.follow(height, WeightActivity::class.java)
        weight.findViewById<Croller>(R.id.croller).progress = 61
        tap(weight, R.id.btnNext)
        val age = TestSupport.follow(weight, AgeActivity::class.java)
        assertEquals(R.drawable.gender_f, imageRes(age, R.id.ivGender))
        // The age dial stores a birth year. Progress 75 must show 1990, and keyAge is the current
        // year minus 1990.
        age.findViewById<Croller>(R.id.croller).progress = 75
        assertEquals("1990", text(age, R.id.tvValue))
        tap(age, R.id.btnNext)

        // waitForNext only peeks, so nextStarted can still take the intent to the device-pairing
        // screen.
        val next = waitForNext(age).let { TestSupport.nextStarted(it)!! }
        assertEquals(AddDeviceActivity::class.java.name, next.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK and the age screen finishing mean sign-up cannot be returned to
        // with Back.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(age.isFinishing)
        val years = Calendar.getInstance().get(Calendar.YEAR) - 1990
        assertEquals(years, prefs.getInt("keyAge", -1))
        assertTrue(prefs.getBoolean("KeyIsRegistered", false))
        // An account created through an invite is stored as secondary.
        assertEquals("secondary", prefs.getString("KeyUserType", null))
        assertEquals("Sam", prefs.getString("KeyFirstName", null))
        // The profile is read with the auth token the app stored, so it shows what the
        // registration request sent.
        val profile = TestSupport.api(server, "/api/profile", token = prefs.getString("KeyAuthToken", null)).asJsonObject
        assertEquals("sam@viefit.test", profile["email"].asString)
        assertEquals("India", profile["country"].asString)
        assertEquals("female", profile["gender"].asString)
        assertEquals(168, profile["height"].asInt)
        assertEquals(61, profile["weight"].asInt)
        assertEquals(years, profile["age"].asInt)
        // Once registration succeeds, the password must no longer be kept in preferences.
        assertNull(prefs.getString("KeyPassword", null))
    }

    // ---- steps of a user and of the inviting primary account

    private fun passEmailCheck(email: String, country: String): AccessCodeActivity {
        val screen = Robolectric.buildActivity(ValidateEmailId::class.java).setup().get()
        type(screen, R.id.editText_email, email)
        // The country is typed directly instead of picked in the search dialog.
        type(screen, R.id.editText_country, country)
        tap(screen, R.id.btnValidNext)
        return TestSupport.follow(waitForNext(screen), AccessCodeActivity::class.java)
    }

    /** The primary account invites [email] on the server and the code it was given is returned. */
    private fun invite(email: String): String {
        // Posts the invite with the primary account's token and returns the invite_code field of
        // the answer.
        return TestSupport.api(server, "/api/invites", """{"first_name":"Sam","last_name":"Lee","invitee_email":"$email"}""",
                TestSupport.token(server)).asJsonObject.get("invite_code").asString
    }

    private fun waitForNext(activity: Activity): Activity {
        // peekNextStartedActivity leaves the intent in place, so a later follow or nextStarted can
        // still take it.
        TestSupport.waitUntil("the next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return activity
    }

    /**
     * Only attached children are read, not every adapter page.
     */
    private fun pageTitles(pager: ViewPager) =
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.titleTv).text.toString() }

    private fun clickRow(list: RecyclerView, position: Int) {
        // The dialog's list has no layout under the test, so it is measured and laid out at 720 x
        // 1200 to bind the rows. Without this, findViewHolderForAdapterPosition returns null and
        // the !! below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1200)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestSupport.idle()
    }

    private fun drag(view: View, x: Float, y: Float) {
        // Down, move and up all happen at one point with time 0, so the dial sees a touch at just
        // that position.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        TestSupport.idle()
    }

    /**
     * Resolves which drawable resource an ImageView was given, from Robolectric's record of its
     * creation.
     */
    private fun imageRes(activity: Activity, id: Int) =
            shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId
}

/*
 * Drives the login and password-reset screens under Robolectric against a BackendServer that is
 * started before each test and stopped after it. Login is reached the way a user reaches it, from
 * the intro screen's login button. A successful login is checked twice: on the server, where the
 * stored token must open the profile endpoint, and locally, in the fields copied into default
 * shared preferences. A refused login and three reset outcomes are judged by the toast or snackbar
 * text the screen shows. Server answers arrive asynchronously, so each assertion on them waits
 * first for the visible result.
 */
package net.ralnovio.viefit

import android.preference.PreferenceManager
import android.support.design.R as DesignR
import android.view.View
import net.ralnovio.viefit.activities.AddDeviceActivity
import net.ralnovio.viefit.activities.EditProfileActivity
import net.ralnovio.viefit.activities.IntroActivity
import net.ralnovio.viefit.activities.LoginActivity
import net.ralnovio.viefit.activities.ResetPassword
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
import org.robolectric.shadows.ShadowToast
import server.BackendServer

/** Jobs 10 and 11: login (a token, then the profile; a refused login) and the password reset. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every access asks PreferenceManager again for the
     * application's default preferences.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var server: BackendServer

    @Before fun start() { server = TestSupport.startServer() }
    @After fun stop() = server.stop()

    @Test
    fun memberGetsATokenThenItsProfileIsStoredAndPairingOpens() {
        // The member is registered on the server with a token from the same server before the
        // login screen opens, so the credentials typed below exist.
        TestSupport.member(server, TestSupport.token(server), "Fay", "female")
        val login = openLogin()
        // With both fields empty the tap only sets the two field errors; the password error is
        // literal text rather than a string resource.
        tap(login, R.id.btnLogin)
        assertEquals(app.getString(R.string.emptyEmailError), error(login, R.id.textInputLayout_email))
        assertEquals("Enter password", error(login, R.id.textInputLayout_password))

        type(login, R.id.editText_email, "fay@viefit.test")
        type(login, R.id.editText_password, "Pass@123")
        tap(login, R.id.btnLogin)
        // Login answers asynchronously, so the test waits until some activity has been started
        // before it asserts which one.
        TestSupport.waitUntil("the next screen") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(AddDeviceActivity::class.java.name, TestSupport.nextStarted(login)?.component?.className)
        assertTrue(login.isFinishing)
        // The non-null assertion fails at once if no token was stored; the profile call below then
        // proves the server itself issued and accepts that token.
        val token = prefs.getString("KeyAuthToken", null)!!
        assertEquals("fay@viefit.test", TestSupport.api(server, "/api/profile", token = token).asJsonObject["email"].asString) // a token the server issued
        assertEquals("Fay", prefs.getString("KeyFirstName", null))
        assertEquals("M", prefs.getString("KeyLastName", null))
        assertEquals("secondary", prefs.getString("KeyUserType", null))
        assertEquals("fay@viefit.test", prefs.getString("KeyEmail", null))
        // After login the password must not be kept in preferences, only the token and the profile
        // fields.
        assertNull(prefs.getString("KeyPassword", null))
        assertTrue(prefs.getBoolean("isLoggedInKey", false))
        // A freshly opened profile screen shows the stored gender upper-cased, which ties the
        // server's value to what the user sees.
        assertEquals("FEMALE", text(Robolectric.buildActivity(EditProfileActivity::class.java).setup().get(), R.id.tvGenderValue))
    }

    @Test
    fun wrongPasswordIsRefusedAndForgotPasswordOpensReset() {
        val login = openLogin()
        type(login, R.id.editText_email, TestSupport.PRIMARY_EMAIL)
        type(login, R.id.editText_password, "Wrong@123")
        tap(login, R.id.btnLogin)
        // The wrong password only surfaces as a toast, so the wait is on the toast; afterwards no
        // screen has started, no token is stored and the logged-in flag is still false.
        TestSupport.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.invalid_login), ShadowToast.getTextOfLatestToast())
        assertNull(TestSupport.nextStarted(login))
        assertNull(prefs.getString("KeyAuthToken", null))
        assertFalse(prefs.getBoolean("isLoggedInKey", false))

        tap(login, R.id.btnForgotPassword)
        // TestSupport.follow expects ResetPassword to be the screen that Forgot password starts.
        TestSupport.follow(login, ResetPassword::class.java)
    }

    /** Known email: the server's message, and Okay closes the screen; unknown: the HTTP error's "msg"; an error body without one: the default text. */
    @Test
    fun resetPasswordShowsTheServersMessageForKnownAndUnknownEmail() {
        val known = Robolectric.buildActivity(ResetPassword::class.java).setup().get()
        // The empty-field error appears before any request is made, as on the login screen.
        tap(known, R.id.btnResetPassword)
        assertEquals(app.getString(R.string.emptyEmailError), error(known, R.id.textInputLayout_email))
        type(known, R.id.editText_email, TestSupport.PRIMARY_EMAIL)
        tap(known, R.id.btnResetPassword)
        TestSupport.waitUntil("the message") { TestSupport.snackbarText(known) != null }
        assertEquals("A password reset link has been issued for ${TestSupport.PRIMARY_EMAIL}.", TestSupport.snackbarText(known))
        // The snackbar's action button is found by the design library's id in the decor view; for
        // a known email it finishes the screen, while for an unknown one (below) the screen stays
        // open.
        known.window.decorView.findViewById<View>(DesignR.id.snackbar_action).performClick()
        assertTrue(known.isFinishing)

        val unknown = Robolectric.buildActivity(ResetPassword::class.java).setup().get()
        type(unknown, R.id.editText_email, "nobody@viefit.test")
        tap(unknown, R.id.btnResetPassword)
        TestSupport.waitUntil("the message") { TestSupport.snackbarText(unknown) != null }
        assertEquals("We can't find a user with that e-mail address.", TestSupport.snackbarText(unknown))
        unknown.window.decorView.findViewById<View>(DesignR.id.snackbar_action).performClick()
        assertFalse(unknown.isFinishing)

        // Three error bodies: empty, plain text, and JSON with no msg field; all three must fall
        // back to the same default text.
        for (body in listOf("", "Bad Gateway", """{"error":"down"}""")) { // an error without a "msg"
            // Each iteration's fixture answers the reset path with a 502 and that body, and it is
            // stopped at the end of the iteration so the next body gets a fixture of its own.
            val fixture = TestSupport.answering("/api/password/email" to (502 to body))
            val failed = Robolectric.buildActivity(ResetPassword::class.java).setup().get()
            type(failed, R.id.editText_email, TestSupport.PRIMARY_EMAIL)
            tap(failed, R.id.btnResetPassword)
            TestSupport.waitUntil("the message") { TestSupport.snackbarText(failed) != null }
            assertEquals("An error occurred", TestSupport.snackbarText(failed))
            fixture.stop(0)
        }
    }

    /**
     * Starts from the intro screen and returns the LoginActivity that its login button starts.
     */
    private fun openLogin(): LoginActivity {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        tap(intro, R.id.loginBtn)
        return TestSupport.follow(intro, LoginActivity::class.java)
    }
}

/*
 * Checks the rules that the sign-up and login flows share: InputTextValidation's email, country,
 * access code, password, confirm and empty-text checks, the height and weight dials' unit
 * conversion, the age dial, and how ApiError picks its message. Each field rule runs through
 * check, which puts text into a real field on a started screen and returns both the rule's result
 * and the error the layout then shows. That way a rule is judged by what it returns and by what
 * the user sees. Only the age test needs the backend, so the server is nullable and the @After
 * method stops it only when it was started.
 */
package net.ralnovio.viefit

import android.app.Activity
import android.preference.PreferenceManager
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import com.sdsmdg.harjot.crollerTest.Croller
import com.zenderia.viefit.activities.HeightActivity
import com.zenderia.viefit.activities.WeightActivity
import net.ralnovio.viefit.activities.AccessCodeActivity
import net.ralnovio.viefit.activities.AgeActivity
import net.ralnovio.viefit.activities.NewPasswordActivity
import net.ralnovio.viefit.activities.ValidateEmailId
import net.ralnovio.viefit.apiCall.ApiError
import net.ralnovio.viefit.validation.InputTextValidation
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import server.BackendServer
import java.io.IOException
import java.util.Calendar

/** The rules the sign-up and login jobs rest on: input validation, unit conversions, the age, ApiError. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private var server: BackendServer? = null

    @After fun stop() { server?.stop() }

    /** Runs [rule] on the screen's field [fieldId] holding [input]; returns its result and the error shown. */
    private fun check(screen: Activity, fieldId: Int, layoutId: Int, input: String,
                      rule: InputTextValidation.(TextInputEditText, TextInputLayout) -> Boolean): Pair<Boolean, String?> {
        val field = screen.findViewById<TextInputEditText>(fieldId)
        val layout = screen.findViewById<TextInputLayout>(layoutId)
        field.setText(input)
        // A fresh InputTextValidation bound to the screen is the receiver, which lets one helper
        // call any validate method passed as a lambda.
        return InputTextValidation(screen).rule(field, layout) to layout.error?.toString()
    }

    @Test
    fun emailCountryAndAccessCodeRules() {
        val email = Robolectric.buildActivity(ValidateEmailId::class.java).setup().get()
        val e = R.id.editText_email to R.id.textInputLayout_email
        val mail: InputTextValidation.(TextInputEditText, TextInputLayout) -> Boolean = { f, l -> validateEmail(f, l) }
        // An empty email gets its own message; a missing domain and a space with no @ both get the
        // format error.
        assertEquals(false to app.getString(R.string.emptyEmailError), check(email, e.first, e.second, "", mail))
        assertEquals(false to app.getString(R.string.validEmailError), check(email, e.first, e.second, "sam@", mail))
        assertEquals(false to app.getString(R.string.validEmailError), check(email, e.first, e.second, "sam viefit.test", mail))
        assertEquals(true to null, check(email, e.first, e.second, "sam@viefit.test", mail))
        val country: InputTextValidation.(TextInputEditText, TextInputLayout) -> Boolean = { f, l -> validateCountry(f, l) }
        assertEquals(false to app.getString(R.string.emptyCountryError),
                check(email, R.id.editText_country, R.id.textInputLayout_country, "", country))
        assertEquals(true to null, check(email, R.id.editText_country, R.id.textInputLayout_country, "India", country))

        val access = Robolectric.buildActivity(AccessCodeActivity::class.java).setup().get()
        val code: InputTextValidation.(TextInputEditText, TextInputLayout) -> Boolean = { f, l -> validateAccessCode(f, l) }
        assertEquals(false to app.getString(R.string.emptyOTPError), check(access, R.id.editText_otp, R.id.textInputLayout_otp, "", code))
        // Four characters fail with the length error and five pass.
        assertEquals(false to app.getString(R.string.otpLimitError), check(access, R.id.editText_otp, R.id.textInputLayout_otp, "ABCD", code))
        assertEquals(true to null, check(access, R.id.editText_otp, R.id.textInputLayout_otp, "ABCDE", code))
    }

    @Test
    fun passwordRuleConfirmMatchAndEmptyText() {
        val screen = Robolectric.buildActivity(NewPasswordActivity::class.java).setup().get()
        val p = R.id.editText_password to R.id.textInputLayout_password
        val rule: InputTextValidation.(TextInputEditText, TextInputLayout) -> Boolean = { f, l -> validatePassword(f, l) }
        val refused = app.getString(R.string.passwordError)
        assertEquals(false to app.getString(R.string.emptyPasswordError), check(screen, p.first, p.second, "", rule))
        // The failing inputs lack, in turn, an upper-case letter, a lower-case letter, a digit and
        // a special character, or are too short (5) or too long (21). The passing ones are 7 and
        // 20 characters long.
        for (bad in listOf("abcde1!", "ABCDE1!", "Abcdef!", "Abcdef1", "Ab1!x", "Abcdefghij1!abcdefghi"))
            // The bad input is the assertion message, so a failure names it.
            assertEquals(bad, false to refused, check(screen, p.first, p.second, bad, rule))
        assertEquals(true to null, check(screen, p.first, p.second, "Abcde1!", rule))
        assertEquals(true to null, check(screen, p.first, p.second, "Abcdefghij1!abcdefgh", rule))

        val confirm = screen.findViewById<TextInputLayout>(R.id.textInputLayout_cPassword)
        val v = InputTextValidation(screen)
        // The confirm check compares two plain strings. An empty confirmation and a mismatch set
        // different errors, and a match clears the error.
        assertFalse(v.validateConfirmPassword("Abcde1!", "", confirm))
        assertEquals(app.getString(R.string.emptyCPasswordError), confirm.error)
        assertFalse(v.validateConfirmPassword("Abcde1!", "Abcde1?", confirm))
        assertEquals(app.getString(R.string.confirmPasswordErrorMsg), confirm.error)
        assertTrue(v.validateConfirmPassword("Abcde1!", "Abcde1!", confirm))
        assertNull(confirm.error)

        val empty: InputTextValidation.(TextInputEditText, TextInputLayout) -> Boolean = { f, l -> validateEmptyText(f, l, "password") }
        // With the name "password" the error reads "Enter password", the same text the login
        // screen shows for an empty password.
        assertEquals(false to "Enter password", check(screen, p.first, p.second, "", empty))
        assertEquals(true to null, check(screen, p.first, p.second, "x", empty))
    }

    /** Inches and pounds are stored as whole centimetres and kilograms; switching unit restarts the dial. */
    @Test
    fun inchToCentimetreAndPoundToKilogram() {
        fun height(inch: Boolean, value: Int): Int {
            val screen = Robolectric.buildActivity(HeightActivity::class.java).setup().get()
            // Choosing inches moves the dial to a different start (24 instead of 67), and that
            // start is asserted before the value is set.
            if (inch) tap(screen, R.id.rbInch)
            assertEquals(if (inch) 24 else 67, dial(screen).progress)
            dial(screen).progress = value
            tap(screen, R.id.btnNext)
            return prefs.getInt("keyHeight", -1)
        }
        // 70 in is 177.8 cm and is stored as 177, so the conversion truncates rather than rounds;
        // 95 in (241.3 cm) gives 241. Centimetres are stored as set.
        assertEquals(177, height(true, 70))   // 177.8
        assertEquals(241, height(true, 95))
        assertEquals(180, height(false, 180))

        fun weight(lbs: Boolean, value: Int): Int {
            val screen = Robolectric.buildActivity(WeightActivity::class.java).setup().get()
            if (lbs) tap(screen, R.id.rbLbs)
            assertEquals(if (lbs) 22 else 10, dial(screen).progress)
            dial(screen).progress = value
            tap(screen, R.id.btnNext)
            return prefs.getInt("keyWeight", -1)
        }
        // 154 lb is 69.85 kg and is stored as 69; 221 lb is 100.24 kg and is stored as 100.
        // Kilograms are stored as set, and the dial starts at 22 for pounds and at 10 for
        // kilograms.
        assertEquals(69, weight(true, 154))   // 69.85
        assertEquals(100, weight(true, 221))  // 100.24
        assertEquals(72, weight(false, 72))
    }

    /** The dial picks a birth year from 1915; the age is this year minus it. A failed registration shows its message. */
    @Test
    fun ageFromTheDialAndARefusedRegistrationsMessage() {
        server = TestSupport.startServer()
        val screen = Robolectric.buildActivity(AgeActivity::class.java).setup().get()
        assertEquals("1915", text(screen, R.id.tvValue))
        dial(screen).progress = 100
        // Progress 0 shows 1915 and progress 100 shows 2015, so the year is 1915 plus the
        // progress.
        assertEquals("2015", text(screen, R.id.tvValue))
        tap(screen, R.id.btnNext)
        // The expected age uses the current year at run time, so the assertion holds in any year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2015, prefs.getInt("keyAge", -1))
        TestSupport.waitUntil("the failure") { TestSupport.snackbarText(screen) != null }
        // The registration request sent on Next fails. The snackbar text starting with HTTP 422 is
        // also the assertion message, no next screen starts and KeyIsRegistered stays false.
        assertTrue(TestSupport.snackbarText(screen), TestSupport.snackbarText(screen)!!.startsWith("HTTP 422"))
        assertNull(TestSupport.nextStarted(screen))
        assertFalse(prefs.getBoolean("KeyIsRegistered", false))
    }

    @Test
    fun apiErrorMessageFromAnHttpBodyAndFromOtherFailures() {
        val body = ResponseBody.create(MediaType.parse("application/json"), """{"msg":"The email field is required."}""")
        // An HTTP error uses its body's msg field, any other failure uses the exception's own
        // message, and a failure with no message falls back to "An error occurred", the same
        // default the reset screen shows.
        assertEquals("The email field is required.", ApiError(HttpException(Response.error<Any>(422, body))).message)
        assertEquals("timeout", ApiError(IOException("timeout")).message)
        assertEquals("An error occurred", ApiError(IOException()).message)
    }

    /**
     * Each dial screen has its Croller under the same id, so one helper serves the height, weight
     * and age tests.
     */
    private fun dial(screen: Activity) = screen.findViewById<Croller>(R.id.croller)
}

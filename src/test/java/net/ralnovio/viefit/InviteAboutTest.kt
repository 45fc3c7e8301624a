/*
 * Tests the invite screen as the primary user's dashboard opens it, and the About screen's
 * feedback and back actions. Invite tests start a BackendServer through ownerToken() and seed or
 * read invites through api(). They drive the form through fill(), then read field errors with
 * errors() and list rows with rows(). The About test needs no server, so server is nullable and
 * stop() uses a safe call.
 */
package net.ralnovio.viefit

import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import net.ralnovio.viefit.activities.AboutActivity
import net.ralnovio.viefit.activities.BaseActivity
import net.ralnovio.viefit.activities.InviteActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class InviteAboutTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: BackendServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * server!! fails if ownerToken() has not run first. As the calls below use it, a null body
     * reads the invites and a JSON body creates one.
     */
    private fun api(path: String, body: String?, token: String? = null) = TestSupport.api(server!!, path, body, token).toString()

    /** Starts the server; returns the primary user's token. */
    private fun ownerToken(): String {
        server = TestSupport.startServer()
        return TestSupport.token(server!!)
    }

    /** The invite screen as the logged-in primary user's dashboard opens it. */
    private fun openInvites(token: String): InviteActivity {
        // The user type and token must be committed before the dashboard is built, since the
        // invite button is on the primary bar.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KeyUserType", "primary")
                .putString("KeyAuthToken", token).commit()
        val dashboard = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.bottomPrimaryBar).findViewById<View>(R.id.fabInvite).performClick()
        // Returns the InviteActivity that the click started.
        return TestSupport.follow(dashboard, InviteActivity::class.java)
    }

    private fun InviteActivity.fill(first: String, last: String, email: String) {
        findViewById<EditText>(R.id.editText_firstName).setText(first)
        findViewById<EditText>(R.id.editText_lastName).setText(last)
        findViewById<EditText>(R.id.editText_invite_email).setText(email)
        // Submits after filling all three fields, then idles so validation and any request run
        // before the caller checks.
        findViewById<View>(R.id.btnInvite).performClick()
        TestSupport.idle()
    }

    private fun InviteActivity.errors() = listOf(R.id.textInputLayout_firstName, R.id.textInputLayout_lastName,
            R.id.textInputLayout_invite_email).map { findViewById<TextInputLayout>(it).error?.toString() }

    private fun InviteActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView_invites).run {
        // Robolectric does not lay views out by itself, so this call makes the RecyclerView bind
        // its rows. The assertions show that each row's tv_invite_userName holds the invitee's
        // email.
        layout(0, 0, 720, 1200)  // lays the rows out now
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_invite_userName).text.toString() }
    }

    /** Job 22: the invitees come from the server; a new invite is created and the list reloads with a toast. */
    @Test
    fun inviteListsInviteesAndCreatesOne() {
        val token = ownerToken()
        // Seeds one invite on the server before the screen opens, so the first load has a row.
        api("/api/invites", """{"first_name":"Ben","last_name":"B","invitee_email":"ben@viefit.test"}""", token)
        val invites = openInvites(token)
        TestSupport.waitUntil("invitees") { invites.rows().isNotEmpty() }
        assertEquals(listOf("ben@viefit.test"), invites.rows())

        invites.fill("Sam", "Second", "sam@viefit.test")
        // A create must be followed by a reload of the list; waiting for two rows shows both the
        // seeded and the new invite.
        TestSupport.waitUntil("reloaded invitees") { invites.rows().size == 2 }
        assertEquals("New invitee created", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("ben@viefit.test", "sam@viefit.test"), invites.rows())
        // Checks that the server stored the names typed into the form.
        assertTrue(api("/api/invites", null, token).contains(""""first_name":"Sam","last_name":"Second""""))
    }

    /**
     * With no invitees the screen says so; every field is checked at once (each empty field and a
     * malformed email show their errors together, a field that passes clears its error) and
     * nothing is sent while one fails.
     */
    @Test
    fun inviteFormValidatesAllFieldsAtOnce() {
        val invites = openInvites(ownerToken())
        // An empty list is reported by a toast instead of rows.
        TestSupport.waitUntil("invitees") { ShadowToast.getTextOfLatestToast() == "No invitees yet" }

        invites.fill("", "", "")
        assertEquals(listOf("Enter First Name", "Enter Last Name", "Enter your email address"), invites.errors())
        // The email has no @, so it fails the format check rather than the empty check.
        invites.fill("Sam", "", "sam.viefit.test")
        assertEquals(listOf(null, "Enter Last Name", "Enter a valid email address"), invites.errors())
        invites.fill("", "Second", "sam@viefit.test")
        // A field that now passes has its error cleared to null.
        assertEquals(listOf("Enter First Name", null, null), invites.errors())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)  // no create request went out
    }

    /** Job 23: the About screen's feedback card opens the email chooser addressed to the feedback address. */
    @Test
    fun aboutFeedbackOpensEmailChooser() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("ABOUT", about.findViewById<TextView>(R.id.actionbar_tv_title).text.toString())
        about.findViewById<View>(R.id.cvFeedback).performClick()
        // The click must start a chooser wrapping the actual email intent.
        val chooser = TestSupport.nextStarted(about)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The wrapped intent is a send whose type, message/rfc822, is the MIME type of an email
        // message.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "message/rfc822", "Feedback for VieFit App Android"),
                listOf(email.action, email.type, email.getStringExtra(Intent.EXTRA_SUBJECT)))
        assertArrayEquals(arrayOf("feedback@support.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The left action bar icon finishes the screen.
        about.findViewById<View>(R.id.actionbar_iv_left).performClick()
        assertTrue(about.isFinishing)
    }
}

package net.ralnovio.viefit

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.R as DesignR
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.BackendServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.TimeUnit

/** Shared steps of the tests: the server replacement, waiting for results, and following screens. */
object TestSupport {
    const val PRIMARY_EMAIL = "owner@viefit.test"
    const val PRIMARY_PASSWORD = "Owner@123"

    /** Starts the server replacement on a free port and points the app at it. */
    fun startServer(): BackendServer {
        val server = BackendServer(0, PRIMARY_EMAIL, PRIMARY_PASSWORD, "Olivia", "Owner")
        server.start()
        System.setProperty("viefit.api.url", "http://127.0.0.1:${server.port}")
        return server
    }

    /** Points the app at a plain server giving answers the server replacement never gives: path to (status, body). */
    fun answering(vararg routes: Pair<String, Pair<Int, String>>): HttpServer {
        val fixture = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        for ((path, answer) in routes) fixture.createContext(path) { exchange ->
            val body = answer.second.toByteArray()
            exchange.sendResponseHeaders(answer.first, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        fixture.start()
        System.setProperty("viefit.api.url", "http://127.0.0.1:${fixture.address.port}")
        return fixture
    }

    /** Calls the server replacement directly, as the test's own client; a body makes it a POST. */
    fun api(server: BackendServer, path: String, body: String? = null, token: String? = null): JsonElement {
        val c = URL("http://127.0.0.1:${server.port}$path").openConnection() as HttpURLConnection
        c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) c.apply { requestMethod = "POST"; doOutput = true }.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser().parse(c.inputStream.reader().readText())
    }

    fun token(server: BackendServer, email: String = PRIMARY_EMAIL, password: String = PRIMARY_PASSWORD): String =
            api(server, "/oauth/token", """{"grant_type":"password","username":"$email","password":"$password"}""")
                    .asJsonObject["access_token"].asString

    /** An account of the primary's group, signed up through the owner's invite as <first>@viefit.test with Pass@123; returns its token. */
    fun member(server: BackendServer, owner: String, first: String, gender: String = ""): String {
        val email = "$first@viefit.test"
        val code = api(server, "/api/invites", """{"first_name":"$first","last_name":"M","invitee_email":"$email"}""", owner)
                .asJsonObject["invite_code"].asString
        api(server, "/api/register", """{"email":"$email","invite_code":"$code","password":"Pass@123","gender":"$gender"}""")
        return token(server, email, "Pass@123")
    }

    /** Runs the main looper until the condition holds (network results arrive from other threads). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Starts the screen that the given activity asked for, as Android would. */
    fun <T : Activity> follow(activity: Activity, expected: Class<T>): T {
        val intent = nextStarted(activity) ?: throw AssertionError("no activity started by $activity")
        org.junit.Assert.assertEquals(expected.name, intent.component?.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    fun snackbarText(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(DesignR.id.snackbar_text)?.text?.toString()
}

/** Taps a view of the screen and lets the main looper run what it started. */
internal fun tap(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    TestSupport.idle()
}

internal fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

internal fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

internal fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()


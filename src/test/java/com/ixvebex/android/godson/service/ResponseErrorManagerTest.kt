/*
 * Posts ResponseErrorEvent codes on the default EventBus and checks the app's reaction: toasts,
 * dialogs, logout and the move to the Flutter login page. The first test lets MainActivity's own
 * request meet a token the server does not know. The second posts codes directly while
 * UpdateActivity, and then the login page, is in front. Login state is read through
 * Token.getLoginUser, and screens through Harness.awaitStarted.
 */
package com.ixvebex.android.godson.service

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.godson.core_business.view.MainActivity
import com.ixvebex.android.godson.model.event.ResponseErrorEvent
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import com.ixvebex.android.godson.view.UpdateActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseErrorManagerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Harness.server
        }
    }

    @After
    fun end() = Harness.finishAll()

    /**
     * Texts of every window, dialogs included.
     */
    private fun visibleTexts() = Harness.windows().flatMap { Harness.texts(it) }

    /** A login the server does not know (or no longer knows), made on the login page as Flutter does. */
    private fun logInWithUnknownToken() {
        Harness.launchToFlutterPage()
        // The login answer for tok10002 with its ssoToken replaced, so the app keeps a session the
        // server rejects.
        Harness.callFlutter("SET_USER_INFO", Harness.loginAnswer("tok10002") + ("ssoToken" to "tok-unknown"))
    }

    @Test
    fun unknownTokenSendsTheUserToLogin() {
        logInWithUnknownToken()
        // Opening album 880001 makes the main screen call the server with that token, which clears
        // the login and shows the expiry dialog.
        Harness.open("MainActivity", mapOf("albumId" to 880001, "sepId" to 101, "tpMode" to 1))
        val main = Harness.awaitStarted(MainActivity::class.java)!!
        assertTrue(Harness.until { "Your login has expired, please log in again." in visibleTexts() })
        assertNull(Token.getLoginUser())

        // "Got it" opens the login route and finishes the main screen.
        assertTrue(Harness.click("Got it"))
        assertEquals("/login", Harness.awaitStarted(FlutterPageActivity::class.java)?.url)
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachCodeHasItsOwnHandling() {
        Harness.launchToFlutterPage()
        Harness.callFlutter("SET_USER_INFO", Harness.loginAnswer("tok10002"))
        Harness.open("UpdateActivity")
        val screen = Harness.awaitStarted(UpdateActivity::class.java)!!
        val bus = EventBus.getDefault()

        // SUCCESS shows nothing; a network error shows the app's own text, not "timeout"; the
        // album-full code shows the server's message.
        bus.post(ResponseErrorEvent(HttpResponseCode.SUCCESS.code, "done"))
        bus.post(ResponseErrorEvent(HttpResponseCode.NETWORK_ERROR.code, "timeout"))
        bus.post(ResponseErrorEvent(HttpResponseCode.TOO_MANY_PHOTO_IN_ALBUM.code, "The album is full"))
        Harness.idle()
        assertEquals(listOf("Cannot reach the network, please check your connection", "The album is full"), Harness.toasts())

        // Logged in elsewhere: the session stays until the user goes to the login page.
        bus.post(ResponseErrorEvent(HttpResponseCode.LOGOUT_ERROR.code, "Logged in on another device"))
        assertTrue(Harness.until { "Logged out" in visibleTexts() })
        assertNotNull(Token.getLoginUser())
        Harness.click("#dialog_main_button")
        val login = Harness.awaitStarted(FlutterPageActivity::class.java)
        assertEquals("/login", login?.url)
        assertTrue(screen.isFinishing)

        // With the Flutter page in front an expired login only logs out; the page shows its own message.
        bus.post(ResponseErrorEvent(HttpResponseCode.INVALID_TOKEN.code, "Login expired"))
        Harness.idle()
        assertNull(Token.getLoginUser())
        assertTrue("Your login has expired, please log in again." !in visibleTexts())

        // A deleted user goes to the login page at once, from the request's thread.
        Thread { bus.post(ResponseErrorEvent(HttpResponseCode.USER_DOES_NOT_EXIST.code, "User does not exist")) }.apply { start(); join() }
        val again = Harness.awaitStarted(FlutterPageActivity::class.java)
        assertEquals("/login", again?.url)
        assertTrue(login!!.isFinishing)
    }
}

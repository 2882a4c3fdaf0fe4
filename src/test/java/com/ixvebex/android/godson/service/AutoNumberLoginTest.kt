/*
 * Exercises one-tap phone-number login on the Flutter page. It covers the environment check,
 * waking the login page, and the token results the SDK listener receives. The first test uses only
 * Flutter method calls and expects the feature to report itself unavailable, with no login and no
 * close call. The second test takes the listener the app set on the SDK's helper, by reflection,
 * and feeds it token results. It then checks the server's verdict on each token, the toasts, and
 * the calls sent back to Flutter.
 */
package com.ixvebex.android.godson.service

import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.testing.Harness
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AutoNumberLoginTest {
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
     * callFlutter returns an answer filled in later; waiting until its kind is set makes value and
     * toString show the reply.
     */
    private fun answer(method: String): Harness.Answer {
        val answer = Harness.callFlutter(method)!!
        Harness.until { answer.kind != null }
        return answer
    }

    @Test
    fun oneTapLoginIsUnavailableSoTheLoginPageKeepsItsOwnLogin() {
        assertEquals("/login", Harness.launchToFlutterPage()?.url)
        // Unavailable one-tap login is reported as false, and waking the page still succeeds with
        // null but shows and changes nothing.
        assertEquals(false, answer("GET_AUTO_NUMBER_LOGIN_ENV").value)
        assertEquals("success(null)", answer("WAKE_UP_AUTO_NUMBER_LOGIN_PAGE").toString())
        Harness.idle()
        assertEquals(emptyList<String>(), Harness.toasts())
        assertNull(Token.getLoginUser())
        assertTrue(Harness.sentToFlutter().none { it.method.startsWith("close") })
    }

    /** The SDK's answers, as its helper hands them to the app's listener (on the main thread). */
    private fun sdk(): TokenResultListener =
        ReflectionHelpers.getField(ReflectionHelpers.getStaticField<PhoneNumberAuthHelper>(PhoneNumberAuthHelper::class.java, "instance"), "listener")

    @Test
    fun sdkTokenIsVerifiedByTheServerAndEachOutcomeHandled() {
        Harness.launchToFlutterPage()
        // The listener is read from the field "listener" of the helper's static "instance", the
        // object the app registered.
        val listener = sdk()

        // A valid token for an unregistered number closes the page and hands the phone to Flutter,
        // but logs nobody in.
        listener.onTokenSuccess("""{"code":"600000","token":"mobile13900000009"}""")
        Harness.idle()
        assertEquals(mapOf("phone" to "13900000009"), Harness.sentToFlutter().single { it.method == "close" }.arguments)
        assertNull(Token.getLoginUser())
        // The answer's message is also shown by the app's handling of server errors.
        assertEquals(listOf("This phone number is not registered"), Harness.toasts())

        // A token the server cannot verify ends in a failure toast and no login.
        listener.onTokenSuccess("""{"code":"600000","token":"mobile-forged"}""")
        Harness.idle()
        assertEquals("Phone number verification failed", Harness.toasts().last())

        // A token for a registered number logs in user 10001 and tells Flutter to close and reload
        // its home page.
        listener.onTokenSuccess("""{"code":"600000","token":"mobile13800000001"}""")
        Harness.idle()
        assertEquals(10001, Token.getLoginUser()?.userId)
        assertTrue(Harness.sentToFlutter().any { it.method == "closeAndReloadHomePage" })

        // Of the three failures, code 600010 and the empty reply each add a toast while code
        // 700000 adds none, so only two toasts follow the first two.
        listener.onTokenFailed("""{"code":"600010","msg":"unknown"}""")
        listener.onTokenFailed("")
        listener.onTokenFailed("""{"code":"700000","msg":"user cancelled"}""")
        Harness.idle()
        assertEquals(
            listOf("One-tap login failed: 600010", "One-tap login failed: invalid response"),
            Harness.toasts().drop(2)
        )
    }
}

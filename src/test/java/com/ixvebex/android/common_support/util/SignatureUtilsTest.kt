/*
 * Logs user 10002 in directly through UserSessionManager, then sends one POST and one GET through
 * HTTPRequest and expects the server to accept both with code 0.
 */
package com.ixvebex.android.common_support.util

import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.User
import com.ixvebex.android.godson.testing.Harness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Requests signed by the app (HttpClient with SignatureUtils) as the server checks them. */
@RunWith(RobolectricTestRunner::class)
class SignatureUtilsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Harness.server
        }
    }

    @Test
    fun signedRequestsPassTheServersCheckWhateverTheirText() {
        Harness.app()
        UserSessionManager.login(User.fromJson(Harness.loginAnswer("tok10002")))
        // Holds non-ASCII text and each of + % / & = ? #, characters that form and URL encoding
        // escape; the server must still accept the signature and store the text unchanged.
        val comment = "Läuft + 100% / ok & done = 好? #1"
        val feedback = runBlocking { HTTPRequest().postFeedback("Zhou 周", "138 0000 0002", "Pixel 7", "Pixel/7+", comment) }
        assertEquals(0, feedback.code)
        assertEquals(comment, Harness.server.state().feedback().last()["comment"])

        val category = runBlocking { HTTPRequest().getClassify(880001, 102) }
        assertEquals(0 to "Banquet", category.code to category.data?.name)
        // Neither request may show a toast.
        assertEquals(emptyList<String>(), Harness.toasts())
    }
}

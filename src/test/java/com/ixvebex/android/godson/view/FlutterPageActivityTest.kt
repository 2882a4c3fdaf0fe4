/*
 * Drives the Flutter page's method channel under Robolectric. Each test launches the app to the
 * Flutter page and calls channel methods as the page would. It then checks the answer's value,
 * kind or printed form, and what the call left behind as seen through Harness: the login user,
 * toasts, dialog texts, intents started outside the app and messages sent back to the page.
 * server() reads Harness.server once before any test, and end() finishes every activity after each
 * test.
 */
package com.ixvebex.android.godson.view

import com.google.gson.JsonParser
import com.ixvebex.android.godson.core.infrastructure.CacheTagRecord
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class FlutterPageActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Harness.server
        }
    }

    @After
    fun end() {
        Harness.finishAll()
        // Removes version.json again, so the newer version offered in
        // availableUpdateVersionFollowsVersionJson is not seen by the tests that run after it.
        Harness.server.setSiteFile("version.json", null)
    }

    /** Calls [method] as the Flutter page does and waits for its answer. */
    private fun call(method: String, arguments: Any? = null): Harness.Answer {
        // A null from callFlutter fails the test here. The answer object is filled in later, so
        // the helper waits until its kind is set before callers read its value or printed form.
        val answer = Harness.callFlutter(method, arguments)!!
        Harness.until { answer.kind != null }
        return answer
    }

    /**
     * Gives the arguments of every message the app sent to the page under one method, in the order
     * sent; callers take last() or single() from this list.
     */
    private fun sent(method: String) = Harness.sentToFlutter().filter { it.method == method }.map { it.arguments }

    /**
     * Collects texts from all windows, so a dialog shown in a window of its own is searched too.
     */
    private fun visibleTexts() = Harness.windows().flatMap { Harness.texts(it) }

    @Test
    fun loginPageSignsInAndOutThroughTheChannel() {
        // With nobody signed in, the launch ends on the /login route, and GET_TOKEN answers the
        // four-letter string "null", not a null value.
        assertEquals("/login", Harness.launchToFlutterPage()?.url)
        assertEquals("null", call("GET_TOKEN").value)

        // After SET_USER_INFO with this login answer, the token and the user info read back
        // through the channel come from it, and the user info is a JSON string whose userId is
        // 10001.
        assertEquals(true, call("SET_USER_INFO", Harness.loginAnswer("tok10001")).value)
        assertEquals("tok10001", call("GET_TOKEN").value)
        assertEquals(10001, JsonParser.parseString(call("GET_USER_INFO").value as String).asJsonObject["userId"].asInt)
        // All three answers are compared as strings, so even the version number 399 comes back as
        // text.
        assertEquals(listOf("399", "v3.2.21", "en"), listOf("GET_VERSION", "GET_VERSION_NAME", "GET_LOCALE").map { call(it).value })

        // A success with no value prints as "success(null)". After clearing, GET_USER_INFO answers
        // an empty string, while GET_TOKEN answered "null" before login.
        assertEquals("success(null)", call("CLEAR_LOGIN_USER_INFO").toString())
        assertNull(Token.getLoginUser())
        assertEquals("", call("GET_USER_INFO").value)
    }

    @Test
    fun screenMethodsShowTheirScreensAndAnswer() {
        Harness.launchToFlutterPage()
        assertEquals("success(null)", call("TOAST", "Saved").toString())
        assertEquals(listOf("Saved"), Harness.toasts())

        // Each round shows the same dialog again. OK sends LOGOUT with true and Cancel sends
        // false, and last() picks the message from the current round because the first round's
        // message stays in the list.
        for ((button, logout) in listOf("OK" to true, "Cancel" to false)) {
            call("POPUP_ERROR_ALERT_DIALOG", "This account is used on another phone")
            assertTrue(Harness.until { "This account is used on another phone" in visibleTexts() })
            Harness.click(button)
            assertEquals(logout, sent("LOGOUT").last())
        }

        call("DOWNLOAD_APK", Harness.server.baseUrl() + "/oss/snaphoto/godson-v3.2.21.apk")
        // Waits until an intent carrying the APK MIME type has been started outside the app.
        // startedActivities() is called on every poll before outsideIntents is read.
        assertTrue(Harness.until { Harness.startedActivities(); Harness.outsideIntents.any { it.type == "application/vnd.android.package-archive" } })

        // The Huawei brand decides which screens the two calls open. Only intents with an explicit
        // component are compared, in the order they were started: the self-start screen first,
        // then the power manager.
        ShadowBuild.setBrand("HUAWEI")
        call("SELF_START_MANAGER")
        call("BATTERY_MANAGER")
        Harness.startedActivities()
        assertEquals(
            listOf(".mainscreen.MainScreenActivity", ".power.ui.HwPowerManagerActivity"),
            Harness.outsideIntents.mapNotNull { it.component }.map { it.shortClassName }
        )

        call("SHOW_TENCENT_CAPTCHA")
        Harness.idle()
        // With no captcha solved in the test, the page gets exactly one VERIFICATION message, a
        // JSON string whose errorCode is 1001.
        assertEquals(1001, JsonParser.parseString(sent("VERIFICATION").single() as String).asJsonObject["errorCode"].asInt)

        // A method the channel does not know is answered as notImplemented, not as an error.
        assertEquals("notImplemented", call("NO_SUCH_METHOD").kind)
    }

    @Test
    fun storageMethodsReportAndCleanTheCameraCache() {
        Harness.launchToFlutterPage()
        // With nothing recorded in the cache, the total is a success with a null value rather than
        // a zero size.
        assertEquals("success(null)", call("GET_STORAGE_TOTAL").toString())
        CacheTagRecord("880001-101", "Wedding of Wang and Li", "Ceremony").save()
        // 3L shl 20 is 3 × 1,048,576 = 3,145,728 bytes, which the channel reports as "3.000MB",
        // with three decimals.
        ObjectCacheManager.recordStorageCache("880001-101", ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE, 3L shl 20)

        assertEquals("3.000MB", call("GET_STORAGE_TOTAL").value)
        // The details are a JSON array with one entry per cached tag. The album name comes from
        // the CacheTagRecord saved above, and the size is formatted as in the total.
        val album = JsonParser.parseString(call("GET_STORAGE_DETAILS").value as String).asJsonArray.single().asJsonObject
        assertEquals(listOf("880001-101", "Wedding of Wang and Li", "3.000MB"), listOf("tag", "AlbumName", "storage").map { album[it].asString })

        call("CLEAN_CACHE", listOf("880001-101"))
        // CLEAN_CACHE answers before the work is done. Completion arrives as a single
        // CLEAN_CACHE_DONE message with true, followed by a toast, and afterwards the total is
        // back to null.
        assertTrue(Harness.until { sent("CLEAN_CACHE_DONE") == listOf(true) })
        assertEquals(listOf("Cache cleared"), Harness.toasts())
        assertEquals("success(null)", call("GET_STORAGE_TOTAL").toString())
    }

    @Test
    fun availableUpdateVersionFollowsVersionJson() {
        Harness.launchToFlutterPage()
        // Without version.json nothing is offered, and the answer is an empty string. Offering
        // build 400, above the installed 399, makes the answer that build's name.
        assertEquals("", call("GET_AVAILABLE_UPDATE_VERSION").value)
        Harness.server.setSiteFile("version.json", FirstActivityTest.versionJson(400, "v3.3.0"))
        assertEquals("v3.3.0", call("GET_AVAILABLE_UPDATE_VERSION").value)
    }
}

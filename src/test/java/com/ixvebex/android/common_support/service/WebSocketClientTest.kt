/*
 * Drives the album's WebSocket connection under Robolectric against the harness server. openAlbum
 * logs user 10001 in through the Flutter channel and opens the main screen of album 880001, after
 * which the test checks heartbeats, server commands and a reconnect. Server-side settings are
 * copied per test instance and restored in end(), along with the app's preferences and log level,
 * because both outlive a single test. openAlbum, todaysLog and ALBUM are shared with other test
 * classes.
 */
package com.ixvebex.android.common_support.service

import android.os.Looper
import android.util.Log
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.core_business.view.MainActivity
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WebSocketClientTest {
    companion object {
        const val ALBUM = 880001L

        @BeforeClass
        @JvmStatic
        fun server() {
            // Reading Harness.server here makes its first access, with whatever that sets up,
            // happen before any test.
            Harness.server
        }

        /** The main screen of album 880001 opened from the Flutter page by user 10001, as the app does. */
        fun openAlbum(): MainActivity {
            Harness.launchToFlutterPage()
            // Logging in before opening the route, so the main screen starts with a user.
            Harness.callFlutter("SET_USER_INFO", Harness.loginAnswer("tok10001"))
            Harness.open("MainActivity", mapOf("albumId" to ALBUM, "sepId" to 101, "tpMode" to 1))
            return Harness.awaitStarted(MainActivity::class.java)!!
        }

        /** Today's log file of the app. */
        fun todaysLog(): File =
            File(Harness.app().filesDir, "log/" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".log")
    }

    /**
     * A copy, so the server's later edits to the user's map cannot change it.
     */
    private val settingsBefore = LinkedHashMap(Harness.server.state().user(10001).settings)

    @After
    fun end() {
        Harness.finishAll()
        Harness.server.state().user(10001).settings = settingsBefore
        PreferenceSettingManager.apply(PreferenceSettings())
        // The log level is process state: the next test's process starts at INFO.
        GodsonLogWriter.setLogLevel(Log.INFO)
    }

    @Test
    fun albumSocketBeatsReconnectsAndTakesTheServersMessages() {
        openAlbum()
        val server = Harness.server
        assertTrue(Harness.until { server.clients(ALBUM) == 1 && server.heartbeats(ALBUM) >= 1 })
        val beats = server.heartbeats(ALBUM)
        // Moves the main looper's clock 50 s on without real waiting; exactly one heartbeat more
        // than counted is then expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50))
        assertTrue(Harness.until { server.heartbeats(ALBUM) == beats + 1 })

        val level = server.sendLogLevel(ALBUM, "DEBUG")
        assertTrue(Harness.until { server.acknowledged(level) })
        GL.d("WebSocketClientTest", "debug lines are kept now")

        val setting = server.sendControlSetting(ALBUM, mapOf("isRemindDisconnection" to 0))
        // The server stores the setting as a Long, hence 0L.
        assertTrue(Harness.until { server.acknowledged(setting) && server.state().user(10001).settings["isRemindDisconnection"] == 0L })
        assertFalse(PreferenceSettingManager.current.isRemindDisconnection)

        server.state().setPhotoStatus(500001, 8)
        assertTrue(Harness.until { todaysLog().readText().contains("No image found with key:DSC_0001.JPG-6553600-1767229200") })
        server.dropClients(ALBUM)
        // The first retry runs at once: the album may have its client again before a zero is read.
        assertTrue(Harness.until { "ReconnectTimes = 1" in todaysLog().readText() && server.clients(ALBUM) == 1 })
        // A debug line in the file shows that the DEBUG level sent earlier took effect.
        assertTrue(todaysLog().readText().contains("D/WebSocketClientTest: debug lines are kept now"))
    }
}

/*
 * Checks how PreferenceSettingManager reads the preference map that the test server holds for user
 * 10001 at login, and how it writes that map back. The server map is edited in place, so each test
 * instance copies its seed and restore puts the seed back along with default preferences.
 */
package com.ixvebex.android.godson.core_business.util

import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceSettingManagerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    /**
     * This is the server's own map, edited in place; JUnit builds a new instance for each test, so
     * seeded is copied fresh every time.
     */
    private val settings = Harness.server.state().user(10001).settings
    private val seeded = LinkedHashMap(settings)

    @After
    fun restore() {
        settings.clear()
        settings.putAll(seeded)
        PreferenceSettingManager.apply(PreferenceSettings())
    }

    @Test
    fun eachFormOfTrueAndFalseTheServerSendsIsReadAndSentBackAsOneOrZero() {
        settings.clear()
        // The flags arrive as strings, numbers or booleans, and commandInterval arrives as the
        // string "3".
        settings.putAll(mapOf("keepAlive" to "1", "sliceReading" to 1L, "localSyncMode" to true,
            "isCheckRepeat" to "0", "cacheSetting" to 0L, "ftpIntegrityCheck" to false, "commandInterval" to "3"))
        UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")

        val read = PreferenceSettingManager.current
        assertTrue(read.keepAlive && read.sliceReading && read.localSyncMode)
        assertFalse(read.isCheckRepeat || read.cacheSetting || read.ftpIntegrityCheck)
        assertEquals(3, read.commandInterval)
        // What the server leaves out keeps its default.
        assertTrue(read.initialLoadAllAutomatically)
        // CorePreferences follows the two flags, while its commandInterval stays 0 even though the
        // value read is 3.
        assertTrue(CorePreferences.enableKeepAlive && CorePreferences.localSyncMode)
        assertEquals(0, CorePreferences.commandInterval)
        // The row stored in LitePal matches what was read, compared through toString.
        assertEquals(read.toString(), LitePal.findLast(PreferenceSettings::class.java).toString())

        settings.clear()
        PreferenceSettingManager.save(read, true)
        // Twelve keys: the seven sent plus five the server left out. Each is written as a Long,
        // with booleans as 1 or 0 and commandInterval as 3.
        assertTrue(Harness.idleUntil(5_000) { settings.size == 12 })
        assertEquals(mapOf("cacheSetting" to 0L, "keepAlive" to 1L, "closeUpdateRemind" to 0L, "commandInterval" to 3L,
            "sliceReading" to 1L, "retrieveAllTheWayToLevel3" to 0L, "initialLoadAllAutomatically" to 1L,
            "isRemindDisconnection" to 0L, "isCheckRepeat" to 0L, "localSyncMode" to 1L, "ftpIntegrityCheck" to 0L,
            "singleThreadFtp" to 0L), settings)
    }
}

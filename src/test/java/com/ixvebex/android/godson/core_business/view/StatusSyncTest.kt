/*
 * Robolectric test of where photo statuses come from on the main screen. Two photos are first sent
 * over FTP and a server-side status change is followed on the open screen. Reopening the album
 * must query the cached photos on the server rather than upload them again. After the server
 * switches the account to local-sync mode, a further reopen must take statuses from the local
 * records. The tearDown turns that mode off again on both sides.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.tabs
import com.ixvebex.android.godson.core_business.view.MainScreen.texts
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 27: photo status from the server (query and WebSocket), or from the local records in local-sync mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StatusSyncTest {
    companion object {
        /**
         * Reading Harness.server makes the shared fake server exist before the test runs.
         */
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    @After fun tearDown() {
        // The server setting and the app's preference are both turned back off, so later tests
        // start outside local-sync mode whatever this test left.
        Harness.server.state().user(10001).settings["localSyncMode"] = 0
        Harness.finishAll()
        CorePreferences.localSyncMode = false
    }

    /**
     * single() also checks that the server holds exactly one photo with that name.
     */
    private fun photo(name: String) = Harness.server.state().photos(880001).single { it.filename == name }

    /**
     * Maps each listed file name to its status, so whole expected maps can be compared.
     */
    private fun MainActivity.statuses() = viewModel.imageList.value.associate { it.filename to it.status }

    @Test
    fun statusesFollowTheServerThenTheLocalRecords() {
        MainScreen.login()
        var screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        MainScreen.ftpSend("SYNC_0001.JPG" to MainScreen.jpeg(41), "SYNC_0002.JPG" to MainScreen.jpeg(42))
        val shown = mapOf("SYNC_0001.JPG" to ImageStatusEnum.IMAGE_DISPLAY, "SYNC_0002.JPG" to ImageStatusEnum.IMAGE_DISPLAY)
        MainScreen.waitUntil("both shown", seen = { screen.statuses() }) { screen.statuses() == shown }
        // The change is made on the server only; the wait below checks that the open screen picks
        // it up.
        Harness.server.state().setPhotoStatus(photo("SYNC_0001.JPG").id, 8)
        MainScreen.waitUntil("hidden by the server", seen = { screen.statuses() }) { screen.statuses()["SYNC_0001.JPG"] == ImageStatusEnum.IMAGE_HIDING }
        Harness.finishAll()

        // Entering again, the cached photos are queried on the server instead of uploaded again.
        screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        val synced = mapOf("SYNC_0001.JPG" to ImageStatusEnum.IMAGE_HIDING, "SYNC_0002.JPG" to ImageStatusEnum.IMAGE_DISPLAY)
        MainScreen.waitUntil("synchronised", seen = { screen.statuses() }) { screen.statuses() == synced && screen.tabs()["Uploaded"] == "2" }
        // Exactly one server copy of the second photo shows that reopening did not upload it
        // again.
        assertEquals(1, Harness.server.state().photos(880001).count { it.filename == "SYNC_0002.JPG" })

        // The server turns local-sync mode on; entering again, the records kept at confirmation count.
        val traceId = Harness.server.sendControlSetting(880001, mapOf("localSyncMode" to 1))
        MainScreen.waitUntil("the setting applied") { Harness.server.acknowledged(traceId) && CorePreferences.localSyncMode }
        Harness.finishAll()
        screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        val local = mapOf("SYNC_0001.JPG" to ImageStatusEnum.IMAGE_UPLOAD_SUCCESS, "SYNC_0002.JPG" to ImageStatusEnum.IMAGE_UPLOAD_SUCCESS)
        // In local-sync mode both photos show the status kept in the local records, not the
        // server's hiding state for the first.
        MainScreen.waitUntil("from the local records", seen = { screen.statuses() }) { screen.statuses() == local }
        assertTrue(screen.texts().toString(), "Local sync" in screen.texts())
        // In this mode the server counts no client connected to the album.
        assertEquals(0, Harness.server.clients(880001))
    }
}

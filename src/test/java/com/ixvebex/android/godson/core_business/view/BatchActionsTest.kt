/*
 * Exercises the batch button of each upload tab on the main screen, in hand-pick FTP mode on album
 * 880001. The single test uploads today's photos, then fills the album so that a third photo fails
 * at confirmation, and retries it. It then re-uploads all three and stops them while they wait on
 * the duplicate decision. A StatusRecorder keeps every status each file passes through for the
 * final check. tearDown stops the recorder and puts the album limit back to 5000.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.core_business.view.MainScreen.tabs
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

/** Job 24: the batch button of each tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatchActionsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    /**
     * Holds, per filename, the sequence of statuses seen; it is set by record once the screen is
     * open.
     */
    private lateinit var recorder: MainScreen.StatusRecorder

    private fun record(screen: MainActivity) {
        recorder = MainScreen.StatusRecorder { screen.viewModel.imageList.value }.start()
    }

    @After fun tearDown() {
        // The recorder is stopped only if the test got far enough to start it.
        if (::recorder.isInitialized) recorder.stop()
        Harness.server.state().setMaxPhotos(880001, 5000)
        Harness.finishAll()
    }

    private fun onServer(vararg names: String) = Harness.server.state().photos(880001).count { it.filename in names }

    /**
     * Selects the tab, presses the batch button, then clicks the given texts in order; the idles
     * let each step settle before the next one.
     */
    private fun MainActivity.batch(tab: TabStatus, vararg buttons: String) {
        binding.uploadTabLayout.getTabAt(tab.value)!!.select()
        Harness.idle()
        binding.onekeyBtn.click()
        Harness.idle()
        buttons.forEach { MainScreen.clickText(it) }
    }

    @Test
    fun uploadTodayRetryFailedReuploadAndStopAll() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 102, TransportProtocolMode.FTPMode)
        record(screen)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.modeSelect.click()
        listOf("Pick by hand", "OK").forEach { MainScreen.clickText(it) }

        MainScreen.ftpSend("BATCH_0001.JPG" to MainScreen.jpeg(11), "BATCH_0002.JPG" to MainScreen.jpeg(12))
        MainScreen.waitUntil("two waiting", seen = { screen.tabs() }) { screen.tabs()["Not uploaded"] == "2" }
        screen.batch(TabStatus.NO_UPLOAD_LIST, "Upload today's photos", "Upload")
        MainScreen.waitUntil("two uploaded", seen = { screen.tabs() }) { screen.tabs()["Uploaded"] == "2" && onServer("BATCH_0001.JPG", "BATCH_0002.JPG") == 2 }

        // The album is full: the third one fails at confirmation with the album's own status.
        Harness.server.state().setMaxPhotos(880001, Harness.server.state().photos(880001).size)
        MainScreen.ftpSend("BATCH_0003.JPG" to MainScreen.jpeg(13))
        MainScreen.waitUntil("the third waiting", seen = { screen.tabs() }) { screen.tabs()["Not uploaded"] == "1" }
        screen.batch(TabStatus.NO_UPLOAD_LIST, "Upload all photos", "Upload")
        // Waits up to 40 seconds for the file's last recorded status to be the full-album failure.
        MainScreen.waitUntil("the third failed", millis = 40_000, seen = { recorder.seen["BATCH_0003.JPG"] }) {
            recorder.seen["BATCH_0003.JPG"]?.last() == ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM && screen.tabs()["Failed"] == "1"
        }
        // The limit is raised before the retry, or the retry would fail the same way.
        Harness.server.state().setMaxPhotos(880001, 5000)
        screen.batch(TabStatus.FAIL_LIST, "Upload again")
        MainScreen.waitUntil("the retry uploaded", seen = { screen.tabs() }) { screen.tabs()["Uploaded"] == "3" && onServer("BATCH_0003.JPG") == 1 }

        // Re-uploading finds the names on the server, so the missions wait for a duplicate decision;
        // stopped meanwhile, they end when the decision comes, even "Upload anyway".
        screen.batch(TabStatus.UPLOADED_LIST, "Upload again")
        val doubleCheck = MainScreen.latestDialog()
        // Keeps trying until the button is found and the dialog has closed, since the button works
        // only after the countdown.
        MainScreen.waitUntil("the countdown", millis = 5000) { runCatching { MainScreen.clickText(doubleCheck.window!!.decorView, "Do it anyway") }.isSuccess && !doubleCheck.isShowing }
        MainScreen.waitUntil("three waiting for a decision", seen = { screen.tabs() }) { screen.tabs()["Uploading"] == "3" }
        screen.batch(TabStatus.UPLOADING_LIST, "Stop all")
        MainScreen.waitUntil("all stopped", seen = { screen.tabs() }) {
            // Each poll answers any duplicate dialog with Upload anyway; the stopped missions must
            // end rather than upload.
            runCatching { MainScreen.clickText("Upload anyway") }
            screen.tabs()["Uploading"] == "0" && screen.tabs()["Uploaded"] == "3"
        }
        // After the duplicate check of the re-upload, none was compressed again.
        assertTrue(recorder.seen.toString(), (1..3).all { i ->
            recorder.seen["BATCH_000$i.JPG"]!!.let { it.subList(it.lastIndexOf(ImageStatusEnum.IMAGE_GET_REPEAT), it.size) }
                .none { it == ImageStatusEnum.IMAGE_COMPRESSING }
        })
        // The count is still 3, so the stopped re-upload added no copies.
        assertEquals(3, onServer("BATCH_0001.JPG", "BATCH_0002.JPG", "BATCH_0003.JPG"))
    }
}

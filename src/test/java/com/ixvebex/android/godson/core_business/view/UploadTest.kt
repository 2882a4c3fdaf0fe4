/*
 * Follows photos and videos from an FTP upload through the main screen's status changes to the
 * fake server's album. A StatusRecorder started on a screen collects each status a file passes
 * through, keyed by filename, while waitUntil polls the server state and the tab counts. The first
 * test checks compression, confirmation and video resampling. The second checks refusals: a video
 * from a non-member, an album with no space left, and space that runs out after the screen has
 * read the storage state. Tear-down resets album 880001's storage and stops the recorder if one
 * was started.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.core_business.view.MainScreen.tabs
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 23: one image's upload mission, from the FTP camera to the server's album. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    /**
     * Set only by record, so tearDown checks isInitialized before stopping it.
     */
    private lateinit var recorder: MainScreen.StatusRecorder

    private fun record(screen: MainActivity) {
        // Reads imageList through a lambda, so each sample sees the list the screen holds at that
        // moment.
        recorder = MainScreen.StatusRecorder { screen.viewModel.imageList.value }.start()
    }

    @After fun tearDown() {
        // The second test sets album 880001's storage state to 4, 0; putting it back to 0, 0 keeps
        // later tests able to upload there.
        Harness.server.state().setStorageState(880001, 0, 0)
        if (::recorder.isInitialized) recorder.stop()
        Harness.finishAll()
    }

    /**
     * singleOrNull gives null both when the file never reached the server and when two photos
     * share the name.
     */
    private fun serverPhoto(albumId: Long, name: String) = Harness.server.state().photos(albumId).singleOrNull { it.filename == name }

    @Test
    fun photosAreCompressedUploadedAndConfirmedThenAVideoIsResampled() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        record(screen)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.sizeSelect.click()
        // Standard quality is picked before sending, so the size check below has a known target.
        MainScreen.clickText(MainScreen.latestDialog().window!!.decorView, "Standard")
        MainScreen.clickText(MainScreen.latestDialog().window!!.decorView, "OK")

        // Only the first JPEG is large: 2400x1600 is scaled to 2000 wide, and 1600 × 2000 / 2400 =
        // 1333.3 gives the 1333 height checked below.
        MainScreen.ftpSend("UP_0001.JPG" to MainScreen.jpeg(1, 2400, 1600), "UP_0002.JPG" to MainScreen.jpeg(2))
        MainScreen.waitUntil("both shown on the server", seen = { screen.tabs() }) {
            // Server status 7 and IMAGE_DISPLAY as the last recorded status must both hold, and
            // the Uploaded tab must read 2.
            listOf("UP_0001.JPG", "UP_0002.JPG").all { serverPhoto(880001, it)?.status == 7 && recorder.seen[it]!!.last() == ImageStatusEnum.IMAGE_DISPLAY }
                && screen.tabs()["Uploaded"] == "2"
        }
        assertEquals("2000x1333 in 101", serverPhoto(880001, "UP_0001.JPG")!!.run { "${width}x$height in $categoryId" })
        // The small 64x48 image keeps its size under standard quality.
        assertEquals("64x48", serverPhoto(880001, "UP_0002.JPG")!!.run { "${width}x$height" })
        // containsAll checks only that each stage was seen, not their order.
        assertTrue("${recorder.seen}", recorder.seen["UP_0001.JPG"]!!.containsAll(listOf(ImageStatusEnum.IMAGE_COMPRESSING,
            ImageStatusEnum.IMAGE_UPLOADING, ImageStatusEnum.IMAGE_CONFIRMING, ImageStatusEnum.IMAGE_DISPLAY)))

        screen.binding.sizeSelect.click()
        listOf("Video", "720P", "OK").forEach { MainScreen.clickText(MainScreen.latestDialog().window!!.decorView, it) }
        val clip = MainScreen.mp4()
        MainScreen.ftpSend("UP_0003.MP4" to clip)
        // ffmpeg shares the CPU with the app's busy workers: on two cores the resample alone can take many seconds.
        MainScreen.waitUntil("the video on the server", millis = 60_000, seen = { recorder.seen }) {
            // The video counts as done when its server status is 12 and the Uploaded tab reaches
            // 3.
            serverPhoto(880001, "UP_0003.MP4")?.status == 12 && screen.tabs()["Uploaded"] == "3"
        }
        // Resampled to 1280 px wide: larger than the 64x48 clip the camera sent.
        assertTrue(serverPhoto(880001, "UP_0003.MP4")!!.run { type == 1 && size > clip.size })
        assertTrue("${recorder.seen}", ImageStatusEnum.VIDEO_RESAMPLING in recorder.seen["UP_0003.MP4"]!!)
    }

    @Test
    fun videoIsRefusedToANonMemberAndAnAlbumOutOfSpaceGetsNoUpload() {
        // This user is refused video: picking Video shows the members-only notice, and after OK
        // the upload type stays PHOTO.
        MainScreen.login("sso10002")
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.sizeSelect.click()
        val settings = MainScreen.latestDialog()
        MainScreen.clickText(settings.window!!.decorView, "Video")
        assertTrue(MainScreen.dialogTexts().toString(), "Video upload is for members" in MainScreen.dialogTexts())
        MainScreen.clickText(MainScreen.latestDialog().window!!.decorView, "OK")
        MainScreen.clickText(settings.window!!.decorView, "OK")
        assertEquals(UploadTypeEnum.PHOTO, screen.viewModel.uploadType.value)
        MainScreen.ftpSend("NOVIP_0001.MP4" to MainScreen.mp4())
        // The MP4 is skipped with a toast, nothing reaches the server and the All tab stays at 0.
        MainScreen.waitUntil("the refusal") { Harness.toasts().any { "MP4 files are skipped" in it } }
        assertEquals(null, serverPhoto(880001, "NOVIP_0001.MP4"))
        assertEquals("0", screen.tabs()["All"])
        Harness.finishAll()

        // Album 880003's owner ran out of space and the grace time is over.
        MainScreen.login("sso10001")
        val full = MainScreen.open(880003, 301, TransportProtocolMode.FTPMode)
        // Waiting for cloudStorageInfo lets the screen refuse before uploading: both files stay
        // under "Not uploaded" and album 880003 stays empty on the server.
        MainScreen.waitUntil("storage state") { full.viewModel.cloudStorageInfo.value != null }
        MainScreen.ftpSend("FULL_0001.JPG" to MainScreen.jpeg(3), "FULL_0002.JPG" to MainScreen.jpeg(4))
        MainScreen.waitUntil("the refusal", seen = { Harness.toasts() to full.tabs() }) {
            Harness.toasts().any { "Not enough cloud storage" in it } && full.tabs()["Not uploaded"] == "2"
        }
        assertEquals(emptyList<Any>(), Harness.server.state().photos(880003))
        Harness.finishAll()

        // The owner's overdraft runs out after the screen read the storage state: the server refuses at confirmation, at once.
        val late = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        record(late)
        MainScreen.waitUntil("storage state") { late.viewModel.cloudStorageInfo.value != null }
        // The storage state changes only after the screen has read it, so the screen's own check
        // passes and the refusal comes from the server at confirmation.
        Harness.server.state().setStorageState(880001, 4, 0)
        MainScreen.ftpSend("LATE_0001.JPG" to MainScreen.jpeg(5))
        MainScreen.waitUntil("refused at confirmation", millis = 10_000, seen = { recorder.seen }) {
            recorder.seen["LATE_0001.JPG"]?.last() == ImageStatusEnum.IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE
        }
        assertEquals(null, serverPhoto(880001, "LATE_0001.JPG"))
    }
}

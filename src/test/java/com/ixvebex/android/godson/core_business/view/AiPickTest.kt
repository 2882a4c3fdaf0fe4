/*
 * Drives the AI pick upload mode through the main screen against the test server. In one test, an
 * album refuses the mode and the upload mode stays unchanged. In the other, a burst of five JPEGs
 * of rising sharpness arrives over FTP in hand-pick mode, and each photo is started with the AI
 * pick reason once its info is in. The test expects only the two sharpest on the server and the
 * other three marked as not passing, then sends a comment and checks that it arrives.
 */
package com.ixvebex.android.godson.core_business.view

import android.graphics.Bitmap
import android.media.ExifInterface
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.core_business.view.MainScreen.tabs
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Job 37: AI pick, its album gate, the scoring of a burst by the model stand-in, and the user's comment. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiPickTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    @After fun tearDown() = Harness.finishAll()

    /** A JPEG whose detail (a checkerboard of [contrast]) sets its sharpness, shot at second [second]. */
    private fun burstShot(contrast: Int, second: Int): ByteArray {
        // Pixels where column plus row is even get red 128 + contrast, and the others get 128 -
        // contrast. For contrast 100 that is 228 against 28, still within 0..255, while green
        // rises with the row.
        val pixels = IntArray(64 * 48) { val on = (it % 64 + it / 64) % 2 == 0; android.graphics.Color.rgb(if (on) 128 + contrast else 128 - contrast, 100 + it / 64, 90) }
        val file = File.createTempFile("burst", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(pixels, 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The seconds are appended as a single digit, so only 0 to 9 form a valid time; the burst
        // uses 1 to 5.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_DATETIME, "2026:01:01 12:00:0$second"); saveAttributes() }
        // Only the bytes are kept; the temp file is removed.
        return file.readBytes().also { file.delete() }
    }

    @Test
    fun anAlbumWithoutAiRetouchRefusesTheMode() {
        MainScreen.login()
        // Album 880002 is the one whose refusal is expected; the mode dialogs are then clicked
        // through in order.
        val screen = MainScreen.open(880002, 201, TransportProtocolMode.PTPMode)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.modeSelect.click()
        listOf("AI pick", "Got it", "OK").forEach { MainScreen.clickText(it) }
        MainScreen.waitUntil("the refusal") { "AI pick not available" in MainScreen.windows().flatMap { Harness.texts(it) } }
        MainScreen.clickText("Got it")
        // After the refusal, the view model's mode is anything but AI pick.
        assertTrue(screen.viewModel.uploadMode.value != UploadMode.UPLOAD_AI_PICK)
    }

    @Test
    fun theSharpestOfABurstAreUploadedAndTheCommentIsSent() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.modeSelect.click()
        // Hand pick is set first, so the burst is only listed and nothing is uploaded before the
        // AI pick starts below.
        listOf("Pick by hand", "OK").forEach { MainScreen.clickText(it) }
        // Contrast runs 20, 40, 60, 80 and 100 for AI_0001 through AI_0005.
        MainScreen.ftpSend(*(1..5).map { "AI_000$it.JPG" to burstShot(contrast = it * 20, second = it) }.toTypedArray())
        // As checkAIPickWaitingSet starts them once their info is in (level 1).
        MainScreen.waitUntil("the burst listed with its info", seen = { screen.tabs() }) {
            screen.tabs()["Not uploaded"] == "5" && screen.viewModel.imageList.value.all { it.level != 0 }
        }
        // Iterates over a copy of the list taken before the first mission starts.
        screen.viewModel.imageList.value.toList().forEach {
            screen.viewModel.startUploadMission(it, IMission.MissionPriority.USER_INTERACTIVE, UploadMissionStartReason.UPLOAD_BY_AI_PICK, null, true)
        }
        fun statuses() = screen.viewModel.imageList.value.associate { it.filename to it.status }
        MainScreen.waitUntil("the burst scored", millis = 30_000, seen = { statuses() }) {
            statuses().values.count { it == ImageStatusEnum.IMAGE_AI_PICK_NOT_PASS } == 3 &&
                Harness.server.state().photos(880001).count { it.filename.startsWith("AI_000") } == 2
        }
        // The two uploaded are the shots with contrast 80 and 100.
        assertEquals(listOf("AI_0004.JPG", "AI_0005.JPG"),
            Harness.server.state().photos(880001).map { it.filename }.filter { it.startsWith("AI_000") }.sorted())

        screen.viewModel.postAiPickComment("The picks look right")
        // The comment must appear among the server's evaluations with type 0.
        MainScreen.waitUntil("the comment on the server") { Harness.server.state().evaluations().any { it["comment"] == "The picks look right" && (it["type"] as Number).toInt() == 0 } }
    }
}

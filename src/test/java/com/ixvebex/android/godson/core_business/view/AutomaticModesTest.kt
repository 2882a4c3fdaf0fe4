package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.ObjectAddedEvent
import com.ixvebex.android.godson.core.event.ObjectTaggedEvent
import com.ixvebex.android.godson.core.infrastructure.GlobalEventDispatcher
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 25: what each automatic mode does with a photo the camera reports. No stand-in camera is
 * attached yet, so the core's events are posted as the core posts them (added, then its level-1
 * info, then tagged); the upload missions they start then stop at reading the original from the
 * camera. FTP mode, fed by a real FTP client, is in UploadTest.
 */
@RunWith(RobolectricTestRunner::class)
// A phone's height: on Robolectric's default 470dp the settings sheet has no room for its last mode, "Upload all".
@Config(qualifiers = "w360dp-h780dp")
class AutomaticModesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { Harness.server }
        private const val EXIF_JPEG = 0x3801
    }

    @After fun tearDown() = Harness.finishAll()

    private lateinit var screen: MainActivity
    private var nextRef = 910001L

    private fun setMode(name: String) {
        screen.binding.modeSelect.click()
        MainScreen.clickText(name)
        runCatching { MainScreen.clickText("Got it") }
        MainScreen.clickText("OK")
    }

    /** The camera reports a new photo, then its level-1 info; returns its ref. */
    private fun shoot(filename: String): Long {
        val ref = nextRef++
        GlobalEventDispatcher.publish(ObjectAddedEvent(ref, EXIF_JPEG, "DEFAULT_SN"))
        MainScreen.waitUntil("$filename listed") { screen.viewModel.imageList.value.any { it.objectRef == ref } }
        val dto = PtpObjectDTO(ref, "DEFAULT_SN")
        dto.update(PtpObjectInfoDTO("20260101120000", ref, EXIF_JPEG, null, 4096, filename, 64, 48, 16, 12, 0))
        GlobalEventDispatcher.publish(CameraObjectChangedEvent(dto, ActionPriority.TOP_PRIORITY, ObjectCacheManager.ObjectDataSource.CAMERA))
        return ref
    }

    private fun statusOf(ref: Long) = screen.viewModel.imageList.value.single { it.objectRef == ref }.status

    private fun waitForUploadStarted(ref: Long, mode: String) = MainScreen.waitUntil("$mode: upload started", seen = { statusOf(ref) }) {
        statusOf(ref) == ImageStatusEnum.IMAGE_ORIGINAL_ERROR
    }

    @Test
    fun eachModeStartsUploadsOnItsOwnSignal() {
        MainScreen.login()
        screen = MainScreen.open(880001, 101, TransportProtocolMode.PTPMode)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }

        setMode("Pick by hand")
        val chosen = shoot("AUTO_0001.JPG")
        MainScreen.waitUntil("by hand: waits", seen = { statusOf(chosen) }) { statusOf(chosen) == ImageStatusEnum.IMAGE_NOT_UPLOADED }

        setMode("Upload while shooting")
        waitForUploadStarted(shoot("AUTO_0002.JPG"), "shooting")

        setMode("Upload all")
        waitForUploadStarted(shoot("AUTO_0003.JPG"), "all")

        setMode("Rated photos")
        val rated = shoot("AUTO_0004.JPG")
        MainScreen.waitUntil("rated: waits for the rating", seen = { statusOf(rated) }) { statusOf(rated) == ImageStatusEnum.IMAGE_NOT_UPLOADED }
        GlobalEventDispatcher.publish(ObjectTaggedEvent(rated))
        waitForUploadStarted(rated, "rated")

        setMode("AI pick")
        waitForUploadStarted(shoot("AUTO_0005.JPG"), "AI pick")
        assertEquals(ImageStatusEnum.IMAGE_NOT_UPLOADED, statusOf(chosen))
        assertTrue(screen.viewModel.imageList.value.count { it.status.group == ImageStatusGroup.UPLOAD_ERROR } == 4)
    }
}

/*
 * Drives the main screen through the upload settings dialog, the category selector and the
 * initial-load quantity dialog, then checks what the view model holds. Each test logs in through
 * MainScreen, opens album 880001 in one transport mode and waits for the album title before
 * clicking anything. Dialog texts are read and clicked by their labels. The FTP test sends two
 * JPEGs and reads the server state to see which category they land in. The USB test publishes
 * camera list events to bring up the quantity dialog and to check that the remembered choice is
 * used.
 */
package com.ixvebex.android.godson.core_business.view

import android.widget.CheckBox
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.event.ObjectListChangedEvent
import com.ixvebex.android.godson.core.infrastructure.GlobalEventDispatcher
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.core_business.view.MainScreen.texts
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 28: the upload settings dialog, the category choice and the initial-load quantity dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadSettingsTest {
    /**
     * Reads Harness.server once before the tests, so the harness's server is in place before the
     * first login.
     */
    companion object {
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    /**
     * The USB test sets initialLoadAllAutomatically to 0 for user 10001 on the shared server
     * state; removing it here keeps that choice out of later tests.
     */
    @After fun tearDown() {
        Harness.server.state().user(10001).settings.remove("initialLoadAllAutomatically")
        Harness.finishAll()
    }

    /**
     * Collects the texts of every window MainScreen reports, not only the latest dialog, so a text
     * is found whichever window shows it.
     */
    private fun windowTexts() = MainScreen.windows().flatMap { Harness.texts(it) }

    @Test
    fun ftpOffersNoRawAndTheChosenCategoryReceivesTheUploads() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        // Clicks wait for the album title, so the settings act on an album already read into the
        // view model.
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.sizeSelect.click()
        Harness.idle()
        val offered = MainScreen.dialogTexts()
        assertTrue(offered.toString(), offered.containsAll(listOf("Standard", "High", "Ultra high", "Original JPG", "FTP", "Pick by hand")))
        // FTP mode offers the size choices plus FTP and pick-by-hand, but neither RAW nor upload
        // while shooting.
        assertFalse(offered.toString(), "RAW" in offered || "Upload while shooting" in offered)
        listOf("Original JPG", "OK").forEach { MainScreen.clickText(it) }
        // "Original JPG" maps to UPLOAD_QUALITY_OD, and the screen labels it "Original".
        assertEquals(UploadQualityEnum.UPLOAD_QUALITY_OD, screen.viewModel.uploadQuality.value.uploadQualityEnum)
        assertTrue("Original" in screen.texts())

        screen.binding.clUploadCategorySelector.click()
        MainScreen.waitUntil("the album's categories") { windowTexts().containsAll(listOf("Ceremony", "Banquet")) }
        listOf("Banquet", "OK").forEach { MainScreen.clickText(it) }
        // Picking Banquet moves the album info's sepId from 101 to 102, so later uploads are filed
        // under category 102.
        MainScreen.waitUntil("the category shown") { screen.viewModel.albumInfo.value.sepId == 102L && "Banquet" in screen.texts() }
        MainScreen.ftpSend("CAT_0001.JPG" to MainScreen.jpeg(51), "CAT_0002.JPG" to MainScreen.jpeg(52))
        MainScreen.waitUntil("both in Banquet on the server") {
            // Filtering on the CAT_ prefix ignores other photos in album 880001; both uploads must
            // carry categoryId 102.
            Harness.server.state().photos(880001).filter { it.filename.startsWith("CAT_") }.map { it.categoryId } == listOf(102L, 102L)
        }
    }

    @Test
    fun usbModesRawAndTheInitialLoadQuantity() {
        // With this setting at 0 the test expects the quantity dialog when the camera's list
        // changes, rather than a silent load.
        Harness.server.state().user(10001).settings["initialLoadAllAutomatically"] = 0
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.PTPMode)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.modeSelect.click()
        Harness.idle()
        // PTP mode adds RAW, upload while shooting, AI pick and rated photos to the choices.
        assertTrue(MainScreen.dialogTexts().toString(), MainScreen.dialogTexts().containsAll(listOf("RAW", "Upload while shooting", "AI pick", "Rated photos")))
        MainScreen.clickText("RAW")
        // Choosing RAW first shows a size warning, which must be dismissed with "Got it" before
        // the next choice can be clicked.
        assertTrue(windowTexts().toString(), "RAW files are large and upload slowly. Make sure the network is fast enough." in windowTexts())
        MainScreen.clickText("Got it")
        listOf("Rated photos", "OK").forEach { MainScreen.clickText(it) }
        assertEquals(UploadMode.UPLOAD_MODE_STAR, screen.viewModel.uploadMode.value)
        // Mode and quality are kept apart: rated photos sets UPLOAD_MODE_STAR, and RAW sets only
        // the quality.
        assertEquals(UploadQualityEnum.UPLOAD_QUALITY_RAW, screen.viewModel.uploadQuality.value.uploadQualityEnum)

        // The camera's list changed: 120 photos, 20 new, as the core reports it.
        GlobalEventDispatcher.publish(ObjectListChangedEvent(120, 20, ICamera.DeviceType.PTP_CAMERA))
        // The event's counts, 120 in all and 20 new, appear as numbers in the dialog's question.
        MainScreen.waitUntil("the quantity dialog") { "The card holds 120 photos, 20 of them new. How many to load?" in windowTexts() }
        // Custom with no number entered is refused with a toast and the dialog stays open, so
        // "Last 50" can still be picked.
        listOf("Custom", "OK").forEach { MainScreen.clickText(it) }
        assertTrue(Harness.toasts().toString(), Harness.toasts().any { "Please enter how many to load" in it })
        MainScreen.clickText("Last 50")
        // Ticking the "no more" box before OK makes the choice stick, which sets
        // syncSameNumberOfPhotoNextTime.
        MainScreen.inWindows<CheckBox>(R.id.dialog_no_more_checkBox).performClick()
        MainScreen.clickText("OK")
        assertTrue(screen.viewModel.syncSameNumberOfPhotoNextTime)

        GlobalEventDispatcher.publish(ObjectListChangedEvent(130, 10, ICamera.DeviceType.PTP_CAMERA))
        // The next change, 130 in all and 10 new, loads 50 without asking: a toast says so and no
        // dialog mentioning 130 appears.
        MainScreen.waitUntil("loaded as last time", seen = { Harness.toasts() }) { Harness.toasts().any { "Loading 50 photos as last time" in it } }
        assertFalse(windowTexts().any { it.startsWith("The card holds 130") })
    }
}

/*
 * Robolectric test of the large-photo viewer opened from a thumbnail on the main screen in FTP
 * mode. The screen is first switched so photos wait to be picked by hand. Two JPEGs of different
 * sizes are then sent over FTP. The test opens the first thumbnail's viewer dialog and pages to
 * the second photo. It uploads that photo from the viewer, then closes the dialog.
 */
package com.ixvebex.android.godson.core_business.view

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.core_business.view.MainScreen.tabs
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 29: the large-photo viewer opened from a thumbnail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LargePhotoViewerTest {
    companion object {
        /**
         * Reading Harness.server makes the shared fake server exist before the test runs.
         */
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    @After fun tearDown() = Harness.finishAll()

    @Test
    fun browsesThePhotosAndUploadsFromTheViewer() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        screen.binding.modeSelect.click()
        // Choosing pick-by-hand before the photos arrive keeps them in Not uploaded, which the
        // wait two lines down relies on.
        listOf("Pick by hand", "OK").forEach { MainScreen.clickText(it) }
        // The first photo is 80 x 60 and the second keeps jpeg's default of 64 x 48; the
        // dimensions map below matches these.
        MainScreen.ftpSend("VIEW_0001.JPG" to MainScreen.jpeg(31, 80, 60), "VIEW_0002.JPG" to MainScreen.jpeg(32))
        MainScreen.waitUntil("two not uploaded", seen = { screen.tabs() }) { screen.tabs()["Not uploaded"] == "2" }

        screen.binding.recyclerView.getChildAt(0).findViewById<android.view.View>(R.id.riv_image_list_item_thumbnail).click()
        Harness.idle()
        // The viewer is a DialogFragment found by its tag in the screen's fragment manager.
        val viewer = screen.supportFragmentManager.findFragmentByTag("DialogFragmentPhotoview") as DialogFragment
        fun shown() = Harness.texts(viewer.dialog!!.window!!.decorView)
        // File names are read from the list rather than assumed, because the list's order is not
        // fixed by the send order.
        val first = screen.viewModel.imageList.value[0].filename
        val dimensions = mapOf("VIEW_0001.JPG" to "80 x 60", "VIEW_0002.JPG" to "64 x 48")
        assertTrue(shown().toString(), shown().containsAll(listOf("File name: $first", "Original dimensions: ${dimensions[first]}", "Not uploaded", "Upload")))

        viewer.dialog!!.findViewById<ViewPager>(R.id.photoViewDialog).currentItem = 1
        Harness.idle()
        val second = screen.viewModel.imageList.value[1].filename
        assertTrue(shown().toString(), shown().containsAll(listOf("File name: $second", "Original dimensions: ${dimensions[second]}")))
        MainScreen.clickText(viewer.dialog!!.window!!.decorView, "Upload")
        MainScreen.waitUntil("uploaded from the viewer", seen = { shown() }) {
            // Waits until the server holds the second photo and the viewer's button reads
            // "Re-upload".
            Harness.server.state().photos(880001).any { it.filename == second } && "Re-upload" in shown()
        }
        // Only the photo uploaded from the viewer left Not uploaded; the other is still there.
        assertEquals("1", screen.tabs()["Not uploaded"])
        MainScreen.clickText(viewer.dialog!!.window!!.decorView, "✕")
        // After closing, the fragment may have dropped its dialog or only hidden it; either
        // passes.
        assertTrue(viewer.dialog == null || !viewer.dialog!!.isShowing)
    }
}

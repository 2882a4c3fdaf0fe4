/*
 * Robolectric tests for an album's main screen in FTP mode. One test enters a known album and
 * checks the album, user, category, storage and tab display. It then connects a camera over FTP to
 * see the camera status change, and switches the list between two and three columns. Last, it
 * sends key events to check that Back asks before leaving. The other test opens an album the
 * server does not know and checks that nothing of an album is filled in.
 */
package com.ixvebex.android.godson.core_business.view

import android.view.KeyEvent
import androidx.recyclerview.widget.GridLayoutManager
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.core_business.view.MainScreen.tabs
import com.ixvebex.android.godson.core_business.view.MainScreen.texts
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.model.enums.CloudStorageStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 22: the main screen of an album. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    companion object {
        /**
         * Reading Harness.server makes the shared fake server exist before any test runs.
         */
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    @After fun tearDown() = Harness.finishAll()

    @Test
    fun entersAnAlbumAndShowsItsStatusTabsAndStyles() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        MainScreen.waitUntil("album and user") { "Wedding of Wang and Li" in screen.texts() && "Lin Studio 13800000001" in screen.texts() }
        val vm = screen.viewModel
        // Category count and cloud storage load separately from the title, so they get their own
        // wait.
        MainScreen.waitUntil("categories and storage") { vm.albumInfo.value.categoryNumber == 2 && vm.cloudStorageInfo.value != null }
        assertEquals(CloudStorageStatus.NORMAL, vm.cloudStorageInfo.value!!.getStatus())
        assertTrue(screen.texts().containsAll(listOf("Ceremony", "FTP", "Waiting for FTP camera")))
        assertEquals(listOf("All", "Not uploaded", "Uploading", "Uploaded", "Failed"), screen.tabs().keys.toList())
        // Before any photo arrives every tab counts "0".
        assertTrue(screen.tabs().values.all { it == "0" })
        assertTrue("the All tab has no batch action", "Upload all" !in screen.texts())

        // The lambda runs while the FTP session is still open, which is the only time the screen
        // shows the camera as connected.
        MainScreen.ftpSend("MAIN_0001.JPG" to MainScreen.jpeg(1), "MAIN_0002.JPG" to MainScreen.jpeg(2)) {
            MainScreen.waitUntil("the FTP camera shown", seen = { screen.texts() }) { "Camera connected(1)" in screen.texts() }
        }
        // After the FTP client logs out, the screen reports the camera as paused while both photos
        // stay listed.
        MainScreen.waitUntil("two photos listed, camera gone", seen = { screen.texts() }) { screen.tabs()["All"] == "2" && "Camera paused" in screen.texts() }

        screen.binding.recyclerViewStyle.click()
        MainScreen.inWindows<android.view.View>(R.id.three_column_mode).click()
        Harness.idle()
        // The popup's three-column choice becomes the grid's span count.
        assertEquals(3, (screen.binding.recyclerView.layoutManager as GridLayoutManager).spanCount)
        screen.binding.recyclerViewStyle.click()
        MainScreen.inWindows<android.view.View>(R.id.dual_column_mode).click()
        Harness.idle()
        assertEquals(2, (screen.binding.recyclerView.layoutManager as GridLayoutManager).spanCount)
        // The last chosen style is stored, here 2, for the next time the list opens.
        assertEquals(2, SpUtil.getInt("image_list_style_chosen_last_time", 1))
        // The album has two categories, so the screen also warns that the list shows one column.
        assertTrue(Harness.toasts().contains("With several categories, the list shows one column"))

        // A volume key passes the screen by; Back asks before leaving.
        listOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK).forEach { screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)) }
        Harness.idle()
        // Exactly one window, the confirmation, carries the leave warning; the volume key must not
        // add another.
        assertEquals(1, MainScreen.windows().count { "Photos are still uploading. Leaving stops the upload. Leave anyway?" in Harness.texts(it) })
    }

    @Test
    fun anUnknownAlbumGetsTheServersAnswer() {
        MainScreen.login()
        // The server has no album 889999, so it answers with its own error.
        val screen = MainScreen.open(889999, 1, TransportProtocolMode.FTPMode)
        MainScreen.waitUntil("the server's answer", seen = { Harness.toasts() }) { "Album does not exist" in Harness.toasts() }
        // A failed load leaves the album name empty and the category count at 0.
        assertEquals("", screen.binding.mainAlbumName.text.toString())
        assertEquals(0, screen.viewModel.albumInfo.value.categoryNumber)
    }
}

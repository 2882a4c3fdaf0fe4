/*
 * Checks the dialog shown when a photo sent over FTP has a name album 880001 already holds. Skip
 * leaves the photo not uploaded, Upload anyway sends it, and a remembered decision is applied to a
 * later duplicate without any dialog. The server counts taken at the start serve as the baseline.
 */
package com.ixvebex.android.godson.core_business.view

import android.widget.CheckBox
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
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

/** Job 30: a photo whose name the album already has waits for the user's decision. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DuplicateDecisionTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    @After fun tearDown() = Harness.finishAll()

    private fun onServer(name: String) = Harness.server.state().photos(880001).count { it.filename == name }

    private fun decide(name: String, button: String, sameNextTime: Boolean = false) {
        // Waits until any window shows the file's name, then checks the dialog title.
        MainScreen.waitUntil("the dialog for $name") { "File: $name" in MainScreen.windows().flatMap { Harness.texts(it) } }
        assertTrue("Duplicate photo" in MainScreen.dialogTexts())
        // Ticking the checkbox makes this decision apply to later duplicates.
        if (sameNextTime) MainScreen.inWindows<CheckBox>(R.id.dialog_no_more_checkBox).performClick()
        MainScreen.clickText(button)
    }

    @Test
    fun skipUploadAnywayAndTheRememberedDecision() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.FTPMode)
        MainScreen.waitUntil("album loaded") { screen.viewModel.albumInfo.value.title.isNotEmpty() }
        val before = listOf(onServer("DSC_0001.JPG"), onServer("DSC_0002.JPG"))

        MainScreen.ftpSend("DSC_0001.JPG" to MainScreen.jpeg(21))
        decide("DSC_0001.JPG", "Skip")
        MainScreen.waitUntil("skipped", seen = { screen.tabs() }) { screen.tabs()["Not uploaded"] == "1" }

        MainScreen.ftpSend("DSC_0002.JPG" to MainScreen.jpeg(22))
        decide("DSC_0002.JPG", "Upload anyway", sameNextTime = true)
        MainScreen.waitUntil("uploaded anyway", seen = { screen.tabs() }) { screen.tabs()["Uploaded"] == "1" }

        // The same name again: uploaded as decided, with no dialog.
        MainScreen.ftpSend("DSC_0001.JPG" to MainScreen.jpeg(23))
        // The remembered choice was made on DSC_0002, yet it applies to DSC_0001, so it does not
        // depend on the name.
        MainScreen.waitUntil("uploaded as decided", seen = { screen.tabs() }) { screen.tabs()["Uploaded"] == "2" }
        assertTrue(MainScreen.dialogTexts().none { it.startsWith("File:") })
        // One upload each: the Upload anyway of DSC_0002 and the remembered one for DSC_0001; the
        // skipped copy added none.
        assertEquals(listOf(before[0] + 1, before[1] + 1), listOf(onServer("DSC_0001.JPG"), onServer("DSC_0002.JPG")))
        // The skipped copy of DSC_0001 is still waiting.
        assertEquals("1", screen.tabs()["Not uploaded"])
    }
}

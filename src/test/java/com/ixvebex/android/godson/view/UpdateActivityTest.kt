/*
 * Checks the update page that is opened from the Flutter page, against what the test server offers
 * in version.json and apk.json. A newer build lights the red point, and the check button then
 * downloads and installs it. A missing download gives a failure toast and no install intent. With
 * no offer, the page says it is the latest version, and its two help entries open HelpActivity
 * with their topics.
 */
package com.ixvebex.android.godson.view

import android.view.View
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core_business.view.HelpActivity
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Harness.server
        }
    }

    @After
    fun end() {
        Harness.finishAll()
        // Removes both site files so that neither the offered version nor the download link set by
        // one test reaches the next one.
        listOf("version.json", "apk.json").forEach { Harness.server.setSiteFile(it, null) }
    }

    /** The update page opened from the Flutter page; the server then offers [versionJson]. */
    private fun openUpdatePage(versionJson: String? = null): UpdateActivity {
        Harness.launchToFlutterPage()
        // version.json is set between the launch and the opening of the update page. Passing null
        // leaves the file absent, so no newer version is offered.
        Harness.server.setSiteFile("version.json", versionJson)
        Harness.open("UpdateActivity")
        // A null from awaitStarted, meaning the page never started, fails the test here.
        return Harness.awaitStarted(UpdateActivity::class.java)!!
    }

    @Test
    fun updatePageDownloadsAndInstallsTheNewerVersion() {
        val page = openUpdatePage(FirstActivityTest.versionJson(400, "v3.3.0"))
        assertTrue("Current version v3.2.21" in Harness.texts(page.window.decorView))
        // The red point appears only after the page has learned of build 400, so the test waits
        // for it instead of reading the visibility at once.
        assertTrue(Harness.until { page.findViewById<View>(R.id.red_point)!!.visibility == View.VISIBLE })

        Harness.click("Check for a newer version")
        assertTrue(Harness.until { Harness.startedActivities(); Harness.outsideIntents.any { it.type == "application/vnd.android.package-archive" } })
        // With no apk.json set, the downloaded bytes equal the APK file the test server keeps
        // under that path, and the page stores them as apk/app.apk in its external files folder.
        assertArrayEquals(
            File("stubs/server/data/snaphoto/godson-v3.2.21.apk").readBytes(),
            File(page.getExternalFilesDir(null), "apk/app.apk").readBytes()
        )
    }

    @Test
    fun aDownloadTheServerRefusesIsNotInstalled() {
        val page = openUpdatePage(FirstActivityTest.versionJson(400, "v3.3.0"))
        // The download link now points to missing.apk, a path the test expects the server not to
        // have.
        Harness.server.setSiteFile("apk.json", """{"e":0,"d":{"url":"${Harness.server.baseUrl()}/missing.apk"}}""")
        assertTrue(Harness.until { page.findViewById<View>(R.id.red_point)!!.visibility == View.VISIBLE })

        Harness.click("Check for a newer version")
        assertTrue(Harness.until { "Update failed" in Harness.toasts() })
        Harness.startedActivities()
        // Activities are collected first, so a started install intent would show up in
        // outsideIntents; the test requires that none did.
        assertTrue(Harness.outsideIntents.none { it.type == "application/vnd.android.package-archive" })
    }

    @Test
    fun latestVersionOnlySaysSoAndHelpTopicsOpen() {
        val page = openUpdatePage()
        // Lets pending work finish before reading the red point, since nothing here waits for it
        // to change.
        Harness.idle()
        assertTrue(page.findViewById<View>(R.id.red_point)!!.visibility != View.VISIBLE)
        Harness.click("Check for a newer version")
        assertEquals(listOf("You are on the latest version"), Harness.toasts())

        Harness.click("What's new in this version")
        Harness.click("Version history")
        // Each help click starts a HelpActivity. Its topic and title extras are compared in click
        // order, with the topic ids taken as given.
        assertEquals(
            listOf("godson/9bdf" to "What's new in this version", "godson/078c" to "Version history"),
            Harness.startedActivities().filterIsInstance<HelpActivity>().map { it.intent.getStringExtra("topic") to it.intent.getStringExtra("title") }
        )
    }
}

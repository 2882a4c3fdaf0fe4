/*
 * Robolectric tests for the help page and the album preview page. Each test opens its screen
 * through the Flutter host and a native route. It then reads what the WebView was last asked to
 * load and the title bar text.
 */
package com.ixvebex.android.godson.core_business.view

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Help page and album preview page (job 35). */
@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading Harness.server makes the shared fake server exist before any test runs.
            Harness.server
        }
    }

    @After
    fun finish() = Harness.finishAll()

    @Test
    fun helpOpensTheTopicGivenOrTheHelpCenter() {
        Harness.start(FlutterPageActivity::class.java)
        // The topic is expected to be appended to the help site's base address, and the title to
        // be shown as given.
        Harness.open("HelpActivity", mapOf("topic" to "godson/7b4b", "title" to "Preferences"))
        val topic = Harness.startedActivities().single()
        assertEquals("http://faq.example/godson/7b4b", shadowOf(topic.findViewById<WebView>(R.id.help_webView)).lastLoadedUrl)
        assertEquals("Preferences", topic.findViewById<TextView>(R.id.tv_title_bar).text.toString())

        // With an empty topic and title the page falls back to the root help page and a fixed
        // "Help center" title.
        Harness.open("HelpActivity", mapOf("topic" to "", "title" to ""))
        val root = Harness.startedActivities().single()
        assertEquals("http://faq.example/01/521c", shadowOf(root.findViewById<WebView>(R.id.help_webView)).lastLoadedUrl)
        assertEquals("Help center", root.findViewById<TextView>(R.id.tv_title_bar).text.toString())
    }

    @Test
    fun theMainScreenPreviewsItsAlbumsWebPage() {
        // The main screen needs a signed-in account to load its album.
        UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")
        Harness.start(FlutterPageActivity::class.java)
        Harness.open("MainActivity", mapOf("albumId" to "880001", "sepId" to "101", "tpMode" to 1))
        val main = Harness.startedActivities().single() as MainActivity
        // The album title arrives from the server asynchronously, so the preview is tapped only
        // after it shows.
        assertTrue(Harness.idleUntil(5_000) { "Wedding of Wang and Li" in Harness.texts(main.window.decorView) })

        main.findViewById<View>(R.id.v_main_preview_album).performClick()
        val preview = Harness.startedActivities().single() as PreviewAlbumActivity
        val url = shadowOf(preview.findViewById<WebView>(R.id.album_webView)).lastLoadedUrl
        // The preview address is the server's base URL, the album id from the route and a
        // source=app query.
        assertEquals(Harness.server.baseUrl() + "/web/album/880001?source=app", url)
        assertEquals("Wedding of Wang and Li", preview.findViewById<TextView>(R.id.album_title_bar_text).text.toString())
        // Fetching the address for real shows the fake server serves the album page it points to.
        assertTrue(URL(url).readText().contains("<h1>Wedding of Wang and Li</h1>"))
    }
}

package com.ixvebex.android.godson.core_business.view

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.event.ImageItemChangeEvent
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import com.ixvebex.android.godson.viewmodel.FirstViewModel
import kotlinx.coroutines.runBlocking
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** The main upload screen as its users reach it: signed in, opened from a Flutter page, fed over FTP. */
object MainScreen {
    /** Signs in with an SSO token as FirstViewModel does (getTargetToken, then UserSessionManager.login). */
    fun login(ssoToken: String = "sso10001") {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(runBlocking { FirstViewModel(app).loginByIxvebexSsoToken(ssoToken) })
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The home Flutter page opens the native route "MainActivity" with the album, category and transport.
     * In FTP mode the screen's first load replaces the list it starts with, dropping photos that came
     * meanwhile, so this returns once that list is replaced, as a camera sends only after the screen
     * shows its list (the load's end comes only after a delay on the looper's clock, which stands still).
     */
    fun open(albumId: Long, sepId: Long, tpMode: TransportProtocolMode): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        Harness.start(FlutterPageActivity::class.java,
            FlutterBoostActivity.CachedEngineIntentBuilder(FlutterPageActivity::class.java).url("/homePage").build(app))
        var startList: Any? = null
        val created = object : Utils.ActivityLifecycleCallbacks() {
            override fun onActivityCreated(activity: Activity) { startList = (activity as? MainActivity)?.viewModel?.imageList?.value }
        }
        ActivityUtils.addActivityLifecycleCallbacks(created)
        Harness.open("MainActivity", mapOf("albumId" to "$albumId", "sepId" to "$sepId", "tpMode" to tpMode.value))
        val screen = Harness.startedActivities().filterIsInstance<MainActivity>().single()
        ActivityUtils.removeActivityLifecycleCallbacks(created)
        if (tpMode == TransportProtocolMode.FTPMode) {
            waitUntil("the first list load") { startList != null && screen.viewModel.imageList.value !== startList }
        }
        return screen
    }

    /** Idles the main looper, its clock moving with real time, until [condition] holds, failing after [millis] with [what]. */
    fun waitUntil(what: String, millis: Long = 20_000, seen: () -> Any? = { null }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (tickers.forEach { it() }.let { !condition() }) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for: $what; seen: ${seen()}")
            Harness.idleUntil(100) { false }
        }
    }

    /** The five tabs' titles and counts, in order. */
    fun MainActivity.tabs(): Map<String, String> = (0 until binding.uploadTabLayout.tabCount).associate {
        val view = binding.uploadTabLayout.getTabAt(it)!!.customView!!
        view.findViewById<TextView>(R.id.tab_text).text.toString() to view.findViewById<TextView>(R.id.tab_num).text.toString()
    }

    fun MainActivity.texts(): List<String> = Harness.texts(window.decorView)

    /** The texts of the dialog shown last. */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { Harness.texts(it.window!!.decorView) } ?: emptyList()

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Every window's root view, newest last (popup windows and dialogs included). */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { c ->
        c.getDeclaredField("mViews").apply { isAccessible = true }.get(c.getMethod("getInstance").invoke(null)) as List<View>
    }.toList()

    /** A view with [id] in the newest window that has one. */
    fun <T : View> inWindows(id: Int): T = windows().asReversed().firstNotNullOf { it.findViewById<T>(id) }

    private fun View.withText(text: String): View? = when {
        visibility != View.VISIBLE -> null
        this is TextView && this.text.toString() == text -> this
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Clicks the text [text] in the newest window (dialog, sheet, popup or screen) that shows it. */
    fun clickText(text: String) = clickText(windows().asReversed().firstOrNull { it.withText(text) != null }
        ?: throw AssertionError("no \"$text\" in ${windows().map { Harness.texts(it) }}"), text)

    /** Clicks the nearest clickable view around the text [text] under [root]. */
    fun clickText(root: View, text: String) {
        var v: View? = root.withText(text) ?: throw AssertionError("no \"$text\" in ${Harness.texts(root)}")
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.click()
        Harness.idle()
    }

    private val tickers = mutableListOf<() -> Unit>()

    /**
     * The statuses each image of [images] went through, by file name: the item changes the screen is
     * told of, and the list sampled while [waitUntil] waits (moves between tabs refresh the list only).
     */
    class StatusRecorder(private val images: () -> List<Image>) {
        val seen = java.util.concurrent.ConcurrentHashMap<String, MutableList<ImageStatusEnum>>()

        private fun record(image: Image) {
            seen.getOrPut(image.filename) { java.util.concurrent.CopyOnWriteArrayList() }.let { if (it.lastOrNull() != image.status) it += image.status }
        }

        @Subscribe
        fun on(e: ImageItemChangeEvent) = record(e.image)

        fun start() = apply {
            EventBus.getDefault().register(this)
            tickers += { images().toList().forEach(::record) }
        }

        fun stop() {
            EventBus.getDefault().unregister(this)
            tickers.clear()
        }
    }

    fun View.click() = assertTrue("not clickable: $this", performClick())

    /**
     * Sends files to the app's FTP server as a camera does (port 1234, user at / 1234), then runs
     * [whileConnected] before the camera signs off.
     */
    fun ftpSend(vararg files: Pair<String, ByteArray>, whileConnected: () -> Unit = {}) {
        val ftp = FTPClient()
        // As a camera does, keep trying until the app's server (started as the screen opens) answers.
        val end = System.currentTimeMillis() + 10_000
        while (runCatching { ftp.connect("127.0.0.1", 1234) }.isFailure) {
            assertTrue("the app's FTP server does not answer", System.currentTimeMillis() < end)
            Harness.idle(200)
        }
        try {
            assertTrue(ftp.login("at", "1234"))
            ftp.setFileType(FTP.BINARY_FILE_TYPE)
            ftp.enterLocalPassiveMode()
            for ((name, data) in files) assertTrue(name, ftp.storeFile(name, ByteArrayInputStream(data)))
            whileConnected()
            ftp.logout()
        } finally {
            ftp.disconnect()
        }
    }

    /** A JPEG with a gradient, so the core's integrity check sees varied bottom rows. */
    fun jpeg(seed: Int, width: Int = 64, height: Int = 48): ByteArray {
        val pixels = IntArray(width * height) { Color.rgb(it % width * 4 % 256, it / width * 5 % 256, seed * 37 % 256) }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** A one-second 64x48 MP4 made by ffmpeg. */
    fun mp4(): ByteArray {
        val out = File.createTempFile("clip", ".mp4")
        val p = ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10",
            "-t", "1", "-pix_fmt", "yuv420p", out.path).redirectErrorStream(true).start()
        assertTrue(p.inputStream.bufferedReader().readText(), p.waitFor() == 0)
        return out.readBytes().also { out.delete() }
    }
}

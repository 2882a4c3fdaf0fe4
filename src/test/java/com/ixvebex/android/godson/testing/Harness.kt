package com.ixvebex.android.godson.testing

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.CloudServer
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The app under Robolectric against the cloud server replacement, as tests and the start command
 * run it. The server starts once per Robolectric sandbox (tests with another graphics mode or SDK
 * get their own copy of this object), before the first GodSon.onCreate reads its address; each
 * read of [server] points the app at this sandbox's server again.
 */
object Harness {
    private val cloud: CloudServer by lazy {
        CloudServer(Paths.get("stubs/server/data")).also {
            it.start(0)
            mountExternalStorage()
        }
    }

    val server: CloudServer
        get() = cloud.also {
            val port = it.baseUrl().substringAfterLast(':')
            System.setProperty("godson.host", "127.0.0.1:$port")
            System.setProperty("godson.oss.host", "localhost:$port")
        }

    /**
     * Robolectric starts each test with external storage removed, where the app's cache paths
     * (PathUtils.getExternalAppCachePath) fall back to the file system's root, and with a new
     * folder for it; the app finds it mounted, in one folder for the JVM as on a phone (the core
     * keeps its cache path in a static). Done before the first GodSon.onCreate and on each [start].
     */
    private fun mountExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(externalStorage)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    private val externalStorage by lazy {
        Files.createTempDirectory("godson-external-storage").also {
            Runtime.getRuntime().addShutdownHook(Thread { it.toFile().deleteRecursively() })
        }
    }

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** Runs the main looper, and work it posts from other threads, for about [millis]. */
    fun idle(millis: Long = 200) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts an activity from [intent] as the system would, and keeps it for [startedActivities]. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        mountExternalStorage()
        newProcessState()
        return Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()
    }

    /**
     * What a new app process has that Robolectric's next test in the same sandbox lacks: utilcode's
     * Utils bound to this test's application (its file provider does this on a phone, and
     * ActivityUtils.getTopActivity needs it), and EventBus's main-thread poster free to post again
     * (a message left in the previous test's main looper is dropped, leaving it marked busy).
     */
    private fun newProcessState() {
        Utils.init(RuntimeEnvironment.getApplication())
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster?.javaClass?.getDeclaredField("handlerActive")?.apply { isAccessible = true }?.setBoolean(poster, false)
    }

    /** Intents the app sent to other apps (no component of its own), in order. */
    val outsideIntents = mutableListOf<Intent>()

    /** Starts every activity of the app that it asked the system to start since the last call. */
    fun startedActivities(): List<Activity> {
        val started = mutableListOf<Activity>()
        while (true) {
            val intent = nextStartedIntent() ?: break
            val component = intent.component ?: run { outsideIntents += intent; null } ?: continue
            @Suppress("UNCHECKED_CAST")
            started += start(Class.forName(component.className) as Class<Activity>, intent)
        }
        return started
    }

    private fun nextStartedIntent(): Intent? {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
        for (c in controllers.toList()) shadowOf(c.get()).nextStartedActivity?.let { return it }
        return null
    }

    /** Opens a route as a Flutter page does. */
    fun open(route: String, arguments: Map<String, Any> = emptyMap()) {
        FlutterBoost.instance().open(FlutterBoostRouteOptions.Builder().pageName(route).arguments(HashMap(arguments)).build())
    }

    /** The visible texts of [view] and its children, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the toasts shown so far, oldest first. */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { toast ->
        ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadowOf(toast)) as String? ?: ""
    }

    /** Ends the activities that [start] made, as the system does when a test ends. */
    fun finishAll() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
    }
}

package com.ixvebex.android.godson.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.CloudServer
import java.nio.file.Paths
import java.time.Duration

/**
 * The app under Robolectric against the cloud server replacement, as tests and the start command
 * run it. The server starts once per JVM, before the first GodSon.onCreate reads its address.
 */
object Harness {
    val server: CloudServer by lazy {
        CloudServer(Paths.get("stubs/server/data")).also {
            val port = it.start(0)
            System.setProperty("godson.host", "127.0.0.1:$port")
            System.setProperty("godson.oss.host", "localhost:$port")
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

    /**
     * Runs the main looper, its clock moved on with real time so that posted delays come due, until
     * [done] holds or [timeoutMillis] has passed; returns whether [done] held.
     */
    fun idleUntil(timeoutMillis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return true
    }

    /** Starts an activity from [intent] as the system would, and keeps it for [startedActivities]. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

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

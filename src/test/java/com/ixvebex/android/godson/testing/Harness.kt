package com.ixvebex.android.godson.testing

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.godson.core_business.util.AppUpdateUtils
import com.ixvebex.android.godson.view.FirstActivity
import com.ixvebex.android.godson.view.FlutterPageActivity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.blankj.utilcode.util.Utils
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubserver.CloudServer
import java.nio.file.Paths
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * The app under Robolectric against the cloud server replacement, as tests and the start command
 * run it. The server starts once per Robolectric sandbox (tests with another graphics mode or SDK
 * get their own copy of this object), before the first GodSon.onCreate reads its address; each
 * read of [server] points the app at this sandbox's server again.
 */
object Harness {
    private val cloud: CloudServer by lazy {
        // As on a phone, the default verifier checks host names (the OSS SDK asks it); the JVM's refuses all.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier)
        CloudServer(Paths.get(System.getProperty("godson.server.data", "stubs/server/data"))).also { it.start(0) }
    }

    val server: CloudServer
        get() = cloud.also {
            val port = it.baseUrl().substringAfterLast(':')
            System.setProperty("godson.host", "127.0.0.1:$port")
            System.setProperty("godson.oss.host", "localhost:$port")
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

    /** Idles as [idle] does until [condition] holds, for at most [maxMillis]; the last value of [condition]. */
    fun until(maxMillis: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + maxMillis
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            idle(50)
        }
        return true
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
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        app()
        val controller = Robolectric.buildActivity(cls, intent).also { controllers += it }
        updateTask()
        return controller.setup().get()
    }

    /** The app's task as ActivityManager reports it: one task holding the activities started and not finished. */
    private fun updateTask() {
        val app = RuntimeEnvironment.getApplication()
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
            taskId = controllers.firstOrNull()?.get()?.taskId ?: 0
            numActivities = controllers.count { !it.get().isFinishing }
        })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(if (controllers.isEmpty()) emptyList() else listOf(task))
    }

    private var appOfThisTest: Application? = null

    /**
     * The app of this test, brought up as the system does: its manifest's content providers are created
     * (Robolectric waits for their first use), and what the apps of earlier tests in this JVM left in static
     * state, which a new process would not have, goes: their EventBus subscriptions, remembered taps and bindings.
     */
    fun app(): Application {
        val app = RuntimeEnvironment.getApplication()
        if (appOfThisTest === app) return app
        appOfThisTest = app
        outsideIntents.clear()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            app.contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        subscribers.keys.filter { it is Application && it !== app }.forEach { bus.unregister(it) }
        // Each test's clock starts at the same time: taps remembered from earlier tests would look like double taps.
        (ButtonUtils::class.java.getDeclaredField("lastClickTimes").apply { isAccessible = true }.get(ButtonUtils) as MutableMap<*, *>).clear()
        // utilcode's Utils bound to this app (ActivityUtils.getTopActivity needs it), and EventBus's main-thread
        // poster free to post again (a message left in the previous test's main looper was dropped, leaving it busy).
        Utils.init(app)
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(bus)
        poster?.javaClass?.getDeclaredField("handlerActive")?.apply { isAccessible = true }?.setBoolean(poster, false)
        // The socket client is one per process, as the app's end leaves it (a new one reconnects at once).
        WebSocketClient.release()
        // ViewModelProviders.of keeps the first Application it was given: view models of later tests would get that one's files.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        return app
    }

    /** Intents the app sent to other apps (no component of its own), in order, since this test's app started. */
    val outsideIntents = mutableListOf<Intent>()

    private val paused = mutableSetOf<ActivityController<out Activity>>()

    /**
     * Starts every activity of the app that it asked the system to start since the last call. As the system
     * does, the activity in front is paused and stopped first, and FLAG_ACTIVITY_CLEAR_TASK ends the others.
     */
    fun startedActivities(): List<Activity> {
        val started = mutableListOf<Activity>()
        while (true) {
            // Robolectric hands the started intents back newest first.
            val intents = generateSequence { nextStartedIntent() }.toList().asReversed()
            if (intents.isEmpty()) break
            for (intent in intents) {
                val component = intent.component?.takeIf { it.packageName == RuntimeEnvironment.getApplication().packageName }
                    ?: run { outsideIntents += intent; null } ?: continue
                if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                    finishAll()
                } else {
                    controllers.lastOrNull { it !in paused && !it.get().isFinishing }?.let { paused += it.pause().stop() }
                }
                @Suppress("UNCHECKED_CAST")
                started += start(Class.forName(component.className) as Class<Activity>, intent)
            }
        }
        return started
    }

    private fun nextStartedIntent(): Intent? {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
        for (c in controllers.toList()) shadowOf(c.get()).nextStartedActivity?.let { return it }
        return null
    }

    /** Idles, starting what the app asks to start, until it has started an activity of [cls]; that activity, or null after [maxMillis]. */
    fun <T : Activity> awaitStarted(cls: Class<T>, maxMillis: Long = 10000): T? {
        var found: T? = null
        until(maxMillis) {
            found = found ?: startedActivities().filterIsInstance(cls).firstOrNull()
            found != null
        }
        return found
    }

    /** Starts FirstActivity as the launcher does, with [link] as its data, for a user who has seen this version's introduction. */
    fun launch(link: String? = null): FirstActivity {
        val app = app()
        AppUpdateUtils.setVersionIntroductionShown()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FirstActivity::class.java)
        link?.let { intent.data = Uri.parse(it) }
        return start(FirstActivity::class.java, intent)
    }

    /** [launch], then the Flutter page the launch flow opens (/login, or /homePage for a stored login), or null after 10 s. */
    fun launchToFlutterPage(link: String? = null): FlutterPageActivity? {
        launch(link)
        return awaitStarted(FlutterPageActivity::class.java)
    }

    /** Opens a route as a Flutter page does. */
    fun open(route: String, arguments: Map<String, Any> = emptyMap()) {
        FlutterBoost.instance().open(FlutterBoostRouteOptions.Builder().pageName(route).arguments(HashMap(arguments)).build())
    }

    /** The channel FlutterPageActivity serves to the Flutter page. */
    const val CHANNEL = "godson://flutter_module"

    /** What a native method answered the Flutter page: "success", "error" or "notImplemented", with its value. */
    class Answer {
        @Volatile var kind: String? = null
        @Volatile var value: Any? = null
        override fun toString() = if (kind == null) "no answer" else "$kind($value)"
    }

    /** Calls a native method of FlutterPageActivity's channel as the Flutter page does; null when no page serves it. */
    fun callFlutter(method: String, arguments: Any? = null): Answer? {
        val answer = Answer()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { answer.kind = "success"; answer.value = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer.kind = "error"; answer.value = "$errorCode: $errorMessage"
            }
            override fun notImplemented() { answer.kind = "notImplemented" }
        }
        return answer.takeIf { FlutterBoost.instance().engine.dartExecutor.callFromFlutter(CHANNEL, MethodCall(method, arguments), result) }
    }

    /** The calls the app sent to the Flutter side so far (channel calls and FlutterBoost events), oldest first. */
    fun sentToFlutter(): List<MethodCall> = FlutterBoost.instance().engine.dartExecutor.sentToFlutter()

    /**
     * The server's login answer for the user of API token [token], in the forms the Flutter codec hands
     * to native code (whole numbers that fit become Int): what the Flutter login page passes to SET_USER_INFO.
     */
    fun loginAnswer(token: String): Map<*, *> = flutterValue(server.state().loginAnswer(token)) as Map<*, *>

    /** [value] as the Flutter codec delivers it: maps and lists copied, whole numbers that fit an Int as Int. */
    fun flutterValue(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { it.key to flutterValue(it.value) }
        is List<*> -> value.map { flutterValue(it) }
        is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        else -> value
    }

    /** The windows on screen (activities, dialogs, toasts' hosts excluded), bottom first. */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        synchronized(views) { return views.filter { it.isAttachedToWindow } }
    }

    /** Taps the visible view that [find] gives for [text]; false if none. */
    fun click(text: String): Boolean {
        var target = find(text) ?: return false
        // As a tap does, the touch goes to the view or the nearest ancestor that takes clicks; it comes a
        // moment after anything before it (the main looper's clock stands still while idling).
        while (!target.isClickable && target.parent is View) target = target.parent as View
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        target.performClick()
        idle(50)
        return true
    }

    /**
     * The visible view showing [text] (or, for "#name", the view with that id name) in the topmost window
     * that has one; the first in layout order (a tab before the list under it).
     */
    fun find(text: String): View? {
        fun idName(view: View) = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            if (text.startsWith("#")) idName(view) == text.substring(1) else view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return windows().asReversed().firstNotNullOfOrNull { find(it) }
    }

    /** The activities started and not finished, bottom first. */
    fun activities(): List<Activity> = controllers.map { it.get() }.filter { !it.isFinishing }

    /** Presses back as the user does: the key goes to the topmost window (a dialog, or the activity in front). */
    fun back() {
        val window = windows().last()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) window.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
    }

    /** While the activity in front has finished, ends it with [returnFrom]: the one under it gets its result and comes back. */
    fun returnFromFinished() {
        while (controllers.lastOrNull()?.get()?.isFinishing == true) returnFrom(controllers.last().get())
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

    /**
     * Ends [finished], which the app finished, as the system does: the activity under it gets its
     * result and comes back to the front.
     */
    fun returnFrom(finished: Activity) {
        val top = controllers.first { it.get() === finished }
        top.pause().stop().destroy()
        controllers -= top
        controllers.lastOrNull { !it.get().isFinishing }?.let {
            // Only an activity started for a result hands one back (Robolectric knows no request code for the others).
            runCatching { shadowOf(it.get()).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent) }
            if (paused.remove(it)) it.restart().resume()
        }
        updateTask()
    }

    /** Ends the activities that [start] made, as the system does when a test ends. */
    fun finishAll() {
        controllers.asReversed().forEach { runCatching { if (it in paused) it.destroy() else it.pause().stop().destroy() } }
        controllers.clear()
        paused.clear()
        updateTask()
    }
}

package com.ixvebex.android.godson

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FirstActivity
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSystem
import standin.camera.PtpIpCamera
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README "Start command"): the app under Robolectric against the cloud server replacement.
 * GodSon comes from the manifest; FirstActivity starts as the launcher starts it, optionally with a wake-up
 * link; then, in this order, the run logs in as the Flutter login page does (SET_USER_INFO), launches again,
 * opens a route as a Flutter page does, calls a native method of the Flutter page's channel and lets the server
 * push messages; the clicks are made in order as their views show up, with what else a user does between
 * them (typing, back, a new launch, a rating on the camera), and the app's permission requests are answered
 * as the user does. While it waits, time passes as on a phone: due alarms are sent and the services the app
 * starts run. Each screen it reaches is drawn to target/appstart/NN-*.png with its texts and toasts
 * printed. Not named *Test, so the normal suite skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            println("Cloud server replacement: ${Harness.server.baseUrl()}")
        }
    }

    private val out = File("target/appstart").apply { deleteRecursively(); mkdirs() }
    private val drawn = mutableMapOf<View, List<String>>()
    private var shots = 0
    private var toastsPrinted = 0

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        prop("godson.attach")?.let { Class.forName(it).getMethod("attach", Context::class.java).invoke(null, app) }
        val relaunch = prop("godson.relaunch")
        step("launch") { launch(if (relaunch == null) prop("godson.link") else null) }
        prop("godson.login")?.let { token ->
            step("login $token (SET_USER_INFO)") { answer("SET_USER_INFO", Harness.loginAnswer(token)) }
            if (prop("godson.expire") != null) step("server: session of $token ends") { Harness.server.state().revokeToken(token) }
        }
        relaunch?.let { step("relaunch") { relaunch(it.takeIf { it.contains('?') }) } }
        val args = list("godson.args").associate { it.substringBefore('=') to typed(it.substringAfter('=')) }
        prop("godson.route")?.let { route -> step("open $route $args") { Harness.open(route, args) } }
        prop("godson.call")?.let { method ->
            val callArgs = prop("godson.callArgs")?.let { if (it.first() in "[{\"") jsonValue(it) else typed(it) }
            step("call $method($callArgs)") { answer(method, callArgs) }
        }
        val album = (args["albumId"] as? Number)?.toLong() ?: 880001L
        prop("godson.push")?.split(';')?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { push ->
            step("server: $push (album $album)") { push(album, push) }
        }
        while (clicks.isNotEmpty()) {
            val entry = clicks.removeFirst()
            step(describe(entry)) { if (!act(entry)) println("   nothing shows \"${entry.substringBefore('=')}\"") }
        }
        // Uploads and the like go on with nothing changing on screen for a while.
        step("the app finishes what it started", 5000) {}
        println("Logged in: ${Token.getLoginUser()?.let { "${it.info.nick} (${it.userId})" } ?: "nobody"}")
        println("Calls sent to Flutter: ${Harness.sentToFlutter()}")
        println("Intents to other apps: ${Harness.outsideIntents}")
        println("Server: WebSocket clients of album $album: ${Harness.server.clients(album)}; objects stored: ${Harness.server.state().objects().keys()}")
    }

    private val clicks = ArrayDeque(list("godson.clicks"))

    /** FirstActivity as the launcher starts it, with a wake-up link as its data. */
    private fun launch(link: String?) {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FirstActivity::class.java)
        link?.let { intent.data = Uri.parse(it) }
        println("   $intent")
        Harness.start(FirstActivity::class.java, intent)
    }

    /** The task ends and the launcher starts the app again, with a wake-up [link] as its data. */
    private fun relaunch(link: String?) {
        Harness.finishAll()
        launch(link)
    }

    /**
     * Does one entry of godson.clicks as the user does: taps a text or "#id", types into a field
     * ("#id=text"), presses back ("<back>"), starts the app again from the launcher ("<relaunch>") or
     * rates a photo on the stand-in camera ("<rate=IMG_0002.JPG>": the file in -Dgodson.camera.dir
     * becomes write-protected, which the camera reports as its maker's rating event).
     */
    private fun act(entry: String): Boolean = when {
        entry == "<back>" -> true.also { Harness.back() }
        entry == "<relaunch>" -> true.also { relaunch(null) }
        entry.startsWith("<rate=") -> File(System.getProperty(PtpIpCamera.DIR_PROPERTY)).walk()
            .firstOrNull { it.name == entry.removeSurrounding("<rate=", ">") }?.setWritable(false, false) ?: false
        entry.startsWith("#") && '=' in entry -> (Harness.find(entry.substringBefore('=')) as? TextView)
            ?.let { it.text = entry.substringAfter('='); true } ?: false
        else -> clickOrSwipe(entry)
    }

    private fun describe(entry: String) = when {
        entry.startsWith("<") -> entry.removeSurrounding("<", ">")
        entry.startsWith("#") && '=' in entry -> "type \"${entry.substringAfter('=')}\" into ${entry.substringBefore('=')}"
        else -> "click \"$entry\""
    }

    /**
     * Answers each permission request of the app's activities as the system's dialog does once the user
     * taps Allow, or Deny with -Dgodson.permissions=deny: the permissions are granted (or denied) and the
     * answer goes to the activity's onRequestPermissionsResult.
     */
    private fun answerPermissions() {
        val allow = prop("godson.permissions") != "deny"
        for (activity in Harness.activities()) {
            val request = shadowOf(activity).lastRequestedPermission ?: continue
            if (!answered.add(request)) continue
            val permissions = request.requestedPermissions
            if (allow) shadowOf(activity.application).grantPermissions(*permissions) else shadowOf(activity.application).denyPermissions(*permissions)
            println("   ${if (allow) "allowed" else "denied"} ${permissions.toList()} to ${activity.javaClass.simpleName}")
            val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        }
    }

    private val answered = mutableSetOf<ShadowActivity.PermissionsRequest>()

    /** What the server replacement does on its own: control and photo status messages, a dropped connection. */
    private fun push(album: Long, push: String) {
        val server = Harness.server
        val name = push.substringBefore('=')
        val value = push.substringAfter('=', "")
        val traceId = when (name) {
            "logLevel" -> server.sendLogLevel(album, value)
            "uploadLog" -> server.sendUploadLog(album)
            "setting" -> server.sendControlSetting(album, Harness.flutterValue(plain(JSONObject(value))) as Map<String, *>)
            "photo" -> null.also { server.state().setPhotoStatus(value.substringBefore(':').toLong(), value.substringAfter(':').toInt()) }
            "drop" -> null.also { server.dropClients(album) }
            else -> null.also { println("   unknown server action $name (logLevel=, uploadLog, setting={..}, photo=<id>:<status>, drop)") }
        }
        traceId?.let { Harness.until(5000) { server.acknowledged(it) }; println("   acknowledged by the app: ${server.acknowledged(it)}") }
    }

    private fun prop(name: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() }

    private fun list(name: String) = prop(name)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    private fun typed(value: String): Any = value.toIntOrNull() ?: value.toLongOrNull() ?: value

    private fun jsonValue(text: String): Any? = Harness.flutterValue(plain(JSONTokener(text).nextValue()))

    private fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        JSONObject.NULL -> null
        else -> v
    }

    private fun answer(method: String, args: Any?) {
        val answer = Harness.callFlutter(method, args)
        if (answer == null) {
            println("   no Flutter page serves the channel")
            return
        }
        Harness.until(3000) { answer.kind != null }
        println("   $method answered: $answer")
    }

    /** Clicks the view showing [text]; while none shows it, swipes a page pager (the intro carousel) on. */
    private fun clickOrSwipe(text: String): Boolean {
        repeat(10) {
            if (Harness.click(text)) return true
            val pager = Harness.windows().asReversed().firstNotNullOfOrNull { findPager(it) } ?: return false
            pager.setCurrentItem(pager.currentItem + 1, false)
            Harness.idle(100)
        }
        return false
    }

    private fun findPager(v: View): androidx.viewpager.widget.ViewPager? = when {
        v.visibility != View.VISIBLE -> null
        v is androidx.viewpager.widget.ViewPager -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findPager(v.getChildAt(it)) }
        else -> null
    }

    /** Runs [action], lets the app settle, then draws and prints each screen that is new or changed. */
    private fun step(name: String, quietMillis: Long = 1500, action: () -> Unit) {
        println("== $name")
        action()
        settle(quietMillis)
        for (window in Harness.windows()) {
            val texts = Harness.texts(window)
            if (drawn[window] == texts) continue
            drawn[window] = texts
            val file = File(out, "%02d-%s.png".format(++shots, title(window)))
            val colours = draw(window, file)
            println("   screen ${file.path} (${window.width}x${window.height}, $colours colours)")
            texts.forEach { println("     | $it") }
        }
        Harness.toasts().drop(toastsPrinted).forEach { println("   toast: $it") }
        toastsPrinted = Harness.toasts().size
        // Taps and typing are made as soon as their view shows; back, a new launch and a rating wait their turn.
        clicks.firstOrNull()?.takeIf { !it.startsWith("<") }?.let { entry -> if (act(entry)) { clicks.removeFirst(); step(describe(entry)) {} } }
    }

    /**
     * Idles, the main looper's clock moving with real time, sending due alarms and starting what the app asks
     * to start, until nothing on screen changes for [quietMillis] (at most 20 s, or 60 s).
     */
    private fun settle(quietMillis: Long) {
        val end = System.currentTimeMillis() + if (quietMillis > 1500) 60000 else 20000
        var last: Any? = null
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            Harness.idleUntil(100) { false }
            sendDueAlarms()
            Harness.startedActivities().forEach { println("   started ${it.javaClass.simpleName} ${it.intent.extras?.let { e -> e.keySet().associateWith { k -> e.get(k) } } ?: ""}") }
            runServices()
            answerPermissions()
            Harness.returnFromFinished()
            val now = Harness.windows().map { it to Harness.texts(it) } to Harness.toasts().size
            if (now != last) {
                last = now
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > quietMillis) {
                return
            }
        }
    }

    /** Sends each of the app's alarms that has come due, as the system does (a repeating one comes again after its interval). */
    private fun sendDueAlarms() {
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        for (alarm in alarms.scheduledAlarms) {
            val elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP || alarm.type == AlarmManager.ELAPSED_REALTIME
            if (alarm.triggerAtTime > if (elapsed) SystemClock.elapsedRealtime() else ShadowSystem.currentTimeMillis()) continue
            println("   alarm due: sent ${alarm.operation?.let { shadowOf(it).savedIntent }}")
            alarms.fireAlarm(alarm)
        }
    }

    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var serviceStarts = 0

    /** Creates and starts each service the app asked to start (one already running gets the new start), and ends each it stopped. */
    private fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { app.nextStartedService }.forEach { intent ->
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, ++serviceStarts)
            val foreground = shadowOf(service.get()).lastForegroundNotification?.extras
                ?.let { " in the foreground, notification \"${it.getCharSequence(Notification.EXTRA_TITLE)}: ${it.getCharSequence(Notification.EXTRA_TEXT)}\"" }
            println("   started service ${service.get().javaClass.simpleName}${foreground ?: ""}")
        }
        generateSequence { app.nextStoppedService }.forEach { intent ->
            services.remove(intent.component?.className)?.let { it.destroy(); println("   stopped service ${it.get().javaClass.simpleName}") }
        }
    }

    private fun title(window: View): String {
        var c = runCatching { (window.javaClass.getDeclaredField("mWindow").apply { isAccessible = true }.get(window) as android.view.Window).context }
            .getOrDefault(window.context)
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        val activity = (c as? Activity)?.javaClass?.simpleName ?: "window"
        val type = (window.layoutParams as? WindowManager.LayoutParams)?.type
        return if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) activity else "$activity-dialog"
    }

    /** Draws [view] into [file] as a PNG; returns how many colours the drawing has (1 means a blank screen). */
    private fun draw(view: View, file: File): Int {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.toSet().size
    }
}

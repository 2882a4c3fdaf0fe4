/*
 * Opens the main screen for a logged-in user and checks three things: the keep-alive alarm it
 * schedules, what firing that alarm does, and the foreground notification the started service
 * posts. The user's settings live in the harness server's map. A test changes that map before
 * opening the screen, and finish restores the seeded copy and the default preferences afterwards.
 * With keep-alive off, no alarm is scheduled, and a direct broadcast to the receiver starts
 * nothing.
 */
package com.ixvebex.android.godson.core_business.service

import android.app.AlarmManager
import android.app.Notification
import android.content.Context
import android.content.Intent
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.core_business.view.MainActivity
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

/** Keep-alive (job 36): the main screen's alarm, its receiver, the foreground service. */
@RunWith(RobolectricTestRunner::class)
class KeepAliveServiceTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server's live settings map for user 10001, the user that openMainScreen logs in.
     */
    private val settings = Harness.server.state().user(10001).settings
    /**
     * A copy taken when the test instance is built, before any test changes settings.
     */
    private val seeded = LinkedHashMap(settings)

    @After
    fun finish() {
        Harness.finishAll()
        settings.clear()
        settings.putAll(seeded)
        // Resets the preferences too, so values loaded during one test do not carry into the next.
        PreferenceSettingManager.apply(PreferenceSettings())
    }

    @Test
    fun theAlarmStartsTheServiceInTheForegroundAndWakesTheMainScreen() {
        // Set before the screen opens, so the value is in place when the app reads the settings.
        settings["keepAlive"] = 1L
        openMainScreen()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single fails unless exactly one scheduled alarm's PendingIntent targets the receiver.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == MainActivity.KeepAliveAlarmReceiver::class.java.name }
        assertEquals(60_000L, alarm.intervalMs)

        alarms.fireAlarm(alarm)
        // Runs the receiver and the work it posts before the checks.
        Harness.idle()
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        val start = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, start.component!!.className)

        // Starts the service with the intent the receiver sent, using flags 0 and start id 1.
        val service = Robolectric.buildService(KeepAliveService::class.java, start).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals("godson_channel_1", notification.channelId)
        assertEquals(AppConfig.appIconResourcesId, notification.smallIcon.resId)
        assertEquals("${AppConfig.getApplicationName()} is running in the background",
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun withKeepAliveOffThereIsNoAlarmAndALateOneDoesNothing() {
        openMainScreen()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Imitates an alarm left over from a time when keep-alive was on.
        app.sendBroadcast(Intent(app, MainActivity.KeepAliveAlarmReceiver::class.java))
        Harness.idle()
        assertNull(shadowOf(app).nextStartedService)
    }

    private fun openMainScreen() {
        UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")
        Harness.start(FlutterPageActivity::class.java)
        Harness.open("MainActivity", mapOf("albumId" to "880001", "sepId" to "101", "tpMode" to 1))
        // Fails unless exactly one MainActivity was started.
        Harness.startedActivities().single { it is MainActivity }
    }
}

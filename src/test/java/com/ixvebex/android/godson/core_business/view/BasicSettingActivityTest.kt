/*
 * Checks the basic settings page under Robolectric against the test server's preferences for user
 * 10001. The first test flips two switches and the read mode, and checks that each change reaches
 * LitePal, CorePreferences and the server. It then deletes the local copy and logs in again to see
 * the server's values come back on screen. The second test opens the page from the main screen's
 * menu, where the local mode switch refuses to change but other switches still save. Each test
 * edits the server map in place, so finish restores the seed copied when the instance was made.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Basic settings and read mode (job 32). */
@RunWith(RobolectricTestRunner::class)
class BasicSettingActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    private val settings = Harness.server.state().user(10001).settings
    private val seeded = LinkedHashMap(settings)

    @After
    fun finish() {
        Harness.finishAll()
        // Later logins in this JVM get the seed's preferences again.
        settings.clear()
        settings.putAll(seeded)
        PreferenceSettingManager.apply(PreferenceSettings())
    }

    @Test
    fun eachSwitchIsSavedHereAndOnTheServerAndComesBackAtTheNextLogin() {
        // The server map is emptied, so the login below starts from default preferences.
        settings.clear()
        login()
        val screen = openFromFlutter()

        screen.findViewById<CompoundButton>(R.id.setting_get_image_type_switch).performClick()
        screen.findViewById<CompoundButton>(R.id.setting_repeat_switch).performClick()
        // Each click is saved to LitePal at once, before any waiting.
        assertTrue(LitePal.findLast(PreferenceSettings::class.java).sliceReading)
        assertFalse(LitePal.findLast(PreferenceSettings::class.java).isCheckRepeat)
        // With sliceReading on, CorePreferences.getObjectByPart is true as well.
        assertTrue(CorePreferences.getObjectByPart)

        // Read mode: the picker opens on the current mode and hands back the one chosen.
        screen.findViewById<View>(R.id.reading_type_view).performClick()
        val picker = Harness.startedActivities().single() as SettingReadModeActivity
        assertTrue(picker.findViewById<View>(R.id.stability_choose).isShown)
        picker.findViewById<View>(R.id.high).performClick()
        // Going back from the picker ends it with RESULT_OK, and returnFrom hands that result to
        // the settings page.
        picker.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        Harness.returnFrom(picker)
        assertEquals("Fast", screen.findViewById<TextView>(R.id.reading_type_text).text.toString())

        // For up to 5 seconds, polls until the server holds the two switches as 1 and 0 and the
        // Fast read mode as commandInterval 2.
        assertTrue(Harness.idleUntil(5_000) {
            settings["sliceReading"] == 1L && settings["isCheckRepeat"] == 0L && settings["commandInterval"] == 2L
        })

        // A new phone: nothing stored here, the server's record comes back at login.
        LitePal.deleteAll(PreferenceSettings::class.java)
        login()
        // Closes the screens of the first half, so that single() below finds only the page opened
        // next.
        Harness.finishAll()
        val again = openFromFlutter()
        // LitePal was emptied, so the switches and read mode shown here can only come from the
        // server's record.
        assertTrue(again.findViewById<CompoundButton>(R.id.setting_get_image_type_switch).isChecked)
        assertFalse(again.findViewById<CompoundButton>(R.id.setting_repeat_switch).isChecked)
        assertEquals("Fast", again.findViewById<TextView>(R.id.reading_type_text).text.toString())
    }

    @Test
    fun fromTheMainScreenMenuTheCoreSwitchesAreLocked() {
        login()
        Harness.start(FlutterPageActivity::class.java)
        // Opens MainActivity for album 880001 in tpMode 1; the settings page is then reached
        // through its more menu.
        Harness.open("MainActivity", mapOf("albumId" to "880001", "sepId" to "101", "tpMode" to 1))
        val main = Harness.startedActivities().single() as MainActivity
        main.findViewById<View>(R.id.btn_more).performClick()
        val menu = shadowOf(main.application).latestPopupWindow.contentView
        menu.findViewById<View>(R.id.setting_btn).performClick()
        val screen = Harness.startedActivities().single() as BasicSettingActivity

        val localMode = screen.findViewById<CompoundButton>(R.id.setting_local_mode_switch)
        val before = localMode.isChecked
        localMode.performClick()
        // The locked switch does not move, neither on screen nor in LitePal, and a dialog tells
        // the user it is set per album.
        assertEquals(before, localMode.isChecked)
        assertEquals(before, LitePal.findLast(PreferenceSettings::class.java).localSyncMode)
        assertTrue(Harness.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Settings per album"))
        // Switches outside the lock still work.
        val update = screen.findViewById<CompoundButton>(R.id.setting_update_switch)
        update.performClick()
        assertEquals(update.isChecked, LitePal.findLast(PreferenceSettings::class.java).closeUpdateRemind)
        // closeUpdateRemind reaches the server as 1 or 0, matching the switch.
        assertTrue(Harness.idleUntil(5_000) { settings["closeUpdateRemind"] == if (update.isChecked) 1L else 0L })
    }

    private fun login() = UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")

    /**
     * Starts FlutterPageActivity and asks Harness to open the page by name; single() fails unless
     * exactly one activity was started.
     */
    private fun openFromFlutter(): BasicSettingActivity {
        Harness.start(FlutterPageActivity::class.java)
        Harness.open("BasicSettingActivity")
        return Harness.startedActivities().single() as BasicSettingActivity
    }
}

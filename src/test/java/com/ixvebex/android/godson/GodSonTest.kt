/*
 * Tests the application object and the Flutter route table. The first test seeds an expired cache
 * record and a saved setting, runs the application's onCreate again over them and expects the
 * cache cleared with one toast, then posts server error events and expects their toasts. The other
 * two open routes from the Flutter page: one follows through to the main screen, and one checks
 * the intent each route name produces, including the fallback for an unknown name and the Flutter
 * page route.
 */
package com.ixvebex.android.godson

import android.content.Intent
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.godson.core.infrastructure.CacheTagRecord
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.core_business.view.HelpActivity
import com.ixvebex.android.godson.core_business.view.MainActivity
import com.ixvebex.android.godson.core_business.view.UploadFilmActivity
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.model.event.ResponseErrorEvent
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.litepal.LitePal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GodSonTest {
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
        // Puts the default settings back so the cache setting saved by a test does not carry into
        // the next.
        PreferenceSettingManager.apply(PreferenceSettings())
    }

    @Test
    fun startClearsOutOfDateCacheWithItsToastAndHandsEachServerErrorOn() {
        val app = Harness.app() as GodSon
        // What an earlier run left: a camera cache tag last used two days ago holding 3 MB, and automatic clearing on.
        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600_000L
        CacheTagRecord("880001-101", "Wedding", "Ceremony", twoDaysAgo, twoDaysAgo).save()
        // 3L shl 20 is 3 145 728 bytes, which the toast shows as 3.00MB.
        ObjectCacheManager.recordStorageCache("880001-101", ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE, 3L shl 20)
        PreferenceSettingManager.save(PreferenceSettings().apply { cacheSetting = true }, false)

        // The app starts again over the same data (a new process reads the settings from the database).
        PreferenceSettingManager.apply(LitePal.findLast(PreferenceSettings::class.java))
        // EventBus refuses a subscriber that is already registered, so the application is taken
        // off before onCreate runs again.
        EventBus.getDefault().unregister(app)
        app.onCreate()
        Harness.idle()
        assertEquals(listOf("Cleared 3.00MB of expired cache"), Harness.toasts())
        // The expired tag record itself is gone too.
        assertTrue(ObjectCacheManager.getAllCacheTagRecords().isEmpty())

        EventBus.getDefault().post(ResponseErrorEvent(HttpResponseCode.NETWORK_ERROR.code, "timeout"))
        EventBus.getDefault().post(ResponseErrorEvent(HttpResponseCode.SPACE_ERROR.code, "The album owner's cloud storage is full"))
        Harness.idle()
        // drop(1) skips the cache toast; the network error shows the app's own text, while the
        // space error shows the server's message unchanged.
        assertEquals(
            listOf("Cannot reach the network, please check your connection", "The album owner's cloud storage is full"),
            Harness.toasts().drop(1)
        )
    }

    @Test
    fun nativeRouteOpensItsScreenWithTheRouteArguments() {
        Harness.launchToFlutterPage()
        Harness.callFlutter("SET_USER_INFO", Harness.loginAnswer("tok10001"))
        Harness.open("MainActivity", mapOf("albumId" to 880001, "sepId" to 101, "tpMode" to 1))
        val main = Harness.awaitStarted(MainActivity::class.java)
        assertNotNull(main)
        // An Int route argument arrives as a String extra.
        assertEquals("880001", main!!.intent.getStringExtra("albumId"))
        assertTrue(Harness.until { "Wedding of Wang and Li" in Harness.texts(main.window.decorView) })
    }

    @Test
    fun eachRouteGivesItsIntent() {
        val page = Harness.launchToFlutterPage()!!
        // nextStartedActivity hands each started intent out once, so each call reads the intent of
        // the route just opened.
        fun opened(route: String, args: Map<String, Any> = emptyMap()): Intent {
            Harness.open(route, args)
            return shadowOf(page).nextStartedActivity
        }

        val film = opened("UploadFilmActivity", mapOf("albumId" to 880001, "sepId" to 101, "tpMode" to 2, "deliverType" to 1))
        assertEquals(UploadFilmActivity::class.java.name, film.component!!.className)
        // albumId and sepId become Strings while tpMode and deliverType stay Ints.
        assertEquals(listOf("880001", "101", 2, 1), listOf("albumId", "sepId", "tpMode", "deliverType").map { film.extras!!.get(it) })
        assertTrue(film.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        val help = opened("HelpActivity", mapOf("topic" to "godson/9bdf", "title" to "What's new"))
        assertEquals(HelpActivity::class.java.name, help.component!!.className)
        assertEquals(listOf("godson/9bdf", "What's new"), listOf(help.getStringExtra("topic"), help.getStringExtra("title")))

        assertTrue(opened("BasicSettingActivity").getBooleanExtra("global_core_system_config_enable", false))
        for (name in listOf("UpdateActivity", "SuitableActivity", "FeedbackActivity", "AgreementActivity")) {
            val intent = opened(name)
            assertEquals(name, intent.component!!.shortClassName.substringAfterLast('.'))
            // These routes take no arguments, and the intent carries no extras.
            assertTrue(intent.extras == null)
        }
        val unknown = opened("NoSuchPage", mapOf("albumId" to 1))
        // An unknown route falls back to MainActivity and drops its arguments.
        assertEquals(MainActivity::class.java.name, unknown.component!!.className)
        assertTrue(unknown.extras == null)

        val flutter = opened("/homePage", mapOf("albumId" to 880001L))
        // A name starting with "/" is a Flutter page: the route goes in "url", the arguments in
        // "url_param", and the intent starts a fresh task.
        assertEquals(FlutterPageActivity::class.java.name, flutter.component!!.className)
        assertEquals("/homePage", flutter.getStringExtra("url"))
        assertEquals(mapOf("albumId" to 880001L), flutter.getSerializableExtra("url_param"))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, flutter.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}

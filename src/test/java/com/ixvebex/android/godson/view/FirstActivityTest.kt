/*
 * Robolectric tests of the launch flow that FirstActivity starts, run against the stub cloud
 * server, checked by which Flutter page opens and by the dialogs, toasts and stored login along
 * the way. Each test drives the app through Harness: it launches, idles until a text shows, taps
 * by text, and waits for FlutterPageActivity. Several tests launch twice: the first launch stores
 * a login or leaves local records, then finishAll ends it before the second. Site files set on the
 * server and preference changes last past a test, so the @After step clears them.
 */
package com.ixvebex.android.godson.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.ixvebex.android.godson.core.infrastructure.CacheTagRecord
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstActivityTest {
    /**
     * The tests treat the default minimum of 390 with current 400 as an optional update, and
     * minimum = 400 as a forced one.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Reading Harness.server starts the stub server once and sets the host properties
            // before the first application's onCreate reads them.
            Harness.server
        }

        /** version.json: the stable build [current] (named [name]) and the lowest build still allowed, [minimum]. */
        fun versionJson(current: Int, name: String, minimum: Int = 390) =
            """{"e":0,"d":{"version":$minimum,"current_version":$current,"version_name":"$name","desc":"Faster uploads.",""" +
                """"gray_version":0,"gray_version_name":"","gray_percentage":0,"gray_white":[],"gray_start":0,"gray_specified":[],""" +
                """"gray_desc":"","unavailable_version":[],"patch":{}}}"""
    }

    /**
     * Activities end first, then the version.json and apk.json overrides and the local sync
     * setting go, so the next test launches with no update offer and default preferences.
     */
    @After
    fun end() {
        Harness.finishAll()
        listOf("version.json", "apk.json").forEach { Harness.server.setSiteFile(it, null) }
        PreferenceSettingManager.apply(PreferenceSettings())
    }

    /**
     * Stores the login as the Flutter login page would, so a later launch finds a stored login for
     * that token's user.
     */
    private fun logIn(token: String) = Harness.callFlutter("SET_USER_INFO", Harness.loginAnswer(token))

    /**
     * Waits up to 10 s, starting what the app asks to start; null if no Flutter page opened.
     */
    private fun flutterPage() = Harness.awaitStarted(FlutterPageActivity::class.java)

    /**
     * Dialogs are windows of their own, so texts come from every window, not just the activity's.
     */
    private fun visibleTexts() = Harness.windows().flatMap { Harness.texts(it) }

    @Test
    fun launchOffersTheUpdateThenOpensHomeForTheStoredLogin() {
        Harness.launchToFlutterPage()
        logIn("tok10001")
        // Ends the first run so that the next launch starts FirstActivity again with the stored
        // login.
        Harness.finishAll()
        Harness.server.setSiteFile("version.json", versionJson(400, "v3.3.0"))

        Harness.launch()
        assertTrue(Harness.until { "Faster uploads." in visibleTexts() })
        Harness.click("Later")
        // "Later" lets the flow go on to home for the stored user 10001.
        assertEquals("/homePage", flutterPage()?.url)
        assertEquals(10001, Token.getLoginUser()?.userId)
    }

    @Test
    fun forcedUpdateOffersOnlyTheDownloadAndGoesNoFurther() {
        Harness.server.setSiteFile("version.json", versionJson(400, "v3.3.0", minimum = 400))
        Harness.launch()
        assertTrue(Harness.until { "Update now" in visibleTexts() })
        // Only the download is offered: the dialog has no "Later".
        assertFalse("Later" in visibleTexts())
        Harness.click("Update now")
        // The APK goes to the system installer as an outside intent, and no Flutter page follows
        // within 3 s.
        assertNull(Harness.awaitStarted(FlutterPageActivity::class.java, 3000))
        assertTrue(Harness.outsideIntents.any { it.type == "application/vnd.android.package-archive" })
    }

    @Test
    fun acceptedOptionalUpdateGoesOnAfterItsDownloadWhetherItSucceedsOrFails() {
        Harness.server.setSiteFile("version.json", versionJson(400, "v3.3.0"))
        Harness.launch()
        // click returns false until the button exists, so until repeats it until the dialog has
        // shown.
        assertTrue(Harness.until { Harness.click("Update now") })
        assertEquals("/login", flutterPage()?.url)
        assertTrue(Harness.outsideIntents.any { it.type == "application/vnd.android.package-archive" })

        Harness.finishAll()
        // Port 1 on loopback has no server, so the download fails; the flow still reaches /login
        // and shows the failure toast.
        Harness.server.setSiteFile("apk.json", """{"e":0,"d":{"url":"http://127.0.0.1:1/godson.apk"}}""")
        Harness.launch()
        assertTrue(Harness.until { Harness.click("Update now") })
        assertEquals("/login", flutterPage()?.url)
        assertTrue("升级失败，请检查网络" in Harness.toasts())
    }

    @Test
    fun storedLoginThatTheServerNoLongerKnowsIsLoggedOut() {
        Harness.launchToFlutterPage()
        // Replaces the login's ssoToken with one the server does not know, so the next launch's
        // check rejects it.
        Harness.callFlutter("SET_USER_INFO", Harness.loginAnswer("tok10002") + ("ssoToken" to "tok-expired"))
        Harness.finishAll()

        Harness.launch()
        assertEquals("/login", flutterPage()?.url)
        assertNull(Token.getLoginUser())
    }

    @Test
    fun wakeUpLinkLogsInItsUserAfterConsent() {
        // actId and sepId become the albumId and categoryId that home receives, as Longs; ssoToken
        // names the user to log in.
        val link = "godson://wake?actId=880001&sepId=101&ssoToken=sso10001&appId=ixvebex"
        Harness.launchToFlutterPage()
        logIn("tok10002")
        Harness.finishAll()

        Harness.launch(link)
        // The stored user differs from the link's, so a warning names the account that will be
        // logged out.
        assertTrue(Harness.until { "You are logged in as Zhou Assistant now; that account will be logged out." in visibleTexts() })
        Harness.click("Log in")
        assertTrue("Lin Studio" in visibleTexts())
        // The agreement box is found by its id name; the test ticks it before the second "Log in".
        Harness.click("#cb_wake_up_login_agreement")
        Harness.click("Log in")
        val home = flutterPage()
        assertEquals("/homePage", home?.url)
        assertEquals(mapOf("albumId" to 880001L, "categoryId" to 101L), home!!.intent.getSerializableExtra("url_param"))
        assertEquals(10001, Token.getLoginUser()?.userId)
    }

    @Test
    fun wakeUpLinkOfTheLoggedInUserRejectedOrInvalid() {
        Harness.launchToFlutterPage()
        logIn("tok10001")
        Harness.finishAll()

        // The same user: the album opens at once.
        Harness.launch("godson://wake?actId=880002&sepId=201&ssoToken=sso10001&appId=ixvebex")
        assertEquals(mapOf("albumId" to 880002L, "categoryId" to 201L), flutterPage()!!.intent.getSerializableExtra("url_param"))
        Harness.finishAll()

        // Another user, refused: the current login stays and home opens without the link's album.
        Harness.launch("godson://wake?actId=880001&sepId=101&ssoToken=sso10002&appId=ixvebex")
        assertTrue(Harness.until { Harness.click("Keep current account") })
        assertEquals(emptyMap<String, Any>(), flutterPage()!!.intent.getSerializableExtra("url_param"))
        assertEquals(10001, Token.getLoginUser()?.userId)
        Harness.finishAll()

        // A token the server does not know: the launch goes on without the link, still logged in.
        Harness.launch("godson://wake?actId=880001&sepId=101&ssoToken=sso-unknown&appId=ixvebex")
        val home = flutterPage()!!
        assertEquals("/homePage", home.url)
        assertEquals(emptyMap<String, Any>(), home.intent.getSerializableExtra("url_param"))
        assertTrue("The link could not be opened" in Harness.toasts())
        // Gives late work from the rejected token time to run before checking that the login
        // stayed.
        Harness.idle(500)
        assertEquals(10001, Token.getLoginUser()?.userId)
    }

    @Test
    fun clearCachePromptClearsTheLocalRecordsOncePerDay() {
        // What a day in local sync mode left: an album category of the app and 2 MB of camera cache.
        PreferenceSettingManager.apply(PreferenceSettings().apply { localSyncMode = true })
        // Album 880001, category 101: the category record, cache tag and cache size all use the
        // key "880001-101".
        AppLocalCategoryManager.getAppLocalCategoryOrCreate(880001, "Wedding of Wang and Li", 101)
        CacheTagRecord("880001-101", "Wedding", "Ceremony").save()
        // 2L shl 20 is 2,097,152 bytes, which the toast reports as 2.00MB.
        ObjectCacheManager.recordStorageCache("880001-101", ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE, 2L shl 20)

        Harness.launch()
        assertTrue(Harness.until { "Clear the cached photos of album \"Wedding of Wang and Li\"?" in visibleTexts() })
        Harness.click("Clear")
        assertEquals("/login", flutterPage()?.url)
        assertEquals(listOf("Cleared 2.00MB of cache"), Harness.toasts())
        assertEquals(0, LitePal.count(AppLocalCategory::class.java))
        assertTrue(ObjectCacheManager.getAllCacheTagRecords().isEmpty())

        // A second launch after the prompt was answered shows no prompt: the new category record
        // stays and /login opens at once.
        Harness.finishAll()
        AppLocalCategoryManager.getAppLocalCategoryOrCreate(880001, "Wedding of Wang and Li", 102)
        Harness.launch()
        assertEquals("/login", flutterPage()?.url)
        assertEquals(1, LitePal.count(AppLocalCategory::class.java))
    }

    @Test
    fun introductionShowsOncePerVersion() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(Harness.app(), FirstActivity::class.java)
        // Harness.start rather than launch, since launch marks this version's introduction as
        // shown.
        Harness.start(FirstActivity::class.java, launcher)
        var pager: ViewPager? = null
        assertTrue(Harness.until { pager = Harness.windows().firstNotNullOfOrNull { findPager(it) }; pager != null })
        // "Get started" is on the last page, index count - 1.
        pager!!.currentItem = pager!!.adapter!!.count - 1
        assertTrue(Harness.click("Get started"))
        assertEquals("/login", flutterPage()?.url)

        Harness.finishAll()
        Harness.start(FirstActivity::class.java, launcher)
        // The second start skips the introduction and finds no pager in any window.
        assertEquals("/login", flutterPage()?.url)
        assertTrue(Harness.windows().none { findPager(it) != null })
    }

    /**
     * Depth-first, returning the first ViewPager found; unlike Harness.find it does not check
     * visibility.
     */
    private fun findPager(view: View): ViewPager? = when (view) {
        is ViewPager -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPager(view.getChildAt(it)) }
        else -> null
    }
}

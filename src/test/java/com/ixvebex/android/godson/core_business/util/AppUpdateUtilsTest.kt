/*
 * Feeds AppUpdateUtils.judgeUpdateCheckingResult version records that Gson parses from JSON
 * fragments, and checks the notice type chosen for an installed build numbered 399, named v3.2.21.
 * Decisions carry state from one call to the next, so the order of the asserts in each test
 * matters. The stable test covers no update, reminders, a patch already shown, the user's switch
 * against minor notices, and three forced cases. The gray test covers white lists, percentage
 * buckets and forcing inside the gray release. PreferenceSettingManager is reset after each test
 * so that a switch set in one test does not leak into the next.
 */
package com.ixvebex.android.godson.core_business.util

import com.google.gson.Gson
import com.ixvebex.android.godson.model.data.AppVersion
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum.FORCE
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum.GRAY_SCALE_FORCE
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum.GRAY_SCALE_KINDLY_REMIND
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum.KINDLY_REMIND
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum.MINOR_UPDATE_SHOWN_BEFORE
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum.NO_NOTICE_FOR_MINOR_UPDATE
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum.NO_UPDATE
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The update decisions of the launch flow and the update page, for the installed build 399 "v3.2.21". */
@RunWith(RobolectricTestRunner::class)
class AppUpdateUtilsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Only the evaluation of Harness.server matters here, once before the class's tests
            // run; its value is dropped.
            Harness.server
        }
    }

    /**
     * Restores default preferences, which undoes the closeUpdateRemind = true set in
     * stableReleaseDecisions.
     */
    @After
    fun end() = PreferenceSettingManager.apply(PreferenceSettings())

    /**
     * The fragment is wrapped in braces to form a JSON object; userId defaults to 10001, the user
     * that the white lists and buckets below are written for.
     */
    private fun decide(json: String, userId: Int? = 10001): UpdateNoticeTypeEnum =
        AppUpdateUtils.judgeUpdateCheckingResult(Gson().fromJson("{$json}", AppVersion::class.java), userId).noticeType

    @Test
    fun stableReleaseDecisions() {
        // current_version 399 equals the installed build and version 390 is below it, so nothing
        // is offered.
        assertEquals(NO_UPDATE, decide(""""version":390,"current_version":399,"version_name":"v3.2.21""""))
        assertFalse(AppUpdateUtils.hasAvailableUpdate())
        assertEquals(KINDLY_REMIND, decide(""""version":390,"current_version":410,"version_name":"v3.3.0""""))
        // Asked a second time, v3.3.0 reminds again: unlike the patch below, a new minor version
        // is not remembered as shown.
        assertEquals(KINDLY_REMIND, decide(""""version":390,"current_version":410,"version_name":"v3.3.0""""))
        assertTrue(AppUpdateUtils.hasAvailableUpdate())

        // A patch of the installed minor version is announced once, or never when the user turned such notices off.
        val patch = """"version":390,"current_version":400,"version_name":"v3.2.22""""
        assertEquals(KINDLY_REMIND, decide(patch))
        // The same record a second time gives a different result, because the first call
        // remembered this patch as shown.
        assertEquals(MINOR_UPDATE_SHOWN_BEFORE, decide(patch))
        PreferenceSettingManager.apply(PreferenceSettings().apply { closeUpdateRemind = true })
        // Build 401 was never shown before, so this result comes from closeUpdateRemind and not
        // from the remembered patch.
        assertEquals(NO_NOTICE_FOR_MINOR_UPDATE, decide(""""version":390,"current_version":401,"version_name":"v3.2.23""""))

        // Forced: below the lowest allowed build, a build listed unavailable, or a newer patch of the installed minor.
        assertEquals(FORCE, decide(""""version":400,"current_version":400,"version_name":"v3.2.22""""))
        // 399 is listed as unavailable, which forces the update even though version 390 is below
        // it.
        assertEquals(FORCE, decide(""""version":390,"current_version":400,"version_name":"v3.3.0","unavailable_version":[399]"""))
        // The patch keyed by the installed minor v3.2 names build 400, above 399, so it forces;
        // the next line names 399 itself and does not.
        assertEquals(FORCE, decide(""""version":390,"current_version":400,"version_name":"v3.3.0","patch":{"v3.2":{"patch_id":400}}"""))
        assertEquals(KINDLY_REMIND, decide(""""version":390,"current_version":400,"version_name":"v3.3.0","patch":{"v3.2":{"patch_id":399}}"""))
    }

    @Test
    fun grayScaleDecisions() {
        val gray = """"version":390,"current_version":399,"version_name":"v3.2.21","gray_version":405,"gray_version_name":"v3.3.0-beta""""
        assertEquals(GRAY_SCALE_KINDLY_REMIND, decide("""$gray,"gray_white":[10001]"""))
        // The same white-listed record gets no gray offer when there is no user id.
        assertEquals(NO_UPDATE, decide("""$gray,"gray_white":[10001]""", userId = null))
        // Users fall in buckets userId % 100; 10001 is in bucket 1.
        assertEquals(GRAY_SCALE_KINDLY_REMIND, decide("""$gray,"gray_start":0,"gray_percentage":2"""))
        // Buckets 2 through 51 leave out bucket 1.
        assertEquals(NO_UPDATE, decide("""$gray,"gray_start":2,"gray_percentage":50"""))
        // The range 90 through 109 runs past 99, and bucket 1 is still offered, so the range
        // counts on from 0.
        assertEquals(GRAY_SCALE_KINDLY_REMIND, decide("""$gray,"gray_start":90,"gray_percentage":20"""))
        // A percentage of 0 offers no bucket, not even the start bucket 1.
        assertEquals(NO_UPDATE, decide("""$gray,"gray_start":1,"gray_percentage":0"""))
        // White-listed and with 399 unavailable, the gray decision becomes forced.
        assertEquals(GRAY_SCALE_FORCE, decide("""$gray,"gray_white":[10001],"unavailable_version":[399]"""))
        // A gray build no newer than the stable one is not offered.
        assertEquals(KINDLY_REMIND, decide(""""version":390,"current_version":410,"version_name":"v3.3.0","gray_version":405,"gray_white":[10001]"""))
    }
}

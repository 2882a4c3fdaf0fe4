/*
 * Robolectric tests for the suitable-devices screens: a brand page opens that brand's camera list,
 * and a camera row opens its phone list. Each list has a search field with its own button. The
 * lists are read through rows(), which lays out the RecyclerView so its rows exist to be read. One
 * test walks brand, camera and phone with searches, an empty result and a cancel. The other checks
 * that an empty search is refused with a toast.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Suitable devices (job 33): brands, then a brand's cameras, then a camera's phones, from adaptation.json. */
@RunWith(RobolectricTestRunner::class)
class SuitableActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading Harness.server makes the shared fake server exist before any test runs.
            Harness.server
        }
    }

    @After
    fun finish() = Harness.finishAll()

    @Test
    fun aBrandListsItsCamerasAndACameraItsPhonesWithSearch() {
        UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")
        Harness.start(FlutterPageActivity::class.java)
        Harness.open("SuitableActivity")
        val brands = Harness.startedActivities().single() as SuitableActivity

        brands.findViewById<View>(R.id.suitable_canon).performClick()
        val cameras = Harness.startedActivities().single() as CameraActivity
        // The Canon page lists three cameras, in this order.
        assertTrue(Harness.idleUntil(5_000) { rows(cameras, R.id.camera_list) == listOf("EOS R6", "EOS R5", "EOS 5D Mark IV") })

        // The lower-case "r5" still finds "EOS R5", so the search ignores case.
        search(cameras, R.id.edit_camera_search, R.id.camera_search_btn, "r5")
        assertTrue(Harness.idleUntil(5_000) { rows(cameras, R.id.camera_list) == listOf("EOS R5") })
        search(cameras, R.id.edit_camera_search, R.id.camera_search_btn, "D850")
        // No camera matches "D850", so the empty view is shown instead of rows.
        assertTrue(Harness.idleUntil(5_000) { cameras.findViewById<View>(R.id.empty_content).isShown })
        cameras.findViewById<View>(R.id.cancel_content).performClick()
        // Cancelling the search brings back all three cameras.
        assertTrue(Harness.idleUntil(5_000) { rows(cameras, R.id.camera_list).size == 3 })

        // Row 0 is "EOS R6", which is why the phone page's heading below names that camera.
        cameras.findViewById<RecyclerView>(R.id.camera_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val phones = Harness.startedActivities().single() as PhoneActivity
        // Each phone row yields two texts, the phone's name and then its heat score.
        assertTrue(Harness.idleUntil(5_000) { rows(phones, R.id.phone_list) == listOf("Pixel 7", "90", "Mi 13", "45") })
        assertEquals("EOS R6: compatible phones", phones.findViewById<TextView>(R.id.phone_list_type).text.toString())
        // Heat: a full icon per 20 points, a half one for the rest (90 gives 4 and a half).
        val heat = phones.findViewById<RecyclerView>(R.id.phone_list).findViewHolderForAdapterPosition(0)!!.itemView
        // The heat layout for 90 holds five icons, four full and one half.
        assertEquals(5, heat.findViewById<ViewGroup>(R.id.heat).childCount)
        search(phones, R.id.edit_phone_search, R.id.phone_search_btn, "mi")
        // "mi" matches only "Mi 13"; as above, its heat comes with it.
        assertTrue(Harness.idleUntil(5_000) { rows(phones, R.id.phone_list) == listOf("Mi 13", "45") })
    }

    @Test
    fun anEmptySearchIsAnsweredWithAToast() {
        // This test signs in to no account before opening the page.
        Harness.start(FlutterPageActivity::class.java)
        Harness.open("SuitableActivity")
        (Harness.startedActivities().single() as SuitableActivity).findViewById<View>(R.id.suitable_sony).performClick()
        val cameras = Harness.startedActivities().single() as CameraActivity
        search(cameras, R.id.edit_camera_search, R.id.camera_search_btn, "")
        // The empty search is refused at once with a toast, before any idling.
        assertEquals("Please enter a camera model", Harness.toasts().last())
        // The refused search leaves the Sony list, with its single camera, in place.
        assertTrue(Harness.idleUntil(5_000) { rows(cameras, R.id.camera_list) == listOf("A7 IV") })
    }

    private fun search(activity: Activity, field: Int, button: Int, text: String) {
        activity.findViewById<EditText>(field).setText(text)
        // Sets the text directly and taps the button; nothing here idles, so callers wait for the
        // result themselves.
        activity.findViewById<View>(button).performClick()
    }

    private fun rows(activity: Activity, list: Int): List<String> {
        val view = activity.findViewById<RecyclerView>(list)
        // A RecyclerView creates its row views only in layout, so it is measured and laid out at a
        // fixed 1080 x 1920 before its texts are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        // A hidden list, as when the empty view replaces it, yields no rows.
        return if (view.isShown) Harness.texts(view) else emptyList()
    }
}

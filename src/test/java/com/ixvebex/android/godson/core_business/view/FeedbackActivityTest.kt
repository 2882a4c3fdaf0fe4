/*
 * Robolectric tests for the feedback form, opened the way users reach it: a signed-in account and
 * a stored camera list, the Flutter host started, then the native route. Each test gets a fresh
 * form from open(). The tests drive the form by setting field texts directly and tapping submit
 * through submit(). They then read the fake server's state and the toasts the form shows. Because
 * taps are throttled per button on the system clock, submit() moves that clock a second before
 * each tap.
 */
package com.ixvebex.android.godson.core_business.view

import android.os.Build
import android.view.View
import android.widget.EditText
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Feedback (job 34): the form's checks, the day's log to object storage, godsonFeedback to the server. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    companion object {
        /**
         * Reading Harness.server is the whole body; it makes the shared fake server exist before
         * the first test opens any screen.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    /**
     * Reassigned in open() before every test, so no test sees a form left by another.
     */
    private lateinit var form: FeedbackActivity

    @Before
    fun open() {
        // A new process has no taps on record; the JVM keeps them across tests whose clocks start over.
        (ButtonUtils::class.java.getDeclaredField("lastClickTimes").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The account's nick and phone set here are what the first test expects in nick and
        // telNumber when the name and contact fields stay blank.
        UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")
        // The first test taps the view with id 1 and expects modelName "EOS R6", the first entry
        // of this stored list.
        SpUtil.putString("used_camera_list", "//EOS R6//Z6 II")
        // The Flutter host must be running before Harness.open can reach a native route.
        Harness.start(FlutterPageActivity::class.java)
        Harness.open("FeedbackActivity")
        // single() also checks that the route started exactly one activity.
        form = Harness.startedActivities().single() as FeedbackActivity
    }

    @After
    fun finish() = Harness.finishAll()

    @Test
    fun sendsTheFeedbackWithTheDaysLogAndCloses() {
        val state = Harness.server.state()
        // Counting first lets the check below take only what this test added, whatever earlier
        // tests left on the server.
        val before = state.feedback().size
        // Name and contact left blank: the account's nick and phone go instead; the camera is a stored chip.
        form.findViewById<View>(1).performClick()
        type(R.id.edit_problem, "The card reader is not found")
        submit()

        // Both the form closing and the log-upload toast come asynchronously, so this idles up to
        // 10 s for both.
        assertTrue(Harness.idleUntil(10_000) { form.isFinishing && Harness.toasts().any { it.endsWith("Log uploaded") } })
        assertTrue(Harness.toasts().contains("Submitted, thank you"))
        val sent = state.feedback().drop(before).single()
        // The "time" entry is dropped before comparing because it changes from run to run;
        // phoneName is whatever Build.MODEL reports under Robolectric.
        assertEquals(mapOf("userId" to 10001L, "nick" to "Lin Studio", "telNumber" to "13800000001", "modelName" to "EOS R6",
            "phoneName" to Build.MODEL, "comment" to "The card reader is not found"), sent - "time")
        // The stored log's key carries the user id from the login above.
        assertTrue(state.objects().keys().any { it.contains("log/10001/") && it.endsWith(".log") })
    }

    @Test
    fun eachFieldCheckAnswersWithItsOwnToastAndSendsNothing() {
        val sent = Harness.server.state().feedback().size
        // Fills the three fields, submits, and returns the newest toast, which is the form's
        // answer to that submit.
        fun answer(name: String, contact: String, camera: String): String {
            type(R.id.edit_name, name)
            type(R.id.edit_phone, contact)
            type(R.id.edit_camera, camera)
            submit()
            return Harness.toasts().last()
        }
        // The name counts a Chinese character as two: 17 of them are 34, over 32.
        assertEquals("The name is too long", answer("摄".repeat(17), "", "EOS R6"))
        assertEquals("The camera model is too long", answer("Lin", "", "X".repeat(65)))
        // "call me" is neither a phone number nor an email, while the name and camera are valid.
        assertEquals("Please enter a valid phone number or email", answer("Lin", "call me", "EOS R6"))
        // The email passes the contact check, so only the empty camera is left to complain about.
        assertEquals("Please enter or choose a camera", answer("Lin", "lin@example.com", ""))

        // A second tap within a second is dropped; the form still answers the one after.
        type(R.id.edit_camera, "")
        val toasts = Harness.toasts().size
        // This one advance covers only the first of the two taps below; the second falls within
        // the same second and must add no toast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        form.findViewById<View>(R.id.btnSubmit).performClick()
        form.findViewById<View>(R.id.btnSubmit).performClick()
        Harness.idle(0)
        assertEquals(toasts + 1, Harness.toasts().size)
        // submit() advances the clock again, so this tap passes the throttle and adds the second
        // toast.
        submit()
        assertEquals(toasts + 2, Harness.toasts().size)
        Harness.idle()
        // None of these rejected submits reached the server.
        assertEquals(sent, Harness.server.state().feedback().size)
    }

    @Test
    fun aSubmitAfterAFailedOneAnswersOnceWithItsOwnOutcome() {
        // Only the first request to this path fails, so the retry below goes through.
        Harness.server.failNext("/rest/v4/snaphoto/godsonFeedback", 1)
        form.findViewById<View>(1).performClick()
        type(R.id.edit_problem, "The card reader is not found")
        // "Submit failed..." and "Submitted..." both start with "Submit", so this collects every
        // outcome toast and nothing else.
        val outcomes = { Harness.toasts().filter { it.startsWith("Submit") } }
        submit()
        assertTrue(Harness.idleUntil(10_000) { outcomes().isNotEmpty() })
        submit()
        assertTrue(Harness.idleUntil(10_000) { form.isFinishing })
        // Idles a further 300 ms so that any late, duplicate outcome toast would still land before
        // the check.
        Harness.idle(300)
        assertEquals(listOf("Submit failed, please try again", "Submitted, thank you"), outcomes())
    }

    private fun type(field: Int, text: String) = form.findViewById<EditText>(field).setText(text)

    private fun submit() {
        // Without this second on the clock, ButtonUtils would drop the tap as too close to the
        // previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        form.findViewById<View>(R.id.btnSubmit).performClick()
        Harness.idle(0)
    }
}

/*
 * Checks DeliverRequirementQuerier against the fake server: paging through photos not yet given,
 * retrying a failing page, and the one-shot summary. The test subscribes itself on the default
 * EventBus to collect problem events between register and unregister. failNext makes the next n
 * requests to one endpoint fail, which sets up each retry case in turn.
 */
package com.ixvebex.android.godson.service

import com.ixvebex.android.godson.core_business.event.DeliverEncounterSomeProblemEvent
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel.DeliverType
import com.ixvebex.android.godson.testing.Harness
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeliverRequirementQuerierTest {
    companion object {
        private const val UNGIVEN = "/rest/v4/cloud/photo/queryUnGivePhoto"
        private const val SUMMARY = "/rest/v4/cloud/photo/queryGivePhotoInfo"

        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    /**
     * Filled by onProblem only while the test object is registered on the bus.
     */
    private val problems = mutableListOf<DeliverEncounterSomeProblemEvent>()

    @Subscribe
    fun onProblem(event: DeliverEncounterSomeProblemEvent) {
        problems += event
    }

    @Test
    fun readsEveryPageRetriesAPageThriceThenGivesUp() {
        val state = Harness.server.state()
        // Retouched photos in processing: asked for by "retouched only" in album 880003, more than a page of 100.
        val keys = (1..130).map { i ->
            state.addPhoto(880003, 301, "paging-$i", "DEFAULT_SN", "P$i.JPG", 3).also { state.setPhotoRetouched(it.id, true) }.key
        }
        UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")
        EventBus.getDefault().register(this)

        // Album 880003 with retouched-only delivery asks for these photos; this first result is
        // the reference for the later calls.
        val all = runBlocking { DeliverRequirementQuerier.query(880003, "DEFAULT_SN", DeliverType.RETOUCHED_ONLY) }
        assertTrue(all.map { it.imageKey }.containsAll(keys))

        // Three failures are absorbed by retries: same photos in the same order, and no problem
        // event.
        Harness.server.failNext(UNGIVEN, 3)
        val afterRetries = runBlocking { DeliverRequirementQuerier.query(880003, "DEFAULT_SN", DeliverType.RETOUCHED_ONLY) }
        assertEquals(all.map { it.ixvebexId }, afterRetries.map { it.ixvebexId })
        assertTrue(problems.isEmpty())

        // Four failures exhaust the retries: the result is empty and exactly one non-fatal problem
        // event is posted.
        Harness.server.failNext(UNGIVEN, 4)
        val givenUp = runBlocking { DeliverRequirementQuerier.query(880003, "DEFAULT_SN", DeliverType.RETOUCHED_ONLY) }
        assertTrue(givenUp.isEmpty())
        assertEquals(listOf(false), problems.map { it.fatal })

        // The summary is asked once per call; the view model's own loop makes up to three calls.
        Harness.server.failNext(SUMMARY, 1)
        // The summary has no retry of its own: one failure gives null, and the next call's
        // unGiveCount equals the number of photos found.
        assertNull(runBlocking { DeliverRequirementQuerier.querySummarize(880003, DeliverType.RETOUCHED_ONLY) })
        val summary = runBlocking { DeliverRequirementQuerier.querySummarize(880003, DeliverType.RETOUCHED_ONLY) }!!
        assertEquals(all.size, summary.unGiveCount)
        EventBus.getDefault().unregister(this)
    }
}

/*
 * Exercises BatchRequestWorker and three of its subclasses. A test Worker scripts request failures
 * to show how retries and terminal failures follow each other. The duplicate checker and the AI
 * pick checker run against the harness server and local JPEGs. Their results arrive through
 * listeners on other threads, so the tests collect them into CopyOnWriteArrayList and wait with
 * MainScreen.waitUntil. The status synchronizer's handleResult is called directly with a prepared
 * answer, and no worker is started.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import android.graphics.Bitmap
import android.graphics.Color
import com.ixvebex.android.godson.core_business.view.MainScreen
import com.ixvebex.android.godson.model.data.ServerImage
import com.ixvebex.android.godson.model.enums.AppErrorCode
import kotlinx.coroutines.runBlocking
import com.ixvebex.android.godson.testing.Harness
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The batch workers behind duplicate check, AI pick, status sync and confirmation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatchWorkersTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    /**
     * Every item returns the same queue key, so all items go into one queue.
     */
    private class Item(id: String) : BatchRequestWorker.WorkInputData(id) {
        override fun commonQueueKey() = "album"
    }

    /** A worker whose requests fail as [failures] says, in order. */
    private class Worker(private val failures: MutableList<AppErrorCode?>) : BatchRequestWorker<Item>() {
        /**
         * The worker's threads write these lists while the test reads them, which is why they are
         * thread-safe lists.
         */
        val sent = CopyOnWriteArrayList<List<String>>()
        val terminal = CopyOnWriteArrayList<List<String>>()
        override fun getWorkerName() = "Worker"
        /**
         * Refuses CLOUD_STORAGE_NOT_ENOUGH_SPACE outright; for other errors it retries while
         * retriedTimes is at most 2.
         */
        override fun shouldRetry(error: AppErrorCode) = error != AppErrorCode.CLOUD_STORAGE_NOT_ENOUGH_SPACE && retriedTimes <= 2
        override fun constructRequestData(list: List<Item>) = RequestData(list)
        override suspend fun doRequest(batchData: RequestData<Item>) {
            sent += batchData.list.map { it.missionId }
            // Each request takes the next scripted outcome. An error marks the batch for retry
            // through setRetryData, while null or an empty script leaves the batch succeeded.
            failures.removeFirstOrNull()?.let { setRetryData(batchData, it) }
        }
        override suspend fun handleErrorTerminal(failedBatchData: RequestData<Item>, error: AppErrorCode) {
            terminal += failedBatchData.list.map { it.missionId }
        }
    }

    @Test
    fun aFailedBatchIsRetriedOnceEachTimeUntilItSucceedsOrIsRefused() {
        // Script: a's first send times out and its retry succeeds; then b's send gets
        // not-enough-space, which shouldRetry refuses.
        val worker = Worker(mutableListOf(AppErrorCode.CONFIRM_UPLOAD_FAILED_WITH_TIMEOUT_EXCEPTION, null, AppErrorCode.CLOUD_STORAGE_NOT_ENOUGH_SPACE))
        worker.start()
        worker.work(Item("a"))
        // b is queued only after a's retry, so it goes out in its own batch rather than alongside
        // a.
        MainScreen.waitUntil("the retry") { worker.sent.size == 2 }
        worker.work(Item("b"))
        MainScreen.waitUntil("the next batch and the refusal") { worker.terminal.isNotEmpty() }
        // Extra idle time, so a further send, if one happened, would show up in sent.
        Harness.idle(300)
        worker.stop()
        assertEquals(listOf(listOf("a"), listOf("a"), listOf("b")), worker.sent)
        assertEquals(listOf(listOf("b")), worker.terminal)
        // After the success and the refusal, the retry count is back to 0.
        assertEquals(0, worker.retriedTimes)
    }

    @Test
    fun duplicatesAreFoundByNameInEachAlbum() {
        MainScreen.login()
        val results = CopyOnWriteArrayList<DuplicateImageChecker.CheckedResult>()
        val checker = DuplicateImageChecker(object : DuplicateImageCheckerListener {
            override fun onDuplicateImageCheckerBatchWorkSuccess(resultList: List<DuplicateImageChecker.CheckedResult>) { results += resultList }
            override fun onDuplicateImageCheckerBatchWorkFailed(failedList: List<DuplicateImageChecker.CheckedResult>, error: AppErrorCode) {}
        })
        checker.start()
        // The same name in two albums, plus a new name; the expected map shows that only album
        // 880001 on the server already holds DSC_0001.JPG.
        listOf(880001L to "DSC_0001.JPG", 880001L to "NEW_0001.JPG", 880002L to "DSC_0001.JPG").forEachIndexed { i, (album, name) ->
            checker.work(DuplicateImageChecker.DuplicateCheckInputData("m$i", album, name, "k$i"))
        }
        MainScreen.waitUntil("three answers") { results.size == 3 }
        checker.stop()
        assertEquals(mapOf("m0" to DuplicateCheckStatus.CHECKED_DUPLICATED, "m1" to DuplicateCheckStatus.CHECKED_NO_DUPLICATED,
            "m2" to DuplicateCheckStatus.CHECKED_NO_DUPLICATED), results.associate { it.missionId to it.result })
    }

    @Test
    fun everyKeyAskedOfTheServerGetsItsResult() {
        val results = CopyOnWriteArrayList<ServerStatusSynchronizer.SyncResult>()
        val synchronizer = ServerStatusSynchronizer(object : ServerStatusSynchronizerListener {
            override fun onServerStatusSynchronizerBatchWorkSuccess(resultList: List<ServerStatusSynchronizer.SyncResult>) { results += resultList }
            override fun onServerStatusSynchronizerBatchWorkFailed(failedList: List<ServerStatusSynchronizer.SyncResult>, error: AppErrorCode) {}
        })
        // Three missions, each asking about its own key.
        val asked = listOf("on-server", "absent", "null").map { ServerStatusSynchronizer.ServerStatusSyncInputData("m-$it", 0, 880001, 101, "DEFAULT_SN", it) }
        // The server's JSON may map a key to null (Gson then puts null in the map).
        @Suppress("UNCHECKED_CAST")
        val answer = mapOf("on-server" to ServerImage().apply { a = "500001"; s = 7 }, "null" to null) as Map<String, ServerImage>
        // Called directly, so no worker runs and no request goes to the server.
        runBlocking { synchronizer.handleResult(asked, answer) }
        // A key missing from the answer and a key mapped to null both yield a result with no
        // server image, and every asked mission gets exactly one result.
        assertEquals(mapOf("m-on-server" to "500001", "m-absent" to null, "m-null" to null), results.associate { it.missionId to it.imageOnServer?.ixvebexId })
    }

    /**
     * A 64x48 checkerboard whose neighbouring pixels differ in red by twice the contrast, so a
     * higher contrast gives sharper edges; the function returns the file's path.
     */
    private fun shot(contrast: Int): String = File.createTempFile("shot", ".jpg").apply {
        val pixels = IntArray(64 * 48) { if ((it % 64 + it / 64) % 2 == 0) Color.rgb(128 + contrast, 128, 128) else Color.rgb(128 - contrast, 128, 128) }
        outputStream().use { Bitmap.createBitmap(pixels, 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }.path

    @Test
    fun aiPickGroupsShotsTakenWithinASecondAndPassesTheSharpest() {
        val results = CopyOnWriteArrayList<AiPickImageChecker.AiPickResult>()
        val failed = CopyOnWriteArrayList<String>()
        val checker = AiPickImageChecker(RuntimeEnvironment.getApplication(), object : AiPickImageCheckerListener {
            override fun onAiPickImageCheckerBatchWorkSuccess(resultList: List<AiPickImageChecker.AiPickResult>) { results += resultList }
            override fun onAiPickImageCheckerBatchWorkFailedWithError(failedList: List<AiPickImageChecker.AiPickResultErrorResult>, error: AppErrorCode) { failed += failedList.map { it.missionId } }
        })
        checker.start()
        // A burst of three, each within a second of the one before, then a shot taken later.
        listOf(1_000_000L to 10, 1_000_900L to 60, 1_001_800L to 30, 1_010_000L to 50).forEachIndexed { i, (time, contrast) ->
            checker.work(AiPickImageChecker.AiPickImageCheckerInputData("m$i", 880001, "k$i", shot(contrast), time.toString()))
        }
        // A shot without a capture date joins no burst: its mission is told the pick failed.
        checker.work(AiPickImageChecker.AiPickImageCheckerInputData("m4", 880001, "k4", shot(40), null))
        // Waits for the three burst results and the failure for the undated shot.
        MainScreen.waitUntil("the burst scored") { results.size == 3 && failed.isNotEmpty() }
        // Gives any late result for m3 time to arrive, so it would show in the assertions.
        Harness.idle(300)
        checker.stop()
        // Within the burst the contrasts are 10, 60 and 30, so m1 and m2 pass and m0, the least
        // sharp, does not; m3 has no result yet.
        assertEquals(listOf("m4"), failed)
        // Three shots: the two ranked at or above floor(3 * 60%) = 1 pass; the later shot waits for its own burst.
        assertEquals(mapOf("m0" to false, "m1" to true, "m2" to true), results.associate { it.missionId to it.isCanUpload })
    }
}

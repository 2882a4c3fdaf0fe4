/*
 * Confirms finished uploads with the server in batches, then reports which missions were confirmed
 * or that the whole batch failed. Inputs share a queue key by album, and constructRequestData
 * turns a batch into one request. doRequest sends all images of that request as one JSON body
 * under a 15 second timeout. Any failure code goes back through setRetryData, and the overrides
 * shouldRetry and handleErrorTerminal cover retries and final failure. A successful response is
 * matched to missions in a separately launched coroutine before the listener is called.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.data.ServerAlbumImage
import com.ixvebex.android.godson.core_business.data.mission.UploadConfirmableMission
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.ServerConfirmInfo
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

class UploadConfirmer (val listener: UploadConfirmerListener):
  BatchRequestWorker<UploadConfirmer.ConfirmUploadInputData>() {
  companion object {
    private const val TAG = "ConfirmUploadChecker"
    private const val REMOTE_REQUEST_TIMEOUT = 15_000L
    private const val MAX_RETRY_TIMES = 3
  }

  enum class ConfirmType(val value: Int) {
    PHOTO(0), VIDEO(1)
  }

  internal val httpClient = HTTPRequest()
  /**
   * Read each time doRequest runs, so a change applies to later requests, and its int value is
   * what the server receives.
   */
  var confirmType = ConfirmType.PHOTO

  /**
   * An empty batch gives no request, and every item is sent under the first item's album and
   * category ids.
   */
  override fun constructRequestData(list: List<ConfirmUploadInputData>): RequestData<ConfirmUploadInputData>? {
    if (list.isEmpty()) {
      return null
    }
    val firstItem = list.first()
    return ConfirmUploadRequestData (
      firstItem.mission.albumId,
      firstItem.mission.categoryId,
      list
    )
  }

  override suspend fun doRequest(batchData: RequestData<ConfirmUploadInputData>) {
    val confirmingList = (batchData as ConfirmUploadRequestData).list
    val albumImages = ArrayList<ServerAlbumImage>()
    confirmingList.forEach { input ->
      albumImages.add(ServerAlbumImage(input.mission, input.mission.exif))
    }

    val imagesJson = Gson().toJson(albumImages)
    // Stays BUSINESS_SUCCESS unless a branch below overwrites it, and only another value leads to
    // setRetryData.
    var errorCode = AppErrorCode.BUSINESS_SUCCESS

    try {
      withTimeout(REMOTE_REQUEST_TIMEOUT) {
        if (retriedTimes > 0) {
          GL.i(TAG, "BatchRequest retry Start @ ${Thread.currentThread().name}")
        }
        // The result is awaited at once, so the call still runs in sequence and is cancelled by
        // the surrounding withTimeout.
        val fetchedResult = async ()  {
          return@async httpClient.confirmUpload(
            (batchData as ConfirmUploadRequestData).albumId.toString(),
            (batchData as ConfirmUploadRequestData).categoryId.toString(),
            confirmType.value,
            imagesJson)
        }.await()

        if (retriedTimes > 0) {
          GL.i(TAG, "BatchRequest : Response:${fetchedResult.code} @ ${Thread.currentThread().name}")
        }

        val confirmedImages = fetchedResult.data
        // Known server codes get their own error codes; for example SPACE_ERROR becomes
        // CLOUD_STORAGE_NOT_ENOUGH_SPACE, which shouldRetry declines.
        if (fetchedResult.code != HttpResponseCode.SUCCESS.code) {
          errorCode = when (fetchedResult.code) {
            HttpResponseCode.SPACE_ERROR.code -> AppErrorCode.CLOUD_STORAGE_NOT_ENOUGH_SPACE
            HttpResponseCode.TOO_MANY_PHOTO_IN_ALBUM.code -> AppErrorCode.TOO_MANY_PHOTO_IN_THIS_ALBUM
            HttpResponseCode.TOO_MANY_PHOTO_IN_CATEGORY.code -> AppErrorCode.TOO_MANY_PHOTO_IN_THIS_CATEGORY
            else -> AppErrorCode.CONFIRM_DELIVER_FAILED_WITH_SERVER_SIDE_ERROR
          }
          return@withTimeout
        }
        // A success code with no data still counts as a failure, so the batch can be retried.
        if (confirmedImages == null) {
          errorCode = AppErrorCode.CONFIRM_UPLOAD_FAILED_WITH_SERVER_SIDE_DATA_ERROR
          return@withTimeout
        }

        if (retriedTimes > 0) {
          GL.i(TAG, "BatchRequest : handle result:${confirmedImages.size} @ ${Thread.currentThread().name}")
        }
        // Results are handled outside the timeout scope
        CoroutineScope(Dispatchers.Default).launch {
          // This runs in its own scope, so withTimeout returns without waiting for it, and its
          // exceptions do not reach the catch blocks below.
          handleResult(confirmingList, confirmedImages)
        }
        if (retriedTimes > 0) {
          GL.i(TAG, "BatchRequest : handle result launched @ ${Thread.currentThread().name}")
        }
      }
    } catch (e: TimeoutCancellationException) {
      // This catch must come before the generic one, because TimeoutCancellationException is
      // itself an Exception.
      errorCode = AppErrorCode.CONFIRM_UPLOAD_FAILED_WITH_TIMEOUT_EXCEPTION
    } catch (e: Exception) {
      errorCode = AppErrorCode.CONFIRM_UPLOAD_FAILED_WITH_EXCEPTION
      GL.e(TAG, "Batch work failed with exception", e)
    }

    if (errorCode != AppErrorCode.BUSINESS_SUCCESS) {
      setRetryData(batchData, errorCode)
    }
  }

  override fun shouldRetry(error: AppErrorCode): Boolean {
    // Lack of cloud space is never retried; for any other error, retries continue while
    // retriedTimes is at most 3.
    if (error == AppErrorCode.CLOUD_STORAGE_NOT_ENOUGH_SPACE) {
      return false
    }
    return retriedTimes <= MAX_RETRY_TIMES
  }

  override suspend fun handleErrorTerminal(failedBatchData: RequestData<ConfirmUploadInputData>, error: AppErrorCode) {
    val confirmErrors = ArrayList<ConfirmErrorResult>()
    // Builds one error result per mission, keeping its mission id and album id.
    failedBatchData.list.forEach { failedMission ->
      confirmErrors.add(
        ConfirmErrorResult(
          failedMission.missionId,
          failedMission.mission.albumId
        )
      )
    }
    // Yields so that cancellation and other coroutines can run before the listener callback.
    yield()
    listener.onUploadConfirmerListenerBatchWorkFailed(confirmErrors, error)
  }

  internal suspend fun handleResult(
    confirmingList: List<ConfirmUploadInputData>,
    resultList: List<ServerConfirmInfo>) {

    val confirmedImageMap = LinkedHashMap<String, ServerConfirmInfo>()
    resultList.forEach {
      // Results are keyed by uuid, and if two results share a uuid the later one wins.
      confirmedImageMap.put(it.uuid, it)
    }

    // Only missions whose uuid appears in the server result are reported as confirmed
    val confirmResultList = ArrayList<ConfirmResult>()
    // The lookup key comes from the mission's filename and upload uuid, and a mission with no
    // match is left out of both the success and the error callbacks.
    confirmingList.forEach { confirmingImage ->
      val matchedConfirmedImage = confirmedImageMap[ServerAlbumImage.getUuidWithExtension(confirmingImage.mission.filename, confirmingImage.mission.uploadUuid)]

      if (matchedConfirmedImage != null) {
        val confirmResult = ConfirmResult(
          confirmingImage.missionId,
          confirmingImage.mission.imageKey,
          confirmingImage.mission.albumId,
          confirmingImage.mission.uploadUuid,
          matchedConfirmedImage.ixvebexId
        )

        confirmResultList.add(confirmResult)
      }
    }

    yield()
    listener.onUploadConfirmerListenerBatchWorkSuccess(confirmResultList)
  }

  override fun getWorkerName(): String {
    return TAG
  }

  class ConfirmUploadInputData(val mission: UploadConfirmableMission): WorkInputData(mission.missionId) {
    /**
     * Grouping by album id puts only one album's missions in a batch, which is what
     * constructRequestData relies on.
     */
    override fun commonQueueKey(): String {
      return mission.albumId.toString()
    }
  }

  class ConfirmUploadRequestData(val albumId: Long, val categoryId: Long, list: List<ConfirmUploadInputData>): RequestData<ConfirmUploadInputData>(list)
  class ConfirmErrorResult(val missionId: String, val albumId: Long): WorkedResult()
  class ConfirmResult(val missionId: String, val key: String, val albumId: Long, val uuid: String, val ixvebexId: String): WorkedResult()
}

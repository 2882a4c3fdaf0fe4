/*
 * Loads the camera's object list from the core and hands it to the upload-mode or deliver-mode
 * handler, chosen by launchMode. A count of zero short-circuits without calling the core: the list
 * is emptied, loading is reported finished and low-priority missions that have not started are
 * cleared. Any core error or handler failure is broadcast as FailedToGetImageListFromCoreEvent
 * with a numeric code.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core_business.event.FailedToGetImageListFromCoreEvent
import com.ixvebex.android.godson.model.enums.AppErrorCode

import org.greenrobot.eventbus.EventBus

internal suspend fun MainViewModel.loadImageListFromCore(numberOfImageToBeLoaded: Int) {
    if (numberOfImageToBeLoaded == 0) {
        updateImageListAndUpdateUI(ArrayList())
        businessProgress.postValue(MainViewModel.BusinessProgressEnum.LOAD_END)
        missionManager.clearAllHaveNotBeenStartedLowPriorityMissions()
        return
    }

    val cameraObjectListApiResult = callCoreAPIFunctionWithCoroutine(
        "getObjectList"
    ) {
        CoreAPIV2.getObjectList()
    }

    // Core errors are posted with the core's own code and stop here, before any list parsing.
    if (cameraObjectListApiResult.errorCode != FlashCoreError.SUCCESS.code) {
        EventBus.getDefault()
            .post(FailedToGetImageListFromCoreEvent(cameraObjectListApiResult.errorCode))
        return
    }

    val cameraObjectListData =
        cameraObjectListApiResult.data["list"] as? ArrayList<*>
    val appErrorCode: AppErrorCode

    if (cameraObjectListData == null) {
        appErrorCode = AppErrorCode.INVALID_DATA_RETURN_FROM_CORE
        GL.e("MainViewModel", "Error(${appErrorCode.message}) at synchronizeImageListFromCore().")
    } else {
        appErrorCode = when (launchMode) {
            MainViewModel.BusinessMode.UploadMode -> {
                onObjectListGotInUploadMode(cameraObjectListData, numberOfImageToBeLoaded)
            }
            MainViewModel.BusinessMode.DeliverMode -> {
                onObjectListGotInDeliverMode(cameraObjectListData)
            }
        }
    }

    if (appErrorCode != AppErrorCode.BUSINESS_SUCCESS) {
        EventBus.getDefault().post(FailedToGetImageListFromCoreEvent(appErrorCode.code))
    }
}

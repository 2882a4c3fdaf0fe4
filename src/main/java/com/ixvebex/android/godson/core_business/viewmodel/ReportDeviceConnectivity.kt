/*
 * Builds a connectivity report for the current camera and uploads it through the repository as a
 * JSON string, keyed by the album's idN. Nothing is sent when the camera info or its model is
 * null, since the whole report sits inside that let block.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import android.os.Build

import java.util.HashMap

import org.json.JSONObject

class ReportDeviceConnectivity(private val viewModel: MainViewModel, private val isConnect: Boolean) {
    suspend operator fun invoke() {
        // This and the later !! calls throw NullPointerException if camera,
        // imageListCategoryCounter or albumInfo holds no value when invoked.
        val camera = viewModel.camera.value!!
        camera.cameraInfo?.model?.let { model ->
            val uploadingInfo = HashMap<String, String>()
            uploadingInfo["uploadFailCount"] = viewModel.imageListCategoryCounter.value!!.failedCounter.toString()
            uploadingInfo["uploadingCount"] = viewModel.imageListCategoryCounter.value!!.uploadedCounter.toString()
            // "2" when connected, "1" when disconnected
            uploadingInfo["state"] = if (isConnect) "2" else "1"
            uploadingInfo["model"] = model
            uploadingInfo["phone"] = Build.MODEL
            // A null serialNumber or deviceVersion becomes the text "null" through toString, so
            // the key is still sent.
            uploadingInfo["serialNumber"] = viewModel.camera.value!!.cameraInfo?.serialNumber.toString()
            uploadingInfo["firmwareVersion"] = viewModel.camera.value!!.cameraInfo?.deviceVersion.toString()
            viewModel.repository.updateUploadData(viewModel.albumInfo.value!!.idN, JSONObject(uploadingInfo as Map<*, *>).toString())
        }
    }
}

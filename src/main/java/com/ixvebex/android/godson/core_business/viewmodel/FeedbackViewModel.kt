/*
 * Sends user feedback to the server along with an upload of today's log, and exposes the outcome
 * through feedbackStatus. feedback clears the status, starts the log upload in its own coroutine
 * and then posts the feedback in another. The two run independently, so the feedback result does
 * not wait for the log upload.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application
import android.os.Build

import androidx.lifecycle.MutableLiveData

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core_business.event.LogUploadedEvent
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.local.Token

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class FeedbackViewModel(application: Application) : BaseViewModel(application) {

    internal val repository = HTTPRequest()

    /**
     * null means no answer yet to the current submission. true or false is its outcome.
     */
    val feedbackStatus = MutableLiveData<Boolean?>(null)

    fun feedback(nick: String, pn: String, model: String, comment: String) {
        // Clearing the status first lets observers tell a new submission's pending state apart
        // from an earlier result.
        feedbackStatus.value = null
        uploadLog()
        val tag = this.javaClass.simpleName
        GL.i(tag, "reportLog-setting -> postFeedback")

        launchCoroutine {
            // Success only when the server answers with code 0
            feedbackStatus.value =
                withContext(Dispatchers.Default) {
                    // Runs on Dispatchers.Default. Build.MODEL adds the device model next to the
                    // model string the caller passes.
                    repository.postFeedback(nick, pn, model, Build.MODEL, comment)
                }.code == 0
        }
    }

    private fun uploadLog() = launchCoroutine {
        val tag = this.javaClass.simpleName
        GL.i(tag, "reportLog-setting -> start")

        val reportLog =
            GodsonLogWriter.reportTodayLogToOSS(AppContextUtil.applicationContext, Token.userId)
        if (reportLog) GL.i(tag, "reportLog-setting -> $reportLog") else GL.e(
            tag,
            "reportLog-setting -> $reportLog"
        )

        // The event carries whether the log upload succeeded and is posted in both cases.
        EventBus.getDefault().post(LogUploadedEvent(reportLog))
    }

}

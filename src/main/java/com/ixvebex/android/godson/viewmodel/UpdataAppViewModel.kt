/*
 * Fetches app version information and download links through HTTPRequest inside launchCoroutine,
 * and publishes the outcomes as LiveData for observers. getAppVersion turns the version reply into
 * an AppUpdateCheckingResult on appUpdate. getAPPUrl and getGrayAPPUrl both write the reply's
 * "url" entry to getAPPUrl, so whichever request finishes last decides the value seen.
 */
package com.ixvebex.android.godson.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.core_business.util.AppUpdateUtils
import com.ixvebex.android.godson.model.data.AppUpdateCheckingResult
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum
import com.ixvebex.android.godson.model.local.Token
import kotlinx.coroutines.async

class UpdataAppViewModel(application: Application) : BaseViewModel(application) {
    companion object {
        private const val TAG = "UpdateAppViewModel"
    }

    val appUpdate = MutableLiveData<AppUpdateCheckingResult>()
    val getAPPUrl = MutableLiveData<String>()

    private val repository = HTTPRequest()

    fun getAppVersion() {
        launchCoroutine {
            val deferred = async {
                repository.getAppVersion()
            }
            val result = deferred.await()
            val stringBaseData = result.data
            // A nonzero code or a missing payload both become NO_UPDATE, so observers get a result
            // instead of silence when the check fails.
            if (result.code != 0 || stringBaseData == null) {
                appUpdate.value = AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_UPDATE)
            } else  {
                // A non-numeric user id becomes null instead of throwing.
                appUpdate.value = AppUpdateUtils.judgeUpdateCheckingResult(stringBaseData, Token.userId.toIntOrNull())
            }
        }
    }

    fun getAPPUrl() {
        launchCoroutine {
            val deferred = async {
                repository.getNewAPPUrl()
            }
            val result = deferred.await()
            // A failure only logs, so getAPPUrl keeps its previous value.
            if (result.code != 0) {
                GL.e(TAG, "getNewAPPUrl get -> ${result.code} ${result.data}")
            } else {
                // A missing data map or "url" key posts null.
                getAPPUrl.value = result.data?.get("url")
            }
        }
    }

    // The gray-release URL is published through the same getAPPUrl live data.
    fun getGrayAPPUrl() {
        launchCoroutine {
            val deferred = async {
                repository.getGrayAPPUrl()
            }
            val result = deferred.await()
            if (result.code != 0) {
                // Uses the same log text as the regular request, so the log does not tell the two
                // apart.
                GL.e(TAG, "getNewAPPUrl get -> ${result.code} ${result.data}")
            } else {
                getAPPUrl.value = result.data?.get("url")
            }
        }
    }
}

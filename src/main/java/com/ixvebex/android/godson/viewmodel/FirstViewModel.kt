/*
 * Backs a startup screen by turning HTTPRequest responses into nullable results, booleans or
 * exceptions for token lookup, SSO login, update checks and download URLs, and by clearing locally
 * stored category, image record and disk caches. The network methods are suspend functions, so
 * they must be called from a coroutine. shouldShowClearCache and manuallyClearCache return simple
 * flags and leave their details in lastActiveCategory and lastManualClearCacheSizeString. Callers
 * read those fields after the matching call.
 */
package com.ixvebex.android.godson.viewmodel

import android.app.Application
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.core_business.util.AppUpdateUtils
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.AppUpdateCheckingResult
import com.ixvebex.android.godson.model.data.LocalDbImageRecord
import com.ixvebex.android.godson.model.data.UserIdAndNick
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum
import com.ixvebex.android.godson.model.local.Token
import org.litepal.LitePal

class FirstViewModel(application: Application) : BaseViewModel(application) {
    companion object {
        private const val TAG = "FirstViewModel"
    }

    private val repository: HTTPRequest = HTTPRequest()

    /**
     * Thrown by loginByIxvebexSsoToken for any response code other than success, logout error or
     * invalid token.
     */
    class FailedToLoadUserInfoFromServerException : RuntimeException()
    class NoUploadPermissionException : RuntimeException()

    /**
     * Returns the data only when the code is SUCCESS and data is present; any other code or a null
     * body yields null, and nothing here catches what the repository call throws.
     */
    suspend fun getUserIdByToken(ssoToken: String): UserIdAndNick? {
        val response = repository.getUserIdByToken(ssoToken)
        if (response.code == HttpResponseCode.SUCCESS.code) {
            response.data?.let {
                return it
            }
        }
        return null
    }

    /**
     * Same mapping as getUserIdByToken: a non-success code or missing data gives null.
     */
    suspend fun checkCurrentLoginUser(): UserIdAndNick? {
        val response = repository.getCurrentLoginUser()
        if (response.code == HttpResponseCode.SUCCESS.code) {
            response.data?.let {
                return it
            }
        }
        return null
    }

    /**
     * 登录
     * 登录成功：返回true
     * 成功但无用户数据、登出或token失效：返回false
     * 其他失败：抛出异常
     */
    suspend fun loginByIxvebexSsoToken(ssoToken: String): Boolean {
        val response = repository.loginByIxvebexAppSSOToken(ssoToken)
        // A success code with null data skips the session login and falls through to return false,
        // the same result as a logout or invalid-token code.
        if (response.code == HttpResponseCode.SUCCESS.code) {
            response.data?.let {
                UserSessionManager.login(it)
                return true
            }
        } else if (response.code != HttpResponseCode.LOGOUT_ERROR.code
            && response.code != HttpResponseCode.INVALID_TOKEN.code
        ) {
            throw FailedToLoadUserInfoFromServerException()
        }

        return false
    }

    /**
     * Any exception, including one from judgeUpdateCheckingResult, is swallowed and reported as
     * NO_UPDATE, so a network failure looks the same as having no update.
     */
    suspend fun checkForUpdate(): AppUpdateCheckingResult {
        try {
            // 请求最新版本信息
            val response = repository.getAppVersion()
            val newUpdate = response.data
            return if ((response.code == 0) && (newUpdate != null)) {
                AppUpdateUtils.judgeUpdateCheckingResult(
                    newUpdate, //最新版本
                    Token.userId.toIntOrNull(),
                )
            } else {
                AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_UPDATE)
            }
        } catch (e: Exception) {
            // ignore
        }
        return AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_UPDATE)
    }

    suspend fun getAppDownloadUrl(isGrayTestVersion: Boolean): String? {
        val response: BaseResponse<*>
        // The gray-test flag only picks the endpoint; both responses are read the same way below.
        if (!isGrayTestVersion) {
            response = repository.getNewAPPUrl()
        } else {
            response = repository.getGrayAPPUrl()
        }
        // The data is expected to be a map holding a "url" entry; a null map or a missing entry
        // returns null even on success.
        return if (response.code == HttpResponseCode.SUCCESS.code) {
            (response.data as Map<*, *>?)?.get("url") as String?
        } else {
            GL.i(
                TAG,
                "getAppDownloadUrl(grayVersion:$isGrayTestVersion) " +
                    "failed: ${response.code} ${response.data}"
            )
            null
        }
    }

    /**
     * 判断是否应该显示清除缓存弹窗
     *
     * @return true-显示, false-不显示
     */
    fun shouldShowClearCache(): Boolean {
        // The dialog is only offered when local sync mode is on; otherwise no flag is read or
        // written.
        if (CorePreferences.localSyncMode.not()) {
            return false
        }

        val key = SpUtil.hasClearCacheDialogShownTodayKey
        val hasShown = SpUtil.getBoolean(key, false)

        // The flag is written before the category lookup, so a call that finds no category still
        // consumes the showing, and later calls return false while the stored value stays true.
        if (hasShown) {
            // 今日已显示过，跳过
            return false
        }

        // 标记为已显示
        SpUtil.putBoolean(key, true)

        // 判断是否有可清除的专辑
        lastActiveCategory = AppLocalCategoryManager.getLastAddedAppLocalCategory()
        // Besides the result, lastActiveCategory is set here as a side effect for the caller that
        // shows the dialog.
        return lastActiveCategory != null
    }

    // 缓存最后添加的专辑
    var lastActiveCategory: AppLocalCategory? = null

    // 上次使用手动清除缓存的容量提示
    var lastManualClearCacheSizeString: String? = null

    /**
     * 手动触发清理：删除所有 AppLocalCategory 和 LocalDbImageRecord
     *
     * @return true-清理成功, false-清理失败
     */
    fun manuallyClearCache(): Boolean {
        // 1. 删除所有 AppLocalCategory
        val deletedCategoryCount = AppLocalCategoryManager.clearAll()
        // Steps run in order (categories, then image records, then disk files), and the database
        // deletions are not undone if the disk step fails.
        GL.i(TAG, "♻️ Clean up $deletedCategoryCount AppLocalCategory(s)")

        // 2. 删除所有 LocalDbImageRecord
        val deletedDbImageCount = LitePal.deleteAll(LocalDbImageRecord::class.java)
        GL.i(TAG, "♻️ Clean up $deletedDbImageCount LocalDbImageRecord(s).")

        // 3. 最后全量清理图片磁盘缓存文件
        lastManualClearCacheSizeString = null
        // The size string is reset beforehand, so after this call it is non-null only when this
        // run reported a positive total.
        CoreAPIV2.clearOutDateCache(0).let { coreApiResult ->
            if (coreApiResult.errorCode == FlashCoreError.SUCCESS.code) {
                // 计算删除的文件占用的总空间
                val total = coreApiResult.data["total"] as? Long
                total?.let { t ->
                    if (t > 0) {
                        val overviewSizeString =
                            DisplayUtil.byteLengthToAutoDisplayString(t, 2)
                        GL.i(
                            TAG,
                            "♻️ Clean up OutDate Image file Cache(expireTime:0) "
                                + "total:$t ($overviewSizeString)."
                        )
                        lastManualClearCacheSizeString = overviewSizeString
                    }
                }
            } else {
                // False only when the disk cleanup reports an error code; by then categories and
                // image records are already deleted.
                return false
            }
        }

        return true
    }
}

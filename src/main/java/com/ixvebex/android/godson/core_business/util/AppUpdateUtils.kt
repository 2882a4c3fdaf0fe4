/*
 * Decides whether and how to prompt an app update by comparing the installed version with the
 * version record fetched from the server. getAvailableUpdateVersion fetches that record and passes
 * it to judgeUpdateCheckingResult. That method tries the gray-scale test build first, then the
 * stable build, and otherwise returns NO_UPDATE. Shared preferences hold the highest target
 * version code seen, which hasAvailableUpdate reads later. They also hold per-version flags
 * recording whether a patch notice or the version introduction has been shown.
 */
package com.ixvebex.android.godson.core_business.util

import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.AppUpdateCheckingResult
import com.ixvebex.android.godson.model.data.AppVersion
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum
import com.ixvebex.android.godson.model.local.Token
import kotlinx.coroutines.runBlocking

class AppUpdateUtils {
    companion object {
        private val TAG = AppUpdateUtils::class.java.simpleName

        const val MAJOR_VERSION_CODE_INDEX = 0
        const val MINOR_VERSION_CODE_INDEX = 1

        fun getCurrentMajorAndMinorVersion(): String {
            return getMajorAndMinorVersion(AppConfig.getAppVersionName())
        }

        /**
         * Needs at least two parts after splitting on '.' or '-'. For example, "v1.2.3-beta"
         * splits into v1, 2, 3 and beta and yields "v1.2", so every patch of one minor line shares
         * this key.
         */
        fun getMajorAndMinorVersion(versionName: String): String {
            val versionCodeList = versionName.split(Regex("[.\\-]"))
            return versionCodeList[MAJOR_VERSION_CODE_INDEX] + '.' +
                    versionCodeList[MINOR_VERSION_CODE_INDEX]
        }

        /**
         * runBlocking holds the calling thread until the request returns. Any exception, a nonzero
         * code or missing data yields NO_UPDATE. A user id that does not parse as Int becomes
         * null, which keeps the user out of gray-scale testing.
         */
        fun getAvailableUpdateVersion(): AppUpdateCheckingResult = runBlocking {
            try {
                val appVersionResponse = HTTPRequest().getAppVersion()

                val appVersion = appVersionResponse.data as AppVersion?
                if (appVersionResponse.code == 0 && appVersion != null) {
                    return@runBlocking judgeUpdateCheckingResult(appVersion, Token.userId.toIntOrNull())
                } else {
                    return@runBlocking AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_UPDATE)
                }
            } catch (e: Exception) {
                // quit silent
                return@runBlocking AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_UPDATE)
            }
        }

        /**
         * The stored code only grows: a result targeting 120 after 130 was saved leaves 130. Every
         * type except NO_UPDATE is recorded, including the silent NO_NOTICE_FOR_MINOR_UPDATE.
         */
        fun judgeUpdateCheckingResult(versionData: AppVersion, userId: Int?): AppUpdateCheckingResult {
            val updateCheckingResult = shouldUpdateToGrayScaleTestVersion(versionData, userId)
                    ?: shouldUpdateToStableVersion(versionData)
                    ?: AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_UPDATE)

            if (updateCheckingResult.noticeType != UpdateNoticeTypeEnum.NO_UPDATE &&
                    updateCheckingResult.targetVersionCode > SpUtil.getInt("latest_version_code", 0)) {
                SpUtil.putInt("latest_version_code", updateCheckingResult.targetVersionCode)
            }
            return updateCheckingResult
        }

        /**
         * Makes no network call and depends on an earlier check having stored a target. With
         * nothing stored, the default 0 is compared.
         */
        fun hasAvailableUpdate(): Boolean {
            return SpUtil.getInt("latest_version_code", 0) > AppConfig.getAppVersionCode()
        }

        /**
         * The key comes from the installed major.minor, so moving from v1.2.x to v1.3.0 shows the
         * introduction again, while patch installs within v1.2 do not.
         */
        fun hasVersionIntroductionShown(): Boolean {
            return SpUtil.getBoolean(
                    SpUtil.getHasThisVersionIntroductionShownBeforeKey(getCurrentMajorAndMinorVersion()),
                    false)
        }

        fun setVersionIntroductionShown() {
            SpUtil.putBoolean(
                    SpUtil.getHasThisVersionIntroductionShownBeforeKey(getCurrentMajorAndMinorVersion()),
                    true)
        }

        /**
         * Keyed by the full target version name, so each patch release gets its own one-time
         * notice.
         */
        fun hasPatchUpdateNoticeShown(targetVersionName: String): Boolean {
            return SpUtil.getBoolean(SpUtil.getHasThisVersionNoticeShownBeforeKey(targetVersionName), false)
        }

        fun setPatchUpdateNoticeShown(targetVersionName: String): Boolean {
            return SpUtil.putBoolean(SpUtil.getHasThisVersionNoticeShownBeforeKey(targetVersionName), true)
        }


        private fun isUserInGrayScaleRange(userId: Int, grayScaleRangeStart: Int, grayScaleRangeEnd: Int): Boolean {
            val rangeCommonSize = 100
            // Spreads users over 100 buckets; for example, user 1234 falls in bucket 34.
            val scaledUserId = userId % rangeCommonSize
            // An end above 100 wraps around into the low buckets.
            return when {
                grayScaleRangeStart == grayScaleRangeEnd -> false
                grayScaleRangeEnd <= rangeCommonSize -> {
                    // The range is half-open, so start 10 and end 30 cover buckets 10 to 29.
                    grayScaleRangeStart <= scaledUserId && scaledUserId < grayScaleRangeEnd
                }
                else -> {
                    (grayScaleRangeStart <= scaledUserId && scaledUserId < rangeCommonSize) ||
                            (0 <= scaledUserId && scaledUserId < grayScaleRangeEnd % rangeCommonSize)
                }
            }
        }

        private fun isStableReleaseVersion(versionName: String): Boolean {
            // Only "v" followed by exactly three dot-separated numbers matches. "v1.2.3" passes,
            // while "v1.2.3-beta" and "1.2.3" do not.
            return versionName.matches("^v(\\d+)(\\.\\d+){2}\$".toRegex())
        }

        private fun shouldUpdateToGrayScaleTestVersion(versionData: AppVersion, userId: Int?): AppUpdateCheckingResult? {
            // The gray build must be newer than both the published stable build and the installed
            // one. The user must also be whitelisted or fall within the percentage range.
            if (versionData.gray_version > versionData.current_version &&
                    AppConfig.getAppVersionCode() < versionData.gray_version &&
                    isGrayScaleTestUser(versionData, userId)) {
                if (shouldDoForceUpdate(versionData)) {
                    GL.i(TAG,"\u3010\u5f3a\u5236\u3011\u66f4\u65b0\u5230\u7070\u5ea6\u6700\u65b0\u7248\u672c: ${versionData.gray_version_name}(${versionData.gray_version})")
                    return AppUpdateCheckingResult(UpdateNoticeTypeEnum.GRAY_SCALE_FORCE,
                            versionData.gray_version, versionData.gray_version_name, versionData.gray_desc)
                } else {
                    GL.i(TAG,"\u3010\u5efa\u8bae\u3011\u66f4\u65b0\u5230\u7070\u5ea6\u6700\u65b0\u7248\u672c: ${versionData.gray_version_name}(${versionData.gray_version})")
                    return AppUpdateCheckingResult(UpdateNoticeTypeEnum.GRAY_SCALE_KINDLY_REMIND,
                            versionData.gray_version, versionData.gray_version_name, versionData.gray_desc)
                }
            }
            return null
        }

        private fun shouldUpdateToStableVersion(versionData: AppVersion): AppUpdateCheckingResult? {
            // Nothing is offered unless the stable code exceeds the installed code, and a forced
            // update then takes priority over every reminder.
            if (versionData.current_version > AppConfig.getAppVersionCode()) {
                when {
                    shouldDoForceUpdate(versionData) -> {
                        GL.i(TAG,"\u3010\u5f3a\u5236\u3011\u66f4\u65b0\u5230\u6700\u65b0\u7a33\u5b9a\u7248\u672c: ${versionData.version_name}(${versionData.current_version})")
                        return AppUpdateCheckingResult(UpdateNoticeTypeEnum.FORCE,
                                versionData.current_version, versionData.version_name, versionData.desc)
                    }
                    isStableReleaseVersion(AppConfig.getAppVersionName()) -> {
                        val versionTargetMajorAndMinor = getMajorAndMinorVersion(versionData.version_name)
                        // Same major.minor means only the patch differs. The reminder setting
                        // silences it; otherwise it is shown once, with the flag set before
                        // returning so later checks report MINOR_UPDATE_SHOWN_BEFORE.
                        if (getCurrentMajorAndMinorVersion() == versionTargetMajorAndMinor) {
                            return when {
                                PreferenceSettingManager.getCurrent().closeUpdateRemind -> {
                                    AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_NOTICE_FOR_MINOR_UPDATE,
                                            versionData.current_version, versionData.version_name, versionData.desc)
                                }
                                hasPatchUpdateNoticeShown(versionData.version_name) -> {
                                    AppUpdateCheckingResult(UpdateNoticeTypeEnum.MINOR_UPDATE_SHOWN_BEFORE,
                                            versionData.current_version, versionData.version_name, versionData.desc)
                                }
                                else -> { // 首次提示
                                    setPatchUpdateNoticeShown(versionData.version_name)
                                    AppUpdateCheckingResult(UpdateNoticeTypeEnum.KINDLY_REMIND,
                                            versionData.current_version, versionData.version_name, versionData.desc)
                                }
                            }
                        } else {
                            // A different major or minor line is reminded on every check, ignoring
                            // both the reminder setting and the shown flag.
                            GL.i(TAG,"\u3010\u5efa\u8bae\u3011\u66f4\u65b0\u5230\u6700\u65b0\u7a33\u5b9a\u7248\u672c: ${versionData.version_name}(${versionData.current_version})")
                            return AppUpdateCheckingResult(UpdateNoticeTypeEnum.KINDLY_REMIND,
                                    versionData.current_version, versionData.version_name, versionData.desc)
                        }
                    }
                    else -> {
                        // Reached when the installed name is not in stable form, such as a build
                        // with a suffix.
                        GL.i(TAG,"\u3010\u5f3a\u70c8\u5efa\u8bae\u3011\u6d4b\u8bd5\u7248\u672c\u66f4\u65b0\u5230\u6700\u65b0\u7a33\u5b9a\u7248\u672c: ${versionData.version_name}(${versionData.current_version})")
                        return AppUpdateCheckingResult(UpdateNoticeTypeEnum.KINDLY_REMIND_UPGRADE_TO_STABLE_VERSION,
                                versionData.current_version, versionData.version_name, versionData.desc)
                    }
                }
            }
            return null
        }

        /**
         * A missing patch entry for the installed major.minor becomes Int.MIN_VALUE, which never
         * exceeds the installed code. So only a listed patch_id above that code forces on this
         * first test.
         */
        private fun shouldDoForceUpdate(versionData: AppVersion) =
                (versionData.patch[getCurrentMajorAndMinorVersion()]?.patch_id
                        ?: Int.MIN_VALUE) > AppConfig.getAppVersionCode() ||
                        // 不可用版本
                        versionData.unavailable_version.contains(AppConfig.getAppVersionCode()) ||
                        // 最低可用版本
                        versionData.version > AppConfig.getAppVersionCode()

        private fun isGrayScaleTestUser(data: AppVersion, userId: Int?): Boolean {
            // Without a numeric id the user is never a gray tester, even for the whitelist.
            if (userId == null) {
                return false
            }
            // The range end is gray_start + gray_percentage, so a start of 90 with 20 percent
            // covers buckets 90 to 99 and 0 to 9.
            return data.gray_white.contains(userId) ||
                    isUserInGrayScaleRange(userId, data.gray_start, data.gray_start + data.gray_percentage)

        }
    }
}

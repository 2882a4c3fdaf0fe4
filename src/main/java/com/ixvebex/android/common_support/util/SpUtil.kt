/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Its static helpers
 * read through sp, write through a single shared editor and commit each write at once. initialize
 * must run with a Context before any helper, because sp and editor are lateinit and reading them
 * earlier throws. The class also holds the key names used with these helpers, including ones built
 * from today's date or from a version string.
 */
package com.ixvebex.android.common_support.util

import android.content.Context
import android.content.SharedPreferences

class SpUtil private constructor() {

    private lateinit var sp: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    companion object {

        private const val SP_NAME_USER_PREFERENCES = "com.ixvebex.android.godson.user.preferences"

        /**
         * Volatile so that a thread seeing a non-null instance also sees it fully built.
         */
        @Volatile
        private var mInstance: SpUtil? = null
        private val instanceLock = Any()

        fun getInstance(): SpUtil {
            if (mInstance == null) {
                synchronized(instanceLock) {
                    // Checked again under the lock so that two threads racing past the first check
                    // create only one instance.
                    if (mInstance == null) {
                        mInstance = SpUtil()
                    }
                }
            }
            return mInstance!!
        }

        /**
         * Calling it again reopens the same file and replaces the shared editor.
         */
        fun initialize(context: Context) {
            getInstance().initialize(context)
        }

        fun putInt(key: String, values: Int): Boolean {
            // commit writes synchronously and returns whether the values reached storage, and each
            // put helper returns that result.
            return getInstance().editor.putInt(key, values).commit()
        }

        fun getInt(key: String, defValues: Int): Int {
            return getInstance().sp.getInt(key, defValues)
        }

        fun putString(key: String, values: String?): Boolean {
            return getInstance().editor.putString(key, values).commit()
        }

        /**
         * With the default null, a missing key returns null unless the caller passes a fallback.
         */
        fun getString(key: String, defValues: String? = null): String? {
            return getInstance().sp.getString(key, defValues)
        }

        fun putBoolean(key: String, values: Boolean): Boolean {
            return getInstance().editor.putBoolean(key, values).commit()
        }

        fun saveBoolean(key: String, values: Boolean): Boolean {
            return putBoolean(key, values)
        }

        fun getBoolean(key: String?, defValues: Boolean): Boolean {
            return getInstance().sp.getBoolean(key, defValues)
        }

        fun deleteKey(key: String?): Boolean {
            return getInstance().editor.remove(key).commit()
        }

        /**
         * Removes every key in this preferences file, not just the KEY_ names listed below.
         */
        fun deleteAll(): Boolean {
            return getInstance().editor.clear().commit()
        }

        const val KEY_USER_INFO = "user_login_auth_info"

        const val KEY_USED_CAMERA_LIST = "used_camera_list"
        const val KEY_IS_THE_FIRST_GODSON_TIME = "is_the_first_godson_time"
        const val KEY_SHOULD_SHOW_NIKON_SAVE_POWER_WARNING = "should_show_nikon_save_power_warning"
        const val KEY_SHOULD_SHOW_SONY_MTP_INCREMENTAL_LOAD_WARNING = "should_show_sony_mtp_incremental_load_warning"
        const val KEY_HAS_INITIAL_LOAD_INTRO_SHOWN = "has_initial_load_intro_shown"
        const val KEY_HAS_USER_REJECT_STORAGE_PERMISSION = "has_user_reject_storage_permission"
        const val KEY_HAS_HD_TO_UHD_POPUP_SHOWN = "has_hd_to_uhd_popup_shown"
        const val KEY_HAS_RAW_FORMAT_ALERT_DIALOG_SHOWN = "has_raw_format_alert_dialog_shown"
        const val KEY_HAS_BATTERY_SAVER_DIALOG_SHOWN = "has_battery_saver_dialog_shown"
        const val KEY_IP_DESTINATION_SET_BY_USER = "ip_destination_set_by_user"
        const val KEY_HAS_MORE_BATCH_UPLOAD_TYPE_POPUP_SHOWN = "has_more_batch_upload_type_popup_shown"
        const val KEY_HAS_IMAGE_LIST_STYLE_POPUP_SHOWN = "has_image_list_style_popup_shown"
        const val KEY_RECYCLER_VIEW_STYLE_CHOSEN_LAST_TIME = "image_list_style_chosen_last_time"
        const val KEY_MANUAL_SYNCHRONIZE_COUNT = "manual_synchronize_count"
        const val KEY_SYNCHRONIZE_TYPE_CHOSEN_LAST_TIME = "synchronize_type_chosen_last_time"
        const val KEY_LAST_CACHE_WARNING_TIME = "last_cache_warning_time"
        const val KEY_SHOULD_SHOW_UPLOAD_MODE_ALL = "should_show_upload_mode_all_intro"
        const val KEY_LATEST_VERSION_CODE = "latest_version_code"
        const val KEY_SHOULD_SKIP_AI_PICK_FEEDBACK = "should_skip_ai_pick_feedback"
        const val KEY_HAS_UPLOAD_MODE_AI_PICK_SHOWN = "has_upload_mode_ai_pick_shown"
        private const val KEY_PREFIX_HAS_CLEAR_CACHE_DIALOG_SHOWN_TODAY = "has_clear_cache_dialog_shown_today_"
        private const val VERSION_NOTICE_SHOWN_POSTFIX = "_notice_shown"
        private const val VERSION_INTRODUCTION_SHOWN_POSTFIX = "_intro_shown"

        /**
         * Recomputed on each read, so the key changes when the date string from DateUtil changes,
         * and a flag saved on an earlier day is no longer found.
         */
        val hasClearCacheDialogShownTodayKey: String get() {
            return KEY_PREFIX_HAS_CLEAR_CACHE_DIALOG_SHOWN_TODAY + DateUtil.getDotSplitDisplayStringOfYMD(System.currentTimeMillis())
        }

        /**
         * Appends _intro_shown, so 2.3 becomes 2.3_intro_shown, giving one flag per version
         * string.
         */
        fun getHasThisVersionIntroductionShownBeforeKey(majorAndMinorVersion: String): String {

            return majorAndMinorVersion + VERSION_INTRODUCTION_SHOWN_POSTFIX
        }

        /**
         * Appends _notice_shown, so 2.3.1 becomes 2.3.1_notice_shown.
         */
        fun getHasThisVersionNoticeShownBeforeKey(targetVersionName: String): String {

            return targetVersionName + VERSION_NOTICE_SHOWN_POSTFIX
        }
    }

    /**
     * Private so that only the companion's initialize reaches it, and MODE_PRIVATE limits the file
     * to this app.
     */
    private fun initialize(context: Context) {
        sp = context.getSharedPreferences(SP_NAME_USER_PREFERENCES, Context.MODE_PRIVATE)
        editor = sp.edit()
    }
}

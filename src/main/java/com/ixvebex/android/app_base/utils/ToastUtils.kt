/*
 * Companion helpers that show short or long toasts on the application Context kept by
 * AppContextUtil, optionally prefixed with the app name in 【】 brackets.
 */
package com.ixvebex.android.app_base.utils

import android.widget.Toast
import com.ixvebex.android.common_support.constants.AppConfig

class ToastUtils {
    companion object {
        /**
         * 显示短时间的吐司内容
         *
         * @param text 内容
         */
        fun show(text: CharSequence, withAppDisplayName: Boolean = false) =
            showToast(getMessage(text, withAppDisplayName), false)

        /**
         * 显示长时间的吐司内容
         *
         * @param text 内容
         */
        fun showLong(text: CharSequence, withAppDisplayName: Boolean = false) =
            showToast(getMessage(text, withAppDisplayName), true)

        /**
         * 显示吐司内容
         *
         * @param message 内容
         */
        private fun showToast(message: CharSequence, showForLongerTime: Boolean = false) {
            // Uses the application Context rather than an activity, so showing a toast needs no
            // activity reference.
            Toast.makeText(
                AppContextUtil.applicationContext,
                message,
                if (showForLongerTime) Toast.LENGTH_LONG
                else Toast.LENGTH_SHORT
            ).show()
        }

        /**
         * Prefixes only when asked and when AppConfig returns a name: text 网络不可用 with name Demo
         * becomes 【Demo】网络不可用; otherwise the text is returned unchanged.
         */
        private fun getMessage(text: CharSequence, withAppDisplayName: Boolean): CharSequence {
            if (withAppDisplayName) {
                val appName = AppConfig.getApplicationName()
                if (appName != null) return "【$appName】$text"
            }
            return text;
        }
    }
}

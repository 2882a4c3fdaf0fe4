/*
 * Lists the feedback choices for an AI pick, each with a numeric id and a localized label. The
 * labels are read from the application context's resources when the enum is first initialized, so
 * that context must be ready by then. Only OTHERS is marked custom.
 */
package com.ixvebex.android.godson.core_business.constant

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R

enum class AiPickFeedBackEnum(val id: Int, val str: String, val custom: Boolean = false) {
    NEXT_TIME(0, AppContextUtil.applicationContext.resources.getString(R.string.next_time_used)),
    NO_EFFECT(1, AppContextUtil.applicationContext.resources.getString(R.string.no_effect)),
    HIDE_TOO_MUCH(2,AppContextUtil.applicationContext.resources.getString(R.string.hide_too_much)),
    UNACCUSTOMED(3,AppContextUtil.applicationContext.resources.getString(R.string.unaccustomed)),
    NO_COMMON(4,AppContextUtil.applicationContext.resources.getString(R.string.no_common)),
    OTHERS(5,AppContextUtil.applicationContext.resources.getString(R.string.others), true)
}

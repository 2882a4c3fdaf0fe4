/*
 * Holds an update-check outcome: the notice type and, optionally, the target version's code, name
 * and description.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum

class AppUpdateCheckingResult(
    val noticeType: UpdateNoticeTypeEnum,
    val targetVersionCode: Int = 0,
    val targetVersionName: String = "0.0.0",
    val targetVersionDescription: String = ""
)

package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.godson.model.enums.AppErrorCode

/**
 * 图片AI本地筛选接口
 */
interface AiPickImageCheckerListener {
    /**
     * 本地筛选成功回调
     */
    fun onAiPickImageCheckerBatchWorkSuccess(resultList: List<AiPickImageChecker.AiPickResult>)

    /**
     * 本地筛选失败回调
     */
    fun onAiPickImageCheckerBatchWorkFailedWithError(failedList: List<AiPickImageChecker.AiPickResultErrorResult>, error: AppErrorCode)
}

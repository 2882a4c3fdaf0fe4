package com.ixvebex.android.godson.core_business.data

/**
PendingAdd 待添加 还没有添加详情
PadddingDetail 待提取 等待提取/补全详情
Processing 待添加 已经添加详情 正在等待结果
Complete 完成抓拍
 */
enum class AiPickBatchStatusEnum {
    /**
     * Per the note above, a batch moves through these in the order declared, ending at COMPLETE.
     */
    PENDING_ADD, PADDING_DETAIL, PROCESSING, COMPLETE
}

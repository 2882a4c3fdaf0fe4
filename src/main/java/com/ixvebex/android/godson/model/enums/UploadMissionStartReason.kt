/*
 * Numeric codes for why an upload mission started. The codes jump from 5 to 10, and 99 marks
 * unknown.
 */
package com.ixvebex.android.godson.model.enums

/**
 * 上传任务开始原因
 */
enum class UploadMissionStartReason(val value: Int) {
    UPLOAD_ONE(0), // 点击单张图片上传
    UPLOAD_WHEN_SHOOT(1), // 拍摄开启自动上传
    UPLOAD_BY_AI_PICK(2), // AI 精选开启自动上传
    UPLOAD_WHEN_TAGGED(3), // 被加星之后自动上传
    UPLOAD_WHEN_FTP_RECEIVE(4), // FTP 开启自动上传
    UPLOAD_AGAIN(5), // 点击重试上传
    UPLOAD_ALL(10), // 一键上传
    UPLOAD_ALL_PROTECTED(11), // 仅上传被保护的
    UPLOAD_ALL_TODAY(12), // 上传本地日期今日
    UPLOAD_ALL_SYNC(13), // 一键上传为同步方式
    UPLOAD_ONE_LARGE(14), // 单张大图上传
    UPLOAD_AGAIN_LARGE(15), // 重传大图
    UNKNOWN(99); // 未知

    companion object {
        /**
         * Matches on value by linear search. Unused codes such as 6–9, or anything above 15 other
         * than 99, return UNKNOWN, so callers never receive null.
         */
        fun getEnumByValue(value: Int): UploadMissionStartReason {
            for (misstionStartEnum in UploadMissionStartReason.values()) {
                if (value == misstionStartEnum.value) {
                    return misstionStartEnum
                }
            }
            return UNKNOWN;
        }
    }
}

/*
 * Lists every stage a mission can be in, each with a numeric code, a display label and flags for
 * error and end states, and maps codes back to stages. Codes are grouped by module in the
 * hundreds, and each step within a module uses a fixed ending.
 */
package com.ixvebex.android.godson.core_business.model.mission

/**
 * error is true only for not-supported and failure stages, plus ERROR and UNKNOWN_ERROR.
 * isFinalStage is true for those, for successes, AI outcomes, cancel states, COMPLETE and
 * INITIALIZED; it is false for waiting, executing, user-confirm and retry stages.
 */
enum class MissionStage(
    //阶段数字
    val stageNumber: Int,
    //阶段名称
    val displayName: String,
    //是否错误
    val error: Boolean = false,
    //是否结束
    val isFinalStage: Boolean = false
) {

    // ----------------------------- 初始化
    INITIALIZED(0, "【初始化】", isFinalStage = true),

    // ----------------------------- 峰值为 10X -----------------------------
    // 获取小图 waiting executing 10
    RETRIEVE_THUMBNAIL_WAITING(101, "【等待获取小图】"),
    /**
     * Endings are 01 waiting, 02 executing, 97 not supported, 98 failed and 99 succeeded, so 502
     * is compression executing and 699 is the OSS upload succeeded.
     */
    RETRIEVE_THUMBNAIL_EXECUTING(102, "【正在获取小图】"),
    RETRIEVE_THUMBNAIL_NOT_SUPPORT(197, "【不支持获取小图】", error = true, isFinalStage = true),
    RETRIEVE_THUMBNAIL_ERROR(198, "【获取小图失败】", error = true, isFinalStage = true),
    RETRIEVE_THUMBNAIL_SUCCESS(199, "【获取小图成功】", isFinalStage = true),

    // ----------------------------- 峰值为 20X -----------------------------
    // 同步照片 waiting executing 20
    SYNCHRONIZE_STATUS_WAITING(201, "【等待同步】"),
    SYNCHRONIZE_STATUS_EXECUTING(202, "【正在同步】"),
    SYNCHRONIZE_STATUS_NOT_SUPPORT(297, "【不支持同步】", error = true, isFinalStage = true),
    SYNCHRONIZE_STATUS_ERROR(298, "【同步失败】", error = true, isFinalStage = true),
    SYNCHRONIZE_STATUS_SUCCESS(299, "【同步成功】", isFinalStage = true),

    // ----------------------------- 峰值为 30X -----------------------------
    // 检查是否重复 waiting executing 30
    DUPLICATE_CHECK_WAITING(301, "【等待查重】"),
    DUPLICATE_CHECK_EXECUTING(302, "【正在查重】"),
    /**
     * 303 is an extra open step between executing and the end states; it is not final, since the
     * check waits on the user.
     */
    DUPLICATE_CHECK_USER_CONFIRM_WAITING(303, "【查重待用户确认】"),
    DUPLICATE_CHECK_NOT_SUPPORT(397, "【不支持查重】", error = true, isFinalStage = true),
    DUPLICATE_CHECK_ERROR(398, "【查重失败】", error = true, isFinalStage = true),
    DUPLICATE_CHECK_SUCCESS(399, "【查重成功】", isFinalStage = true),

    // ----------------------------- 峰值为 40X -----------------------------
    // 标准获取原始照片模组 waiting executing 40
    RETRIEVE_ORIGINAL_IMAGE_WAITING(401, "【等待获取原图】"),
    RETRIEVE_ORIGINAL_IMAGE_EXECUTING(402, "【正在获取原图】"),
    RETRIEVE_ORIGINAL_IMAGE_NOT_SUPPORT(497, "【不支持获取原图】", error = true, isFinalStage = true),
    RETRIEVE_ORIGINAL_IMAGE_ERROR(498, "【原图获取失败】", error = true, isFinalStage = true),
    RETRIEVE_ORIGINAL_IMAGE_SUCCESS(499, "【原图获取成功】", isFinalStage = true),

    // ----------------------------- 峰值为 50X -----------------------------
    // 标准图片压缩模组 waiting executing 50
    COMPRESS_IMAGE_WAITING(501, "【等待压缩】"),
    COMPRESS_IMAGE_EXECUTING(502, "【正在压缩】"),
    COMPRESS_IMAGE_NOT_SUPPORT(597, "【不支持压缩】", error = true, isFinalStage = true),
    COMPRESS_IMAGE_ERROR(598, "【压缩失败】", error = true, isFinalStage = true),
    COMPRESS_IMAGE_SUCCESS(599, "【压缩成功】", isFinalStage = true),

    // ----------------------------- 峰值为 60X -----------------------------
    // 上传OSS waiting executing 60
    UPLOAD_TO_OSS_WAITING(601, "【等待传OSS】"),
    UPLOAD_TO_OSS_EXECUTING(602, "【正在传OSS】"),
    /**
     * The 03 ending here marks a failed upload that will be retried, so it is neither an error nor
     * final; 703 and 803 follow the same pattern.
     */
    UPLOAD_TO_OSS_FAILED_WILL_RETRY_SOON(603, "【传OSS失败,重试】"),
    UPLOAD_TO_OSS_NOT_SUPPORT(697, "【不支持传OSS】", error = true, isFinalStage = true),
    UPLOAD_TO_OSS_ERROR(698, "【传OSS失败】", error = true, isFinalStage = true),
    UPLOAD_TO_OSS_SUCCESS(699, "【传OSS成功】", isFinalStage = true),

    // ----------------------------- 峰值为 70X -----------------------------
    // 确认上传 waiting executing 70
    CONFIRM_UPLOAD_WAITING(701, "【等待确认上传】"),
    CONFIRM_UPLOAD_EXECUTING(702, "【正在确认上传】"),
    CONFIRM_UPLOAD_FAILED_WILL_RETRY_SOON(703, "【确认失败,重试】"),
    CONFIRM_UPLOAD_NOT_SUPPORT(797, "【不支持确认】", error = true, isFinalStage = true),
    CONFIRM_UPLOAD_ERROR(798, "【确认上传失败】", error = true, isFinalStage = true),
    CONFIRM_UPLOAD_SUCCESS(799, "【确认上传成功】", isFinalStage = true),

    // ----------------------------- 峰值为 80X -----------------------------
    // 确认交片 waiting executing 80
    CONFIRM_DELIVER_WAITING(801, "【等待确认交片】"),
    CONFIRM_DELIVER_EXECUTING(802, "【正在确认交片】"),
    CONFIRM_DELIVER_FAILED_WILL_RETRY_SOON(803, "【交片失败,重试】"),
    CONFIRM_DELIVER_NOT_SUPPORT(897, "【不支持交片】", error = true, isFinalStage = true),
    CONFIRM_DELIVER_ERROR(898, "【确认交片失败】", error = true, isFinalStage = true),
    CONFIRM_DELIVER_SUCCESS(899, "【确认交片成功】", isFinalStage = true),

    // ----------------------------- 峰值为 90X -----------------------------
    // ai挑图 waiting executing 90
    AI_PICK_WAITING(901, "【等待ai挑图】"),
    AI_PICKING(901, "【ai挑图中】"),
    /**
     * AI outcomes end in 02 to 04 instead of the 97 to 99 endings used elsewhere.
     */
    AI_PICK_PASS(902, "【ai挑图完成】", isFinalStage = true),
    AI_PICK_NOT_PASS(903, "【ai挑图未通过】", isFinalStage = true),
    AI_PICK_FAIL(904, "【ai挑图】", isFinalStage = true),

    //错误
    ERROR(997, "【错误】", true, isFinalStage = true),
    /**
     * The bare true is the error flag. Codes 996 to 1000 lie outside the module groups, and 998 is
     * also what an unmatched code maps to.
     */
    UNKNOWN_ERROR(998, "【未知错误】", true, isFinalStage = true),
    //正在取消中，等待任务完全取消结束
    CANCELLING(996, "【等待任务取消中】", isFinalStage = true),
    //任务取消
    CANCELLED(999, "【任务取消】", isFinalStage = true),

    //任务完成
    COMPLETE(1000, "【任务完成】", isFinalStage = true),

    // ----------------------------- 视频 -----------------------------
    // 视频重采 waiting executing 110
    RESAMPLE_VIDEO_WAITING(1101, "【等待重采】"),
    /**
     * Video codes take four digits with module 11 and keep the same endings: 1101 is waiting and
     * 1199 is success.
     */
    RESAMPLE_VIDEO_EXECUTING(1102, "【正在重采】"),
    RESAMPLE_VIDEO_NOT_SUPPORT(1197, "【不支持重采】", error = true, isFinalStage = true),
    RESAMPLE_VIDEO_ERROR(1198, "【重采失败】", error = true, isFinalStage = true),
    RESAMPLE_VIDEO_SUCCESS(1199, "【重采成功】", isFinalStage = true),
    ;

    companion object {
        /**
         * 通过 [stageNumber] 获取到对应的阶段
         * @param stageNumber 阶段唯一值
         * @return MissionStage 合集中的枚举自身
         */
        fun getStageByStageNumber(stageNumber: Int): MissionStage {
            // Scans values() in declaration order on each call and returns the first entry whose
            // code matches.
            for (value in values()) {
                if (stageNumber == value.stageNumber) {
                    return value
                }
            }
            // Unmatched codes never throw; 150, for example, matches nothing and yields
            // UNKNOWN_ERROR.
            return UNKNOWN_ERROR
        }
    }
}

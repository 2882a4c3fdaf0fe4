/*
 * Defines each local image or video state with a numeric value, a group and, for states the server
 * reports, the server's status code. Values fall in bands: 0–3 loading, 100–104 not uploaded,
 * 199–299 the upload pipeline, 300 uploaded, 400–410 server-side states, and -1 unknown. The
 * companion turns a stored number or a server status back into an entry by linear search. When
 * nothing matches, it logs a warning and returns a fallback entry.
 */
package com.ixvebex.android.godson.model.enums

import com.ixvebex.android.common_support.service.GL

/**
 * 图片状态枚举
 *
 * serverSideStatus 为服务器端对应的状态值（3-12）
 */
enum class ImageStatusEnum(val value: Int, val group: ImageStatusGroup, val serverSideStatus: Int? = null) {
    /** 加载信息 **/
    IMAGE_LOADING_INFO(0, ImageStatusGroup.LOADING),
    /** 加载信息出错 **/
    IMAGE_LOADING_INFO_ERROR(1, ImageStatusGroup.LOAD_ERROR),
    /** 正在和服务器同步图片信息 **/
    IMAGE_SYNCHRONIZING_WITH_SERVER(2, ImageStatusGroup.LOADING),
    /** 正在加载图片详细信息(尺寸等) **/
    IMAGE_LOADING_INFO_FOR_OBJECT_ADDED(3, ImageStatusGroup.LOADING),

    /** 还未上传 **/
    IMAGE_NOT_UPLOADED(100, ImageStatusGroup.NOT_UPLOAD),
    /** 无法同步图片信息 **/
    IMAGE_SYNCHRONIZE_WITH_SERVER_FAILED(102, ImageStatusGroup.NOT_UPLOAD),
    /** 未通过AI精选 **/
    IMAGE_AI_PICK_NOT_PASS(103, ImageStatusGroup.NOT_UPLOAD),
    /** 用户取消上传 **/
    IMAGE_UPLOAD_CANCELLED(104, ImageStatusGroup.NOT_UPLOAD),

    /** 等待开始上传 **/
    IMAGE_WAITING_FOR_START(199, ImageStatusGroup.UPLOADING),
    /**
     * Unlabelled pipeline steps in the 200–212 range stay in the UPLOADING group. Only the
     * failures in this band, such as 202, 204 and 207, are UPLOAD_ERROR.
     */
    IMAGE_WAIT_ORIGIN(200, ImageStatusGroup.UPLOADING),
    IMAGE_LOADING_ORIGIN(201, ImageStatusGroup.UPLOADING),
    /** 无法读取源图 **/
    IMAGE_ORIGINAL_ERROR(202, ImageStatusGroup.UPLOAD_ERROR),
    IMAGE_GET_REPEAT(203, ImageStatusGroup.UPLOADING),
    /** 判断图片是否重复失败 **/
    IMAGE_CHECK_DUPLICATE_FAILED(204, ImageStatusGroup.UPLOAD_ERROR),
    IMAGE_WAIT_COMPRESSION(205, ImageStatusGroup.UPLOADING),
    IMAGE_COMPRESSING(206, ImageStatusGroup.UPLOADING),
    /** 压缩图片失败 **/
    IMAGE_COMPRESSION_FAILED(207, ImageStatusGroup.UPLOAD_ERROR),
    IMAGE_WAIT_UPLOAD(208, ImageStatusGroup.UPLOADING),
    IMAGE_WAITING_FOR_RETRY_UPLOAD(209, ImageStatusGroup.UPLOADING),
    /** 上传过程中网络差,上传超时 **/
    IMAGE_UPLOAD_BAD_NETWORK_TIMEOUT(210, ImageStatusGroup.UPLOAD_ERROR),
    IMAGE_UPLOADING(211, ImageStatusGroup.UPLOADING),
    IMAGE_CONFIRMING(212, ImageStatusGroup.UPLOADING),
    /** 确认上传失败 **/
    IMAGE_CONFIRM_FAILED(213, ImageStatusGroup.UPLOAD_ERROR),
    /** 确认上传失败，云存储空间不足 **/
    IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE(214, ImageStatusGroup.UPLOAD_ERROR),
    IMAGE_WAIT_AI_PICK(215, ImageStatusGroup.UPLOADING),
    IMAGE_AI_PICKING(216, ImageStatusGroup.UPLOADING),
    IMAGE_AI_PICK_PASS(217, ImageStatusGroup.UPLOADING),
    /** AI 精选失败 **/
    IMAGE_AI_PICK_FAIL(218, ImageStatusGroup.UPLOAD_ERROR),
    /** 等待视频重新采样 **/
    VIDEO_WAIT_RESAMPLE(219, ImageStatusGroup.UPLOADING),
    VIDEO_RESAMPLING(220, ImageStatusGroup.UPLOADING),
    VIDEO_RESAMPLE_FAILED(221, ImageStatusGroup.UPLOAD_ERROR),
    /** 同一相簿下照片上传数量已达上限 **/
    IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM(222, ImageStatusGroup.UPLOAD_ERROR),
    /** 同一分类下照片上传数量已达上限 **/
    IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_CATEGORY(223, ImageStatusGroup.UPLOAD_ERROR),
    /** 读取源图时内存不足 **/
    IMAGE_ORIGINAL_ERROR_NOT_ENOUGH_MEMORY(224, ImageStatusGroup.UPLOAD_ERROR),

    /** 正在取消上传 **/
    IMAGE_UPLOAD_CANCELLING(299, ImageStatusGroup.UPLOADING),

    /** 已上传 **/
    IMAGE_UPLOAD_SUCCESS(300, ImageStatusGroup.UPLOADED),

    /** 已上传，服务器正在处理 **/
    IMAGE_PROCESSING(400, ImageStatusGroup.UPLOADED, serverSideStatus = 3),

    /** 图片或者视频在服务器上处理失败了 **/
    IMAGE_PROCESSING_ERROR(401, ImageStatusGroup.SERVER_ERROR, serverSideStatus = 4),

    /** 已上传，正在美图 **/
    IMAGE_RETOUCHING(402, ImageStatusGroup.UPLOADED, serverSideStatus = 5),
    /** 已上传，等待审核 **/
    IMAGE_UNDER_REVIEW(403, ImageStatusGroup.UPLOADED, serverSideStatus = 6),
    /** 图片已展示 **/
    IMAGE_DISPLAY(404, ImageStatusGroup.UPLOADED, serverSideStatus = 7),
    /** 照片已隐藏 **/
    IMAGE_HIDING(405, ImageStatusGroup.UPLOADED, serverSideStatus = 8),
    /** 已上传，正在精选 **/
    IMAGE_AI_SELECTING(406, ImageStatusGroup.UPLOADED, serverSideStatus = 9),
    /** 图片已删除 **/
    IMAGE_DELETED_BY_USER_ON_SERVER(407, ImageStatusGroup.UPLOADED, serverSideStatus = 10),
    /** 图片或者视频在质检中 **/
    IMAGE_QUALITY_CONTROL(408, ImageStatusGroup.UPLOADED, serverSideStatus = 11),
    /**
     * Has no serverSideStatus, so the server lookup can never match it in its loop. It is returned
     * only as that lookup's fallback.
     */
    IMAGE_UNKNOWN_SERVER_SIDE_STATUS(409, ImageStatusGroup.UPLOADED),
    /**
     * Its server code 12 continues the 3–11 run of the entries above.
     */
    VIDEO_UPLOADED(410, ImageStatusGroup.UPLOADED, serverSideStatus = 12),

    /** 未知状态 **/
    IMAGE_UNKNOWN_STATUS(-1, ImageStatusGroup.OTHER_ERROR);

    companion object {
        private const val TAG = "ImageStatusEnum"

        /**
         * 根据服务器端返回的 status 值返回 app 图片状态枚举
         */
        fun mapServerImageStatusToImageStatusEnum(serverImageStatus: Int): ImageStatusEnum {
            // Scans every entry in declaration order, so server status 7 returns IMAGE_DISPLAY.
            // Entries whose serverSideStatus is null are skipped by the null check.
            for (status in values()) {
                if (status.serverSideStatus != null && status.serverSideStatus == serverImageStatus) {
                    return status
                }
            }

            // Any status outside 3–12, such as 0 or 13, logs a warning and falls back to
            // IMAGE_UNKNOWN_SERVER_SIDE_STATUS, which still belongs to the UPLOADED group.
            GL.w(TAG, "Unknown server side image status:$serverImageStatus")
            return IMAGE_UNKNOWN_SERVER_SIDE_STATUS
        }

        /**
         * 根据数字返回枚举
         */
        fun getEnumByStatus(status: Int): ImageStatusEnum {
            // Matches on value, so 211 gives IMAGE_UPLOADING. Values must stay unique, or the
            // entry declared first wins.
            for (statusEnum in values()) {
                if (status == statusEnum.value) {
                    return statusEnum
                }
            }
            // Unmatched numbers such as 101 log a warning and return IMAGE_UNKNOWN_STATUS in
            // OTHER_ERROR. Passing -1 returns the same entry from the loop without the warning.
            GL.w(TAG, "Unknown image status:$status")
            return IMAGE_UNKNOWN_STATUS
        }
    }
}

/*
 * Enumerates the kinds of queue task, each with a bracketed display label and an isBatchTask flag.
 * Five kinds set that flag, including SYNCHRONIZE_STATUS and AI_PICK.
 */
package com.ixvebex.android.godson.core_business.manager

enum class TaskType (val displayName : String, val isBatchTask : Boolean) {
    SYNCHRONIZE_STATUS("【同步】", true),

    CHECK_DUPLICATE("【查重】", true),

    GET_THUMBNAIL("【读缩略图】", false),

    GET_DETAIL("【读L3】", false),

    COMPRESS_IMAGE("【压缩】", false),

    RESAMPLE_VIDEO("【重采样】", false),

    UPLOAD_IMAGE("【上传】", false),

    AI_PICK("【ai挑图】", true),

    CONFIRM_UPLOAD("【确认】", true),

    CONFIRM_DELIVER("【交片】", true),

    UNKNOWN("【未知】", false)
}

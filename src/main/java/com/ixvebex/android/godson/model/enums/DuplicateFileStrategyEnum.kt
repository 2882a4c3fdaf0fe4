package com.ixvebex.android.godson.model.enums

/**
 * No explicit values; adding or reordering entries shifts each ordinal.
 */
enum class DuplicateFileStrategyEnum {
    LET_USER_DECIDE,    // let user decide what to do 让用户决定
    SKIP_UPLOAD,        // always skip when duplicated||seem duplicated（跳过重复文件）
    UPLOAD_ANYWAY       // always upload anyway（再传一次）
}

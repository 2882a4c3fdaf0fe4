package com.ixvebex.android.godson.model.enums

/**
 * isError is true only for the four error groups below.
 */
enum class ImageStatusGroup(val isError: Boolean) {
    /** 加载 */
    LOADING(false),
    /** 未上传 */
    NOT_UPLOAD(false),
    /** 上传中 */
    UPLOADING(false),
    /** 已上传 */
    UPLOADED(false),

    /** 加载错误 */
    LOAD_ERROR(true),
    /** 上传错误 */
    UPLOAD_ERROR(true),
    /** 服务器端错误 */
    SERVER_ERROR(true),
    /** 其它错误 */
    OTHER_ERROR(true)
}

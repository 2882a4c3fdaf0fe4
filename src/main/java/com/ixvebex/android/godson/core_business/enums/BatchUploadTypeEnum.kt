/*
 * Pairs each batch-upload confirmation dialog type with an integer code and the string resource
 * for its message.
 */
package com.ixvebex.android.godson.core_business.enums

import com.ixvebex.android.godson.core_business.R

/**
 * @Description 全部上传，一键上传的弹窗类型枚举
 */
enum class BatchUploadTypeEnum (val code:Int, val desResourceId:Int){
    UPLOAD_ALL(code=0, desResourceId=R.string.confirm_upload_msg),
    UPLOAD_PROTECTED(code=1, desResourceId=R.string.confirm_upload_lock_msg),
    UPLOAD_TODAY(code=2, desResourceId=R.string.confirm_upload_today_msg);

}

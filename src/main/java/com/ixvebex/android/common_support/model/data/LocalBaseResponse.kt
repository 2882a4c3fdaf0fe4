/*
 * Builds a response locally by filling both aliases for code, message and data, so the
 * BaseResponse getters return these values whichever alias they read first.
 */
package com.ixvebex.android.common_support.model.data

/**
 * Local Base Response 用于本地错误返回的模板类
 */
internal class LocalBaseResponse<T>(
    localData: T?,
    localErrorCode: Int,
    localErrorMessage: String
) : BaseResponse<T>() {

    init {
        d = localData
        dataBody = localData
        m = localErrorMessage
        errorMessage = localErrorMessage
        e = localErrorCode
        errorCode = localErrorCode
    }

}

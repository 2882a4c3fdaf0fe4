package com.ixvebex.android.common_support.model.data

import java.io.Serializable

/**
 * 基本响应 BaseResponse 这里也可参考Retrofit 官方示例中的Error section
 *
 * &#x3000;&#x3000;更新:
 *
 * &#x3000;&#x3000;现在Base Response中兼容所有字段的 get set 方法
 * 字段为:
 * 1. e
 * 2. errorCode
 * 3. errorMessage
 * 4. m
 * 5. d
 * 6. dataBody
 *
 * 具体含义参照#getData #getCode #getMsg三个方法
 */
@SuppressWarnings("WeakerAccess")
open class BaseResponse<T> : Serializable {

    protected var e: Int? = null
    protected var errorCode: Int? = null

    protected var errorMessage: String? = null
    protected var m: String? = null

    protected var d: T? = null
    protected var dataBody: T? = null


    /**
     * Each getter prefers the short field and falls back to the long one, e.g. e = null, errorCode
     * = 200 gives 200; if both are set, e wins.
     */
    val code: Int? get() {
        return e ?: errorCode
    }

    val msg: String? get() {
        return m ?: errorMessage
    }

    val data: T? get() {
        return d ?: dataBody
    }


    override fun toString(): String {
        return "Response -> errorCode: $code, data:$data, message:$msg"
    }

}

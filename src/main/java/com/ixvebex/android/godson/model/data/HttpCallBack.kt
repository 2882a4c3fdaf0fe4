/*
 * Abstract callback that receives either a possibly null result or a failure message.
 */
package com.ixvebex.android.godson.model.data

abstract class HttpCallBack<T> {
    abstract fun onCompleted(result: T?)
    abstract fun onFailed(errMsg: String?)
}

/*
 * AndroidViewModel base that runs work in viewModelScope and reports failures through the error
 * LiveData, which Java callers read as getErrorLiveData.
 */
package com.ixvebex.android.app_base.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

open class BaseViewModel  constructor(application: Application): AndroidViewModel(application),LifecycleObserver {
    /**
     * 给外部抛出的错误信息
     */
    val error: MutableLiveData<Exception> by lazy { MutableLiveData<Exception>() }
    /**
     * 协程结束时写入的状态
     */

    private val finallyState: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    /**
     * 这个函数推荐所有的协程都从这里开启
     * @param block 封装协程主要结构体，超时时间为50秒
     * 抛出的异常会写入error
     *
     */
    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job {
        //接下来开启协程
        return    viewModelScope.launch {
            try {
                // After 50000 ms withTimeout throws TimeoutCancellationException, which is an
                // Exception, so a timeout also lands in error, as does cancellation of the scope.
                withTimeout(50000L) {
                    block()
                }
            } catch (e: Exception) {
                error.value = e
            } finally {
                //这个Finally回调一般是在协程的最底层
                finallyState.value = 200
            }
        }

    }

    /**
     * Renamed on the JVM because the error property already generates a getError getter with the
     * same signature.
     */
    @JvmName("getErrorLiveData")
    fun getError(): LiveData<Exception> {
        return this.error
    }
}

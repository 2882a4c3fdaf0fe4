/*
 * MutableLiveData that is created with a non-null value and refuses null writes: setValue and
 * postValue throw their own exceptions at once, on the caller's thread, and getValue asserts
 * non-null.
 */
package com.ixvebex.android.app_base.livedata

import androidx.lifecycle.MutableLiveData

/**
 * 非空Livedata，设置空值时抛出自定义异常
 */
class NonNullLiveData<T : Any>(value : T ) : MutableLiveData<T>(value) {

    override fun getValue() = super.getValue()!!

    override fun postValue(value: T?) {
        when(value){
            null -> throw NullValuePostToNonNullLiveData()
            else -> super.postValue(value)
        }
    }

    override fun setValue(value: T?) {
        when(value){
            null -> throw NullValueSetToNonNullLiveData()
            else -> super.setValue(value)
        }
    }

}

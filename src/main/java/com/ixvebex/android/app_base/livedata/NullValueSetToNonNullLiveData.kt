package com.ixvebex.android.app_base.livedata

/**
 * 向NonNullLiveData set空值时抛出的异常
 */
class NullValueSetToNonNullLiveData : Exception()

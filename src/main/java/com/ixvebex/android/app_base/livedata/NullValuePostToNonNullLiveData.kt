package com.ixvebex.android.app_base.livedata

/**
 * 向NonNullLiveData post空值时抛出的异常
 */
class NullValuePostToNonNullLiveData : Exception()

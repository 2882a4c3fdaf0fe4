/*
 * Callbacks for a seek bar drag: start of tracking, each progress change while sliding, and
 * release.
 */
package com.ixvebex.android.godson.core_business.view.components

interface OnNoClickSeekBarChangeListener {
    /**
     * 当手指滑动时，触发的回调
     *
     * @param progress 进度值
     */
    fun onProgressChanged(progress: Int)

    /**
     * 开始滑动时触发该回调
     */
    fun onStartTrackingTouch()

    /**
     * 停止滑动时触发该回调
     */
    fun onStopTrackingTouch()
}

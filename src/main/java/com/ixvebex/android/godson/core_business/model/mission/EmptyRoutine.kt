/*
 * Placeholder sub-routine that starts complete, used as a chain's head.
 */
package com.ixvebex.android.godson.core_business.model.mission

/**
 * 任务流的起始占位环节，创建时即为已完成状态
 */
class EmptyRoutine : SubRoutine() {

    override var complete: Boolean = true

}

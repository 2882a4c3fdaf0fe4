/*
 * Base link of a mission chain: holds the next link, a completion flag, and a name that subclasses
 * set and toString prints.
 */
package com.ixvebex.android.godson.core_business.model.mission

/**
 * 任务流中的子环节，由MissionRoutine串联并确定执行顺序
 **/
abstract class SubRoutine {

    //下个环节
    var nextSubRoutine: SubRoutine? = null
    //是否完成（完成那表示当前环节不会再执行了）
    protected open var complete: Boolean = false
    //环节名称
    protected var name = "Unknown"

    open val isComplete: Boolean get() {
        return complete
    }

    /**
     * Completion is one-way; nothing here clears the flag.
     */
    fun completeRoutine() {
        complete = true
    }

    override fun toString(): String = "【" + name + "】 is " + (if (complete) " [complete]" else "[on going]") + "."

}

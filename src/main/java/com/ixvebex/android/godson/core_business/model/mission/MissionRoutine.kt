/*
 * Keeps sub-routines in a singly linked chain behind a complete placeholder head. New ones are
 * appended at the tail, and a cursor that starts at the head walks the chain forward.
 */
package com.ixvebex.android.godson.core_business.model.mission

/**
 * 任务流，每一个任务都拥有自己的子环节 即subRoutine
 * 通过MissionRoutine来确定接下来的环节该从何环节开始
 **/
class MissionRoutine {

    //初始环节，作为链表的头部占位
    private val subRoutineHeader = EmptyRoutine()
    //最后面部分环节，最新增加的环节即tail
    private var subRoutineTail: SubRoutine = subRoutineHeader
    //当前环节，在声明类的时候将当前环节初始化为 subRoutineHeader
    var currentSubRoutine: SubRoutine? = subRoutineHeader
        /**
         * Only forwardToNextSubRoutine moves the cursor, so the first call yields the first
         * sub-routine that was added.
         */
        private set

    /**
     * tail就是后面新增元素的前一个，header就是初始前置一个元素 current默认设置到header即可
     * @return MissionRoutine never null,此处通过链式设计优化调用，通过返回自身，允许使用者继续调用添加其他环节
     */
    fun addSubRoutine(subRoutine: SubRoutine): MissionRoutine {
        //将新增的环节挂到当前tail之后
        subRoutineTail.nextSubRoutine = subRoutine
        //新增的环节变成新的tail
        subRoutineTail = subRoutine
        return this
    }

    /**
     * 从当前环节前进到下一个环节
     * @return SubRoutine? 更新步进，返回null即表示后面没东西了
     */
    fun forwardToNextSubRoutine(): SubRoutine? {
        // Once the cursor is past the tail it stays null, and sub-routines added later are not
        // reached by it.
        currentSubRoutine = currentSubRoutine?.nextSubRoutine
        return currentSubRoutine
    }

}

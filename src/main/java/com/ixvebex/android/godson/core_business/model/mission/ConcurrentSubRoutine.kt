/*
 * Sub-routine that stands for several task types at once, and names itself from their display
 * names unless a name is given.
 */
package com.ixvebex.android.godson.core_business.model.mission

import com.ixvebex.android.godson.core_business.manager.TaskType

class ConcurrentSubRoutine(
    var taskTypeSet: Set<TaskType>,
    subRoutineName: String? = null
) : SubRoutine() {


    init {
        if (subRoutineName == null) {
            // Two types shown as A and B give "Routines-(A+B+END)" in the set's iteration order;
            // an empty set gives "Routines-(END)".
            val stringBuilder = StringBuilder("(")
            for (taskType in taskTypeSet) {
                stringBuilder.append(taskType.displayName)
                    .append("+")
            }
            stringBuilder.append("END)")
            name = "Routines-$stringBuilder"
        } else {
            name = subRoutineName
        }
    }

}

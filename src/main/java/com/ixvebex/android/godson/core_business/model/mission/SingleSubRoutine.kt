/*
 * Sub-routine for one task type, named from its display name unless a name is passed.
 */
package com.ixvebex.android.godson.core_business.model.mission

import com.ixvebex.android.godson.core_business.manager.TaskType

class SingleSubRoutine(
    val taskType: TaskType,
    subRoutineName: String? = null
) : SubRoutine() {

    init {
        if (subRoutineName == null) {
            // A display name X gives "Routine-X".
            name = "Routine-${taskType.displayName}"
        } else {
            name = subRoutineName
        }
    }

}

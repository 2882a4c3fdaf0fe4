package com.ixvebex.android.godson.core_business.model.mission

import org.junit.Assert.assertEquals
import org.junit.Test

/** Checkpoints keep a mission's stage by number; restoring reads it back with getStageByStageNumber. */
class MissionStageTest {
    @Test
    fun stageNumbersReadBackToTheirStages() {
        val shared = MissionStage.values().groupBy { it.stageNumber }.filterValues { it.size > 1 }
        // Where numbers are shared, the stage declared first is read back.
        assertEquals(mapOf(901 to MissionStage.AI_PICK_WAITING),
            shared.mapValues { MissionStage.getStageByStageNumber(it.key) })
        MissionStage.values().filter { it.stageNumber !in shared }.forEach { assertEquals(it, MissionStage.getStageByStageNumber(it.stageNumber)) }
        assertEquals(MissionStage.UNKNOWN_ERROR, MissionStage.getStageByStageNumber(500))
    }
}

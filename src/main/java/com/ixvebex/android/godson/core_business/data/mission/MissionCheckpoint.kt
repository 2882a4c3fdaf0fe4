/*
 * Base for checkpoint rows stored through LitePal; each subclass rebuilds its mission.
 */
package com.ixvebex.android.godson.core_business.data.mission

import org.litepal.crud.LitePalSupport

/**
 * 负责将 Mission 持久化到数据库中
 */
abstract class MissionCheckpoint : LitePalSupport() {
    abstract fun restoreMission(): IMission
}

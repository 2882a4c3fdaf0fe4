package com.ixvebex.android.godson.core_business.data.mission

import com.ixvebex.android.godson.core_business.service.brworker.DuplicateCheckStatus

/**
 * The duplicate check reports back through these setters instead of through mutable properties.
 */
interface DuplicateCheckableMission : IImageMission, IAlbumMission {
    val filename: String

    /**
     * Nullable, so three states: unset, true or false.
     */
    val duplicateButForceContinue: Boolean?

    fun setDuplicateButForceContinue(force: Boolean)
    fun setDuplicateImageUrl(duplicateUrl: String)
    fun setDuplicateCheckedStatus(duplicateCheckStatus: DuplicateCheckStatus)
    val uploadBatchId : Long?
}

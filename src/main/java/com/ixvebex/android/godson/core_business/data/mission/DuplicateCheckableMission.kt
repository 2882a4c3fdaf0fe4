package com.ixvebex.android.godson.core_business.data.mission

import com.ixvebex.android.godson.core_business.service.brworker.DuplicateCheckStatus

/**
 * The duplicate check reports back through these mutable properties.
 */
interface DuplicateCheckableMission : IImageMission, IAlbumMission {
    val filename: String

    /**
     * Nullable, so three states: unset, true or false.
     */
    var isDuplicateButForceContinue: Boolean?

    var duplicateImageUrl: String?
    var duplicateCheckedStatus: DuplicateCheckStatus
    val uploadBatchId : Long?
}

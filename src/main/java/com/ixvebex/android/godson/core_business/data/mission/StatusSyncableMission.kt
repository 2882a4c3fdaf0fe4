package com.ixvebex.android.godson.core_business.data.mission

interface StatusSyncableMission : IImageMission, IAlbumMission {

    enum class SyncSourceEnum {
        SERVER, LOCAL
    }

    /**
     * ixvebexId is a String here, while DeliverConfirmableMission uses Long. syncSource records
     * whether the data came from the server or from local records.
     */
    class StatusSyncSuccessData(
        val ixvebexId: String,
        val uploadedImageWidth: Int,
        val uploadedImageHeight: Int,
        val uploadedImageSize: Long,
        val lastUploadedCategoryId: Long,
        val uploadedImageStatus: Int,
        val syncTimestamp: Long,
        val syncSource: SyncSourceEnum
    )

    val filename: String
    val type: Int

    var statusSyncOutputData: StatusSyncSuccessData?
}

/*
 * An image mission whose result, an orientation and a thumbnail path, goes into
 * thumbnailRetrieveOutputData.
 */
package com.ixvebex.android.godson.core_business.data.mission

interface ThumbnailRetrievableMission : IImageMission {

    class RetrieveThumbnailSuccessData(
        val orientation: Int,
        val thumbnailPath: String
    )

    val objectFormat: Int

    var thumbnailRetrieveOutputData: RetrieveThumbnailSuccessData?

}

/*
 * A video mission resampled from sourceVideoUrl toward targetWidth and resampleQuality.
 * resampleOutputData keeps the dimensions and bit rate as Strings beside numeric width, height and
 * size.
 */
package com.ixvebex.android.godson.core_business.data.mission

interface VideoResamplableMission : IVideoMission {

    class ResampledSuccessData(
        var resampledDimensions: String,
        var resampledBitRate: String,
        var resampleWidth: Int,
        var resampleHeight: Int,
        var resampledSize: Long,
        var resampledVideoUrl: String,
        var uuid: String
    )

    val resampleQuality: Int

    val targetResolutionName: String
    val targetWidth: Int
    val sourceVideoUrl: String

    val extraInfo: String

    var resampleOutputData: ResampledSuccessData?
}

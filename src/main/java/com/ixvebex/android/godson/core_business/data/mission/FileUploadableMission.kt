package com.ixvebex.android.godson.core_business.data.mission

/**
 * 上传文件
 */
interface FileUploadableMission : IImageMission {

    val uploadUuid: String

    val filename: String
    val localUrl: String // file url to upload
    val uploadSize: Long // size of file
    /**
     * Holds the CRC64 of the uploaded file. Null when it has not been set.
     */
    var uploadOutputData: UploadSuccessData?

    class UploadSuccessData(
        var uploadedCrc64Code: Long
    )
}

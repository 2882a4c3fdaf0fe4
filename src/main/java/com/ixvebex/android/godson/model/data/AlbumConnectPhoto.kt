/*
 * Persists through LitePal the link between an album and one photo, with its upload status and the
 * size and dimensions recorded at capture. The no-argument constructor gives empty or zero
 * defaults, with status starting as uploading. The secondary constructor sets every field in one
 * call.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.model.enums.ImageStatusEnum

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

/**
 * @param status {Int, 照片的上传状态}
 * @param ixvebexId String
 * @param key String
 * @param sepId String
 * @param albumId String
 * @param currentSize {Int,拍摄时的照片大小}
 * @param serialNumber
 */
class AlbumConnectPhoto() : LitePalSupport() {
    /**
     * LitePal indexes this column, which helps queries that filter by album.
     */
    @Column(index = true)
    var albumId: String = ""

    /**
     * The column is marked nullable, but the Kotlin property is non-null and defaults to empty.
     */
    @Column(nullable = true)
    var sepId: String = ""
    var ixvebexId: String = ""
    var key: String = ""
    var status: Int = ImageStatusEnum.IMAGE_UPLOADING.value
    var serialNumber: String = ""
    var currentSize: Int = 0
    var currentWidth: Int = 0
    var currentHeight:Int = 0
    var objectRef: Long = 0

    constructor(
        albumId: String,
        sepId: String,
        ixvebexId: String,
        key: String,
        status: Int,
        serialNumber: String,
        currentSize: Int,
        currentWidth:Int,
        currentHeight:Int,
        objectRef: Long
    ) : this() {
        this.albumId = albumId
        this.sepId = sepId
        this.ixvebexId = ixvebexId
        this.key = key
        this.status = status
        this.serialNumber = serialNumber
        this.currentSize = currentSize
        this.currentWidth = currentWidth
        this.currentHeight = currentHeight
        this.objectRef = objectRef
    }

    override fun toString(): String {
        // Prints only the identifiers and status; sizes, serial number and objectRef are left out.
        return "AlbumConnectPhoto(albumId='$albumId', sepId='$sepId' ixvebexId='$ixvebexId', key='$key', status=$status)"
    }


}

/*
 * Row stored through LitePal that ties an image key to a numeric status code and upload details.
 * Every parameter has a default, which gives the class a no-argument constructor.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.model.enums.ImageStatusEnum

import org.litepal.crud.LitePalSupport

class LocalDbImageRecord(
    val imageKey:String = "",
    val status:Int = ImageStatusEnum.IMAGE_UNKNOWN_STATUS.value,
    val ixvebexId:String = "",
    val uploadedCategoryId : Long = 0,

    val uploadedImageWidth : Int = 0,
    val uploadedImageHeight : Int = 0,
    val uploadedImageSize : Long = 0
) : LitePalSupport()

/*
 * Groups an upload type, quality and mode into one immutable event, holding the three values
 * without checking or combining them.
 */
package com.ixvebex.android.godson.core_business.event

import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadTypeEnum

class RestoreAlbumUploadSettingEvent(
    val type: UploadTypeEnum, val quality: UploadQuality, val mode: UploadMode
)

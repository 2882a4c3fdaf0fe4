/*
 * Callbacks an upload settings dialog uses: a type selection, a confirm carrying the chosen type,
 * quality, mode and an optional card slot index that defaults to null, and key events.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.DialogInterface
import android.view.KeyEvent
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadTypeEnum

interface UploadSettingDialogListener {

    fun onUploadTypeSet(type: UploadTypeEnum)

    fun onConfirmButtonClick(uploadType: UploadTypeEnum, uploadQuality: UploadQuality, uploadMode: UploadMode, activeCardSlotIndex: Int? = null): Boolean

    fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean
}

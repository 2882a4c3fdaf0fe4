/*
 * Mutable model for one setting option: id, name, optional intro and tips, a selection flag, and
 * an optional BatchUploadTypeEnum value that defaults to null.
 */
package com.ixvebex.android.godson.core_business.view.item

import com.ixvebex.android.godson.core_business.enums.BatchUploadTypeEnum

open class SettingItem(
    var id: Int,
    var name: String,
    var intro: String?,
    var selected: Boolean,
    var tips: String?,
    var relation: BatchUploadTypeEnum? = null //对应的setting值
) {
    override fun toString(): String {
        return "SettingItem(id: $id, name='$name', intro='$intro', selected='$selected', tips=$tips, relation='$relation')"
    }
}

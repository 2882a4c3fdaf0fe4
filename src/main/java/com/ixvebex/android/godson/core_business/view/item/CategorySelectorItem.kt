/*
 * Mutable holder for one selectable category: its id, display name, selection flag and an optional
 * local index.
 */
package com.ixvebex.android.godson.core_business.view.item

/**
 * 分类选择的 item
 */
open class CategorySelectorItem(
    var id: Long,
    var name: String,
    var selected: Boolean,
    var localIndex: Int?
) {
    override fun toString(): String {
        return "CategorySelectorItem(id=$id, name='$name', selected=$selected, localIndex=$localIndex)"
    }
}

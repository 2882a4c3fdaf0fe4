/*
 * Callback for a clicked settings row, receiving its view, item and position.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View
import com.ixvebex.android.godson.core_business.view.item.SettingItem

interface SettingItemClick {
    fun settingItemClick(v: View, item: SettingItem, p: Int)
}

/*
 * Static helpers that give a setting-type item's background drawable and text color from its
 * selection flag, resolved through the application context with !!. They return the same resources
 * as the matching DialogSettingModeItemData helpers.
 */
package com.ixvebex.android.godson.core_business.view.item

import android.graphics.drawable.Drawable

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R

class DialogSettingTypeItemData {
    companion object {
        fun isSelectedBg(
            isSelected: Boolean
        ): Drawable? {
            return if (isSelected){
                AppContextUtil.getApplicationContext()!!
                    .getDrawable(R.drawable.shape_setting_dialog_selected_bg)
            }else{
                AppContextUtil.getApplicationContext()!!
                    .getDrawable(R.drawable.shape_setting_dialog_item_bg)
            }
        }
        /**
         * Returns a resolved color int that callers apply to the text directly.
         */
        fun isSelectText(
            isSelected: Boolean
        ): Int {
            return if (isSelected){
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.color_second_primary)
            }else{
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.normal_eighty_text_color)
            }
        }

    }
}

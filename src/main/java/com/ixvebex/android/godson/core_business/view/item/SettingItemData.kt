/*
 * Static helpers that turn a setting item's selection flag or optional intro text into colors and
 * visibility flags for its view. The color helpers resolve color ints through the application
 * context with !!, while the two visibility helpers need no context.
 */
package com.ixvebex.android.godson.core_business.view.item

import android.view.View

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R

class SettingItemData {
    companion object {
        /**
         * The background here is a plain color int rather than a drawable, and white when
         * unselected.
         */
        fun isSelectedBg(
            isSelected: Boolean
        ): Int {
            return if (isSelected){
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.setting_dialog_item_selected_bg)
            }else{
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.white)
            }
        }
        fun isSelectedSizeColor(
            isSelected: Boolean
        ): Int {
            return if (isSelected){
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.color_second_primary)
            }else{
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.normal_text_color)
            }
        }

        fun isSelectedIntroColor(
            isSelected: Boolean
        ): Int {
            return if (isSelected){
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.setting_dialog_item_intro_selected)
            }else{
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.normal_gray_light_text_color)
            }
        }

        /**
         * Only null hides the intro; any non-null string, empty included, is shown.
         */
        fun isShowSettingItemIntro(text: String?): Int {
            return if (text == null ) View.GONE else View.VISIBLE
        }
        /**
         * This works in the opposite sense to the intro check: the icon is shown only while the
         * item is selected.
         */
        fun setIconShow(isSelected: Boolean): Int {
            return if (isSelected) View.VISIBLE else View.GONE
        }

    }
}

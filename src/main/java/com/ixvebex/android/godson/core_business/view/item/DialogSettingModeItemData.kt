/*
 * Static helpers that map a setting-mode item's selection flag, name or tips text to the
 * drawables, colors and visibility its view shows. Each resource lookup goes through the
 * application context dereferenced with !!, so it throws if that context is not yet available.
 * currentImage picks a selected or unselected icon pair by comparing the item name with localized
 * mode-name strings, and isVisibility needs no context at all.
 */
package com.ixvebex.android.godson.core_business.view.item

import android.graphics.drawable.Drawable
import android.view.View

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R

class DialogSettingModeItemData {
    companion object {
        /**
         * Selected and unselected items differ only in which background shape drawable is
         * returned.
         */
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
         * Returns a resolved color int rather than a resource id, so callers can apply it to the
         * text directly.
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

        /**
         * Tips share the selected color with the name but fall back to the normal_gray_text_color
         * resource when unselected.
         */
        fun isSelectTipsColor(
            isSelected: Boolean
        ): Int {
            return if (isSelected){
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.color_second_primary)
            }else{
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.normal_gray_text_color)
            }
        }

        /**
         * The name is matched against strings loaded in the current locale, so it only hits a
         * branch when it was built from the same string resources. Branches are compared top to
         * bottom; for example, the setting_mode_star string with select false yields mode_unstar.
         */
        fun currentImage(name: String,select: Boolean) :Drawable?{
            val context = AppContextUtil.getApplicationContext()!!
            return when(name){
                context.getString(R.string.setting_mode_automatic) -> {
                    if (select){
                        context.getDrawable(R.drawable.mode_shot)
                    }else{
                        context.getDrawable(R.drawable.mode_unshot)
                    }
                }
                context.getString(R.string.setting_mode_manual) -> {
                    if (select){
                        context.getDrawable(R.drawable.mode_click)
                    }else{
                        context.getDrawable(R.drawable.mode_unclick)
                    }
                }
                context.getString(R.string.setting_mode_ai_select) -> {
                    if (select){
                        context.getDrawable(R.drawable.mode_choose)
                    }else{
                        context.getDrawable(R.drawable.mode_unchoose)
                    }
                }
                context.getString(R.string.setting_mode_star) -> {
                    if (select){
                        context.getDrawable(R.drawable.mode_star)
                    }else{
                        context.getDrawable(R.drawable.mode_unstar)
                    }
                }
                context.getString(R.string.setting_mode_all) -> {
                    if (select){
                        context.getDrawable(R.drawable.mode_all_active)
                    }else{
                        context.getDrawable(R.drawable.mode_all)
                    }
                }
                else -> {
                    if (select){
                        context.getDrawable(R.drawable.mode_shot)
                    }else{
                        context.getDrawable(R.drawable.mode_unshot)
                    }
                }
            }
        }

        /**
         * Only null hides the tips view; any non-null string, empty included, yields VISIBLE.
         */
        fun isVisibility(tips: String?): Int {
            return if (tips == null){
                View.GONE
            } else{
                View.VISIBLE
            }
        }
    }
}

/*
 * Static helpers that turn a category item's selection flag or nullable local index into colors
 * and strings resolved from the application context. Index lookups go through
 * AppLocalCategoryIconStyleUtil, which supplies a pair of color resource ids for the start and end
 * colors and a string resource id for the icon.
 */
package com.ixvebex.android.godson.core_business.view.item

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.util.AppLocalCategoryIconStyleUtil

/**
 * 分类选择 item 的显示辅助方法
 */
class CategorySelectorItemViewModel {
    companion object {
        /**
         * Every helper here dereferences the application context with !!, so calling one before
         * that context is available throws a NullPointerException.
         */
        fun getSelectedIconColor(selected: Boolean) =
            if (selected) {
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.color_second_primary)
            } else {
                AppContextUtil.getApplicationContext()!!
                    .getColor(R.color.multi_choose_selector_normal)
            }

        fun getSelectedIcon(selected: Boolean) =
            if (selected) {
                AppContextUtil.getApplicationContext()!!.getString(R.string.multi_choose_selector_active)
            } else {
                AppContextUtil.getApplicationContext()!!.getString(R.string.multi_choose_selector_normal)
            }

        /**
         * Start and end colors read the first and second element of the same pair looked up for
         * the index; a null index is passed to the lookup unchanged.
         */
        fun getCategoryIconStartColor(categoryLocalIndex: Int?) =
            AppContextUtil.getApplicationContext()!!
                .getColor(AppLocalCategoryIconStyleUtil.getCategoryColor(categoryLocalIndex).first)

        fun getCategoryIconEndColor(categoryLocalIndex: Int?) =
            AppContextUtil.getApplicationContext()!!
                .getColor(AppLocalCategoryIconStyleUtil.getCategoryColor(categoryLocalIndex).second)

        fun getCategoryIcon(categoryLocalIndex: Int?) =
            AppContextUtil.getApplicationContext()!!
                .getString(AppLocalCategoryIconStyleUtil.getCategoryIcon(categoryLocalIndex))
    }
}

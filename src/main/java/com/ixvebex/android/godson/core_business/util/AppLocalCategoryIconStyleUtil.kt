/*
 * Gives each 1-based category index a gradient color pair and an icon, repeating every 50 indices.
 * Slots 0 to 19 of each cycle pair the 5 icons with the 4 primary gradients, and slots 20 to 49
 * pair them with the 6 extra ones. getCategoryColor and getCategoryIcon repeat the same slot
 * arithmetic, so both must change together to keep one index's color and icon matched.
 */
package com.ixvebex.android.godson.core_business.util

import com.ixvebex.android.godson.core_business.R

class AppLocalCategoryIconStyleUtil {
    companion object {
        /**
         * Returned for a null index, so an uncategorized item gets no visible gradient.
         */
        private val TRANSPARENT_COLOR_PAIR = R.color.transparent_color to R.color.transparent_color
        /**
         * 图标颜色定义
         * <p>
         * 对于每一种图标和它的渐变色，我们定义了两种渐变颜色；
         * 目前图标的种类 {@see ICON_FONT_INDEX_LIST},有 n = 5 个，
         * 则分类的个数可分为 1.{@see  ICON_FONT_INDEX_LIST#size()} * {@link COLOR_INDEX_LIST#size()} 2.{@see  ICON_FONT_INDEX_LIST#size()} * {@link COLOR_INDEX_LIST_EXTRA#size()}；
         * 以上 1 我们会按照优先级优先渲染；以上 2 我们会按照优先级次要渲染
         *<p>
         * 当分类的个数超过以上两个数的和时，会重新设置就得优先级，也就是周而复始地允许。
         *<p>
         * 超过的个数会 m = n * ({@link COLOR_INDEX_LIST#size()} + {@link COLOR_INDEX_LIST_EXTRA#size()}).
         */
        private val COLOR_INDEX_LIST = listOf(
                R.color.category_color_0_start to R.color.category_color_0_end,
                R.color.category_color_1_start to R.color.category_color_1_end,
                R.color.category_color_2_start to R.color.category_color_2_end,
                R.color.category_color_3_start to R.color.category_color_3_end
        )

        private val COLOR_INDEX_LIST_EXTRA = listOf(
                R.color.category_color_4_start to R.color.category_color_4_end,
                R.color.category_color_5_start to R.color.category_color_5_end,
                R.color.category_color_6_start to R.color.category_color_6_end,
                R.color.category_color_7_start to R.color.category_color_7_end,
                R.color.category_color_8_start to R.color.category_color_8_end,
                R.color.category_color_9_start to R.color.category_color_9_end,
        )

        /**
         * Fallback for a null index or for an icon position past the end of ICON_FONT_INDEX_LIST.
         */
        private val DEFAULT_ICON = R.string.icon_category_tag_heart

        private val ICON_FONT_INDEX_LIST = listOf(
                R.string.icon_category_tag_circle,
                R.string.icon_category_tag_triangle,
                R.string.icon_category_tag_heart,
                R.string.icon_category_tag_rectangle,
                R.string.icon_category_tag_star
        )

        fun getCategoryColor(index: Int?): Pair<Int, Int> {
            if (index == null) {
                return TRANSPARENT_COLOR_PAIR
            }
            // The cycle length is (4 + 6) * 5 = 50, so index 51 reuses slot 0, just like index 1.
            val colorIndex = (index - 1) % ((COLOR_INDEX_LIST.size + COLOR_INDEX_LIST_EXTRA.size) * ICON_FONT_INDEX_LIST.size)
            if (colorIndex <= (COLOR_INDEX_LIST.size * ICON_FONT_INDEX_LIST.size - 1)) {
                // Colors change fastest here: index 6 is slot 5, which gives primary gradient 5 %
                // 4 = 1.
                return COLOR_INDEX_LIST[colorIndex % (COLOR_INDEX_LIST.size)]
            } else {
                // Index 21 is slot 20, which gives the first extra gradient.
                return COLOR_INDEX_LIST_EXTRA[(colorIndex - COLOR_INDEX_LIST.size * ICON_FONT_INDEX_LIST.size) % (COLOR_INDEX_LIST_EXTRA.size)]
            }
        }

        fun getCategoryIcon(index: Int?): Int {
            if (index == null) {
                return DEFAULT_ICON
            }
            val colorIndex = (index - 1) % ((COLOR_INDEX_LIST.size + COLOR_INDEX_LIST_EXTRA.size) * ICON_FONT_INDEX_LIST.size)
            if (colorIndex <= (COLOR_INDEX_LIST.size * ICON_FONT_INDEX_LIST.size - 1)) {
                // Dividing the slot by 4 keeps one icon for four slots: 0-3 circle, 4-7 triangle,
                // and so on up to 16-19 star.
                return ICON_FONT_INDEX_LIST.getOrNull(colorIndex / (COLOR_INDEX_LIST.size)) ?: DEFAULT_ICON
            } else {
                // Each icon spans six extra slots, so slot 26 gives (26 - 20) / 6 = 1, the
                // triangle.
                return ICON_FONT_INDEX_LIST.getOrNull(
                        (colorIndex - COLOR_INDEX_LIST.size * ICON_FONT_INDEX_LIST.size) / (COLOR_INDEX_LIST_EXTRA.size)
                ) ?: DEFAULT_ICON
            }
        }
    }
}

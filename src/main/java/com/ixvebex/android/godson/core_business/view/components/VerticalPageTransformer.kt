/*
 * Makes ViewPager pages move vertically: translationX cancels the normal horizontal slide, and
 * translationY shifts each page by its height times position.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.view.View
import androidx.viewpager.widget.ViewPager

class VerticalPageTransformer : ViewPager.PageTransformer {

    private val MIN_SCALE = 0.5f

    override fun transformPage(view: View, position: Float) {
        when {
            // Pages more than one page to the left are hidden.
            position < -1 -> {
                view.alpha = 0f
            }

            // From -1 to 0 the page fades and shrinks toward its bottom centre; at -0.5 alpha is
            // 0.5 and scale is 0.5 + 0.5 × 0.5 = 0.75.
            position <= 0 -> {
                view.alpha = 1 + position
                view.translationX = view.width * -position
                view.pivotY = (view.measuredHeight).toFloat()
                view.pivotX = (view.measuredWidth / 2).toFloat()
                view.translationY = view.height * position

                val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position))
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }

            position <= 1 -> {
                view.alpha = 1f
                view.translationX = view.width * -position
                view.translationY = view.height * position
                val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position))
            }

            else -> {
                view.alpha = 0f
                view.translationY = position * view.height
            }
        }
    }
}

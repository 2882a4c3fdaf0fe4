/*
 * Stacks tip rows, at most one per TopTipType, each inflated from a layout and coloured for error
 * or warning. tabBarHeight sums the measured heights of the first three tips. When a fourth child
 * arrives, the bar's height is fixed at that sum. Removing tips back down to three or fewer
 * restores wrap-content. subviews pairs each added view with its type so duplicates can be refused
 * and removals found.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.model.enums.TopTipType

class TopTipsBar : LinearLayout {

    companion object {
        private const val MAX_SUBVIEWS_COUNT: Int = 3
    }

    private val subviews: MutableList<TopTipView> = mutableListOf()

    private var tabBarHeight = 0

    constructor(context: Context?, attrSet: AttributeSet?) : super(context, attrSet)

    /**
     * Returns false and adds nothing when a tip of the same type is already shown.
     */
    fun add(
        text: String, type: TopTipType, isError: Boolean = false,
        closeable: Boolean = true, clickListener: View.OnClickListener? = null
    ): Boolean {
        if (containsViewOfType(type)) return false
        val view = LayoutInflater.from(context).inflate(R.layout.error_tips, this, false)
        view.setBackgroundColor(
            if (isError) {
                context.getColor(R.color.top_tips_error_background)
            } else {
                context.getColor(R.color.top_tips_warning_background)
            }
        )
        val color = if (isError) {
            context.getColor(R.color.top_tips_error_text)
        } else {
            context.getColor(R.color.top_tips_warning_text)
        }
        val ftvTipsIcon = view.findViewById<FontTextView>(R.id.tips_icon)
        ftvTipsIcon.setTextColor(color)
        val tvTipsText = view.findViewById<TextView>(R.id.tips_text)
        tvTipsText.text = text
        tvTipsText.setTextColor(color)
        val llCloseTips = view.findViewById<LinearLayout>(R.id.close_tips)
        if (closeable) {
            llCloseTips.visibility = VISIBLE
            val ftvCloseTips = view.findViewById<FontTextView>(R.id.close_tips_text)
            ftvCloseTips.setTextColor(color)
            llCloseTips.setOnClickListener { removeTopTip(view) }
        } else {
            llCloseTips.visibility = GONE
        }
        // Only the text reacts to clicks, and a null listener makes the click a no-op.
        tvTipsText.setOnClickListener { clickedView -> clickListener?.onClick(clickedView) }
        // Measuring here gives measuredHeight a value before layout, so addNewTopTip can add it to
        // the height sum.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        addNewTopTip(view, type)
        return true
    }

    private fun containsViewOfType(type: TopTipType): Boolean {
        subviews.forEach {
            if (it.type == type) {
                return true
            }
        }
        return false
    }

    private fun addNewTopTip(view: View, type: TopTipType) {
        super.addView(view)
        subviews.add(TopTipView(view, type))
        // Worked example: with three tips of 40 each the sum is 120; a fourth tip makes childCount
        // 4, so the height is pinned at 120 and its own height is not added.
        if (childCount > MAX_SUBVIEWS_COUNT) {
            layoutParams.height = tabBarHeight
        } else {
            tabBarHeight += view.measuredHeight
        }
    }

    private fun removeTopTip(view: View) {
        super.removeView(view)
        // Matches by identity, so only the exact view that was closed is dropped from subviews.
        subviews.firstOrNull {
            it.view === view
        }?.let {
            subviews.remove(it)
        }
        // Back at three or fewer tips, the bar wraps its content again and the sum restarts from
        // the remaining tips.
        if (childCount <= MAX_SUBVIEWS_COUNT) {
            tabBarHeight = subviews.sumOf { it.view.measuredHeight }
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private class TopTipView(val view: View, val type: TopTipType)

}

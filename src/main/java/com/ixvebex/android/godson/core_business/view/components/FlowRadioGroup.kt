/*
 * Replaces RadioGroup's measuring and placing with a wrapping row layout. onMeasure and onLayout
 * walk the children in the same order with the same break rule, so the size reported in measure
 * matches the rows placed in layout. Gone children take no space, and each row is as tall as its
 * tallest child including margins.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup
import kotlin.math.max

/**
 * A RadioGroup that places its buttons left to right and starts a new row when the next button
 * does not fit, so the callers' half-width buttons come two per row. Checking works as in
 * RadioGroup.
 */
class FlowRadioGroup : RadioGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxRowWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With an UNSPECIFIED width there is no limit to wrap against, so every child stays on one
        // row.
        val wraps = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
        var width = 0
        var height = 0
        var rowWidth = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Width used is 0, so each child is measured against the full width rather than the
            // space left on the row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // rowWidth > 0 keeps an oversized child from leaving an empty row. Example: with
            // maxRowWidth 600 and 300-wide buttons, 300 + 300 = 600 fits, while 900 > 600 starts a
            // new row.
            if (wraps && rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
                width = max(width, rowWidth)
                height += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += childWidth
            rowHeight = max(rowHeight, childHeight)
        }
        // The last row is never closed inside the loop, so it is added here.
        width = max(width, rowWidth)
        height += rowHeight
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // Same break test as onMeasure, checked against the laid-out width minus padding.
            if (x > paddingLeft && x + childWidth > right) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += childWidth
            rowHeight = max(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }
}

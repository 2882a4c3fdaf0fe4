/*
 * A button that lets callers set how long a press lasts before a long click, by routing every
 * postDelayed call on the view, including View's own long-press check, through one delay.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class LongPressView : AppCompatButton {
    private var mLongClickDelayTime: Long = 3000
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
    // Every delayed post uses the configured long-click delay instead of the requested one
    override fun postDelayed(action: Runnable, delayMillis: Long): Boolean {
        return super.postDelayed(action, mLongClickDelayTime)
    }

    /**
     * Milliseconds; affects posts made after the call, not ones already queued.
     */
    fun setLongClickTime(delayMillis:Long){
        mLongClickDelayTime = delayMillis
    }
}

package com.ixvebex.android.godson.core_business.view.components

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A SeekBar turned upright: progress 0 is at the top and max at the bottom. Setting progress from
 * code moves the thumb only; dragging it reports through the OnNoClickSeekBarChangeListener, and a
 * tap without a drag does not move it.
 */
class VerticalSeekBar : AppCompatSeekBar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var touchSeekBarListener: OnNoClickSeekBarChangeListener? = null

    fun setTouchSeekBarListener(listener: OnNoClickSeekBarChangeListener?) {
        touchSeekBarListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(90f)
        canvas.translate(0f, -width.toFloat())
        super.onDraw(canvas)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // The drawables are laid out for the rotated size again so the thumb follows.
        onSizeChanged(width, height, 0, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                touchSeekBarListener?.onStartTrackingTouch()
            }
            MotionEvent.ACTION_MOVE -> {
                val y = event.y.coerceIn(0f, height.toFloat())
                progress = if (height > 0) (max * y / height).toInt() else 0
                touchSeekBarListener?.onProgressChanged(progress)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                touchSeekBarListener?.onStopTrackingTouch()
            }
        }
        return true
    }
}

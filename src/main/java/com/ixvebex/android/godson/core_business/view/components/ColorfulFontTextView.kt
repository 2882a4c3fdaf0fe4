/*
 * A FontTextView that draws its text in an icon font from the app's assets, painted with a linear
 * gradient from startColor to endColor. init reads the colours and the gradient direction from XML
 * attributes. updateGradientByType turns the direction and the current width and height into start
 * and end points, and updateGradientColor builds a LinearGradient from them and sets colorChange.
 * onLayout then puts that gradient on the text paint. Size changes rebuild the gradient without a
 * forced redraw, while the colour setters also reset the text and invalidate.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.PointF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.R

class ColorfulFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FontTextView(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = ColorfulFontTextView::class.java.simpleName
        private val DEFAULT_TILE_MODE = Shader.TileMode.CLAMP

    }

    /**
     * Set each time a new gradient is built and cleared once onLayout has put it on the paint.
     * Between changes, only a layout with changed set applies the shader again.
     */
    private var colorChange: Boolean = false
    private var startColor: Int = 0
    private var endColor: Int = 0
    private var gradientType: Int = GradientType.HORIZONTAL_LEFT_TO_RIGHT.type
    private var gradient: LinearGradient? = null
    private var tileMode: Shader.TileMode = DEFAULT_TILE_MODE
    private lateinit var startPoint: PointF
    private lateinit var endPoint: PointF
    /**
     * Share of the width that the left-to-right gradient covers, centred in the view; no other
     * direction uses it.
     */
    private var gradientPercent = 0.6

    /**
     * Runs after the property initializers above, so attribute values replace the defaults instead
     * of being overwritten by them.
     */
    init {
        init(context, attrs)
    }

    /**
     * Recomputes the endpoints for the new size but skips the text reset and invalidate. The
     * layout pass that reports a size change calls onLayout with changed true, and that call
     * installs the shader.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        GL.i(TAG, "width:$width height:$height")
        updateGradientColor(false)
    }

    fun setStartColor(startColor: Int) {
        this.startColor = startColor

        updateGradientColor()
    }

    fun setEndColor(endColor: Int) {
        this.endColor = endColor
        // Unlike setStartColor, this clears the text before rebuilding and restores it afterwards,
        // on top of the same reset done inside updateGradientColor.
        val value = text
        text = ""
        updateGradientColor()
        text = value

    }

    /**
     * updateGradientByType always assigns startPoint and endPoint, because its when covers every
     * GradientType, so the lateinit reads below find them set. When invalidateViewImmediately is
     * false, only the gradient and colorChange change, and the paint keeps its old shader until
     * the next onLayout.
     */
    private fun updateGradientColor(invalidateViewImmediately: Boolean = true) {
        updateGradientByType()
        val startX = startPoint.x
        val startY = startPoint.y
        val endX = endPoint.x
        val endY = endPoint.y

        gradient =
            LinearGradient(startX, startY, endX, endY, startColor, endColor, tileMode)
        colorChange = true
        if (invalidateViewImmediately) {
            val value = text
            text = ""
            text = value
            invalidate()
        }

    }

    private fun init(context: Context, attrs: AttributeSet?) {

        // Loads the typeface from this asset file each time a view is constructed.
        typeface = Typeface.createFromAsset(context.assets, "iconfont.ttf")

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ColorfulFontTextView)
        startColor = typedArray.getColor(
            R.styleable.ColorfulFontTextView_startColor,
            context.getColor(R.color.normal_text_color)
        )
        endColor = typedArray.getColor(
            R.styleable.ColorfulFontTextView_endColor,
            context.getColor(R.color.normal_text_color)
        )
        gradientType = typedArray.getInt(
            R.styleable.ColorfulFontTextView_colorType,
            GradientType.HORIZONTAL_LEFT_TO_RIGHT.type
        )
        typedArray.recycle()

    }

    private fun updateGradientByType() {
        when (GradientType.getEnumByType(gradientType)) {
            GradientType.HORIZONTAL_LEFT_TO_RIGHT -> {
                // Insets both ends by half of the unused share. For example, width 200 and
                // gradientPercent 0.6 give x = 200 × 0.4 / 2 = 40, so the gradient runs from 40 to
                // 160. CLAMP keeps the start colour left of 40 and the end colour right of 160.
                val x =
                    ((width.toFloat() * (1 - gradientPercent)) / 2).toFloat()
                startPoint = PointF(0 + x, (height / 2).toFloat())
                endPoint = PointF(width - x, (height / 2).toFloat())
            }
            GradientType.HORIZONTAL_RIGHT_TO_LEFT -> {
                startPoint = PointF(width.toFloat(), (height / 2).toFloat())
                endPoint = PointF(0f, (height / 2).toFloat())
            }
            GradientType.VERTICAL_TOP_TO_BOTTOM -> {
                startPoint = PointF((width / 2).toFloat(), 0f)
                endPoint = PointF((width / 2).toFloat(), height.toFloat())
            }
            GradientType.VERTICAL_BOTTOM_TO_TOP -> {
                startPoint = PointF((width / 2).toFloat(), height.toFloat())
                endPoint = PointF((width / 2).toFloat(), 0f)
            }
            // The diagonal spans the full bounds, from corner to corner.
            GradientType.LEFT_TOP_TO_RIGHT_BOTTOM -> {
                startPoint = PointF(0f, 0f)
                endPoint = PointF(width.toFloat(), height.toFloat())
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        //宽高变化or需要改变渐变色/重新设置了控件文本内容！！！ 需要渐渐颜色；文本色
        if (changed || colorChange) {
            // If no gradient has been built yet, the paint keeps its current shader and
            // colorChange stays set.
            if (gradient != null) {
                paint.shader = gradient
                colorChange = false
            }
        }
    }

    enum class GradientType(val type: Int) {
        HORIZONTAL_LEFT_TO_RIGHT(0), HORIZONTAL_RIGHT_TO_LEFT(1), VERTICAL_TOP_TO_BOTTOM(2), VERTICAL_BOTTOM_TO_TOP(
            3
        ),
        LEFT_TOP_TO_RIGHT_BOTTOM(4);

        companion object {
            /**
             * Searches the values in order; any number that matches no entry falls back to
             * HORIZONTAL_LEFT_TO_RIGHT.
             */
            fun getEnumByType(type: Int): GradientType {
                for (gradientType in values()) {
                    if (gradientType.type == type) {
                        return gradientType
                    }
                }
                return HORIZONTAL_LEFT_TO_RIGHT
            }
        }
    }
}

package com.ixvebex.android.godson.core_business.view.components

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.godson.core_business.R

/**
 * A one-line tip bubble shown next to an anchor view. Tapping the bubble or outside it closes it
 * and runs onDismiss; closing it through dismiss() does not, so the tip comes back next time.
 */
class PopUpBubbleView private constructor(private val popupWindow: PopupWindow) {

    private var dismissed = false

    fun dismiss() {
        dismissed = true
        popupWindow.setOnDismissListener(null)
        popupWindow.dismiss()
    }

    companion object {
        fun addPopUpWindowView(
            activity: Activity,
            anchor: View,
            text: String,
            xOff: Int,
            yOff: Int,
            background: Drawable?,
            onDismiss: () -> Unit
        ): PopUpBubbleView {
            val padding = ScreenSizeUtils.dip2px(activity, 10f)
            val textView = TextView(activity).apply {
                this.text = text
                setTextColor(Color.WHITE)
                setPadding(padding, padding, padding, padding)
                this.background = background
                    ?: AppCompatResources.getDrawable(activity, R.drawable.pop_tip_background_center)
            }
            val popupWindow = PopupWindow(
                textView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false
            )
            popupWindow.isOutsideTouchable = true
            popupWindow.setOnDismissListener { onDismiss() }
            textView.setOnClickListener { popupWindow.dismiss() }
            val bubble = PopUpBubbleView(popupWindow)
            // Shown once the anchor is laid out and attached to the window.
            anchor.post {
                if (!bubble.dismissed && !activity.isFinishing && anchor.isAttachedToWindow) {
                    popupWindow.showAsDropDown(anchor, xOff, yOff)
                }
            }
            return bubble
        }
    }
}

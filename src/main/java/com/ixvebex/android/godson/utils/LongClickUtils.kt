/*
 * Detects a long press by hand with a Handler instead of the system long-click listener. On press,
 * the touch listener posts a delayed callback. The callback is cancelled if the finger drifts more
 * than 50 px on either axis, lifts, or the gesture is cancelled. If it survives the delay, it
 * calls the supplied listener.
 */
package com.ixvebex.android.godson.utils

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class LongClickUtils {

    companion object {

        private var TAG = "LongClickUtils"

        /**
         * 设置长按监听
         * @param handler               用于延时触发长按的 Handler
         * @param longClickView         设置长按监听的 View
         * @param delayMillis           长按的最小时间，单位：ms
         * @param longClickListener     它内部的 onLongClick 方法才是真正调用的长按监听，
         */
        fun setLongClick(
            handler: Handler, longClickView: View, delayMillis: Long,
            longClickListener: View.OnLongClickListener?
        ) {
            // The limit is in pixels and is checked on each axis separately, not as a diagonal
            // distance.
            val TOUCH_MAX = 50
            // The same Runnable is used for posting and removing, because removeCallbacks matches
            // by this reference; a null listener means the post still fires but does nothing.
            val r = Runnable {
                longClickListener?.onLongClick(longClickView)
            }
            longClickView.setOnTouchListener(object : View.OnTouchListener {
                // Holds the press point, and moves are compared against it rather than the
                // previous move, so slow drift adds up toward the limit.
                private var mLastMotionX = 0
                private var mLastMotionY = 0
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // currentX、currentY 为按下、移动以及抬起的具体坐标
                    val currentX = event.x.toInt()
                    val currentY = event.y.toInt()

                    // 每次按下执行，先移除防止出现多次长按监听
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Removing before posting keeps a repeated down event from queuing two
                            // callbacks.
                            handler.removeCallbacks(r)
                            mLastMotionX = currentX
                            mLastMotionY = currentY
                            handler.postDelayed(r, delayMillis)
                        }

                        // 每次移动执行，根据移动的距离判断移除已有的长按还是继续轮询长按
                        MotionEvent.ACTION_MOVE -> {
                            // Example: press at (100,100), then move to (140,160); dy is 60 > 50,
                            // so the press is abandoned, and moving back does not re-arm it until
                            // the next down.
                            if (abs(mLastMotionX - currentX) > TOUCH_MAX
                                || abs(mLastMotionY - currentY) > TOUCH_MAX
                            ) {
                                // 当手指拖动值大于50px时，认为放弃长按
                                handler.removeCallbacks(r)
                            }
                        }

                        // 抬起时手动移除长按执行
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            handler.removeCallbacks(r)
                        }
                        else -> {
                        }
                    }
                    // 如果设置的系统的长按监听，则会产生冲突导致无法再次触发
                    return true // 注意必须为 true
                }
            })
        }
    }
}

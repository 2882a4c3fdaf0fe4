/*
 * Drives a fading "breathing" effect: test runs an endlessly repeating three-second alpha
 * animation from 0 to 1 whose timing comes from BreathInterpolator.
 */
package com.ixvebex.android.godson.app.util

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import com.ixvebex.android.common_support.service.GL
import kotlin.math.sin

class AnimateUtil{

    companion object{
        private fun test(view: View){
            val animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            animator.duration = 3000
            animator.interpolator = BreathInterpolator()
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.start()
        }

        // Rises along a sine curve, holds at 1, then falls along a sine curve.
        private class BreathInterpolator : TimeInterpolator{
            val period:Double = 0.33
            val halfPi:Double  = Math.PI/2

            override fun getInterpolation(input: Float): Float {
                var output:Float
                if(input < period){
                    // Scales the first third onto 0..π/2, so input 0.165 gives sin(π/4) ≈ 0.707.
                    output = sin((input *(1/period)* halfPi)).toFloat()
                    GL.i("MainActivity", "output:${output}")
                }else if(input > (1 - period)){
                    // Starts the phase at π/2, so output falls from 1 near input 0.67 to sin(π) =
                    // 0 at input 1.
                    output = sin(halfPi + (input - (1 - period)) *(1/period) * halfPi).toFloat()
                    GL.i("MainActivity", "output:${output}")
                }else{
                    // Inputs from 0.33 through 0.67 inclusive hold full opacity.
                    output = 1f
                }
                return output
            }

        }
    }
}

/*
 * Timer task that, on each run, copies the current value of distances into distancesTemp.
 */
package com.ixvebex.android.godson.core_business.view

import java.util.TimerTask

import kotlin.jvm.internal.Ref

class DistanceCopyTask(
    private val distancesTemp: Ref.IntRef,
    private val distances: Ref.IntRef
) : TimerTask() {
    override fun run() {
        distancesTemp.element = distances.element
    }
}

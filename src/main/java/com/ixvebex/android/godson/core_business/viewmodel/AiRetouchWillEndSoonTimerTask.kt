/*
 * When its Timer fires, posts an AiRetouchNotifyEvent of type
 * NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING with the constructor's end time to the
 * default EventBus; the Timer schedule decides when.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core_business.event.AiRetouchNotifyEvent

import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class AiRetouchWillEndSoonTimerTask(private val aiRetouchEndTime: Long) :TimerTask() {

    override fun run() {
        EventBus.getDefault().post(AiRetouchNotifyEvent(AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING, aiRetouchEndTime))
    }

}

/*
 * When its Timer fires, posts an AI-retouch-end AiRetouchNotifyEvent carrying the constructor's
 * end time to the default EventBus for subscribers.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core_business.event.AiRetouchNotifyEvent

import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class AiRetouchEndTimerTask(private val aiRetouchEndTime: Long) :TimerTask() {

    override fun run() {
        EventBus.getDefault().post(AiRetouchNotifyEvent(AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_END, aiRetouchEndTime))
    }

}

/*
 * Empty marker class; only its type carries meaning for receivers.
 */
package com.ixvebex.android.godson.core_business.event

class AiPickModeNotSupportedEvent

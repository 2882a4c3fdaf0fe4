/*
 * Holds no state; the class itself is the whole message.
 */
package com.ixvebex.android.godson.core_business.event

class AutoSyncWarningEvent

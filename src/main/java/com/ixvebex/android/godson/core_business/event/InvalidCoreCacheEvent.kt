/*
 * Field-less event; its class alone identifies the condition.
 */
package com.ixvebex.android.godson.core_business.event

class InvalidCoreCacheEvent

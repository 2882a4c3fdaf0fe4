/*
 * Empty class with no constructor parameters, so every instance is identical.
 */
package com.ixvebex.android.godson.core_business.event

class BatchRequestFrequentlyFailedEvent

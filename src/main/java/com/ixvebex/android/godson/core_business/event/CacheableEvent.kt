/*
 * Open, empty base type; the subclasses shown here override equals so that same-class instances
 * compare equal.
 */
package com.ixvebex.android.godson.core_business.event

open class CacheableEvent

/*
 * No fields or methods; receivers react to its type only.
 */
package com.ixvebex.android.godson.core_business.event

class OnCoreMainActivityExitEvent

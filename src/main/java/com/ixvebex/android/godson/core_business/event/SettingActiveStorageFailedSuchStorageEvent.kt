/*
 * Empty marker class; only its type carries meaning.
 */
package com.ixvebex.android.godson.core_business.event

class SettingActiveStorageFailedSuchStorageEvent

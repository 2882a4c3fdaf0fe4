/*
 * Empty marker type that carries no data.
 */
package com.ixvebex.android.godson.core_business.event

class NotEnoughCloudStorageSpaceEvent

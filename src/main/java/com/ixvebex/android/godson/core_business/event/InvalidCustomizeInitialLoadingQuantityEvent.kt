/*
 * No data is attached; receivers distinguish it purely by type.
 */
package com.ixvebex.android.godson.core_business.event

class InvalidCustomizeInitialLoadingQuantityEvent

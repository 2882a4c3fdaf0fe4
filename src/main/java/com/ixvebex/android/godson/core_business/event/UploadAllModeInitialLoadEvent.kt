/*
 * Empty marker type; instances are indistinguishable.
 */
package com.ixvebex.android.godson.core_business.event

class UploadAllModeInitialLoadEvent

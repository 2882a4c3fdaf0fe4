/*
 * Field-less marker class with no members.
 */
package com.ixvebex.android.godson.core_business.event

class NikonMirrorLessCameraHelperEvent

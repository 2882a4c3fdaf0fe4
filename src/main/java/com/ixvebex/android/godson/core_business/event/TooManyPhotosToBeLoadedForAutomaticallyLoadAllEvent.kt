/*
 * Carries one Int number; the class applies no threshold itself.
 */
package com.ixvebex.android.godson.core_business.event

class TooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent(val number: Int)

/*
 * Declares an empty class that holds no state and no behavior.
 */
package com.ixvebex.android.godson.service

class PushService {

}

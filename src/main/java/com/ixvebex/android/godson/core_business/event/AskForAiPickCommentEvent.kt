/*
 * Marker class with no fields or members; only its type is meaningful.
 */
package com.ixvebex.android.godson.core_business.event

class AskForAiPickCommentEvent

/*
 * Carries a title string and a HelpTopicEnum topic, both immutable.
 */
package com.ixvebex.android.godson.core_business.event

import com.ixvebex.android.godson.model.enums.HelpTopicEnum

class OnOpenHelpCenterEvent(val title: String, val topic: HelpTopicEnum)

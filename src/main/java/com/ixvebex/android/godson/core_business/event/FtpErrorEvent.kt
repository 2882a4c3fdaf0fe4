/*
 * Wraps one GodsonFtpError value in a dedicated event type.
 */
package com.ixvebex.android.godson.core_business.event

import com.ixvebex.android.godson.core.ftp.GodsonFtpError

class FtpErrorEvent(val error: GodsonFtpError)

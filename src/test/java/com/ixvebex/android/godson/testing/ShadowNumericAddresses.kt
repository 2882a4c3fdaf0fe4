package com.ixvebex.android.godson.testing

import libcore.net.InetAddressUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.InetAddress

/**
 * Test environment, not app code: android.net.InetAddresses.isNumericAddress as on a phone. Robolectric's own
 * shadow looks the name up, so every host name that resolves (localhost) counted as an IP address.
 */
@Implements(value = InetAddressUtils::class, isInAndroidSdk = false)
class ShadowNumericAddresses {
    companion object {
        @JvmStatic
        @Implementation
        fun parseNumericAddressNoThrow(address: String): InetAddress? =
            if (address.matches(Regex("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*"))) InetAddress.getByName(address) else null
    }
}

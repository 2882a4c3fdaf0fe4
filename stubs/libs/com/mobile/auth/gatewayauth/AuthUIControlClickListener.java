// Stand-in for the one-tap number sign-in SDK's AuthUIControlClickListener, written for this
// project (no sign-in page is shown here, so it is never called).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}

// Stand-in for the one-tap number sign-in SDK's TokenResultListener, written for this project.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}

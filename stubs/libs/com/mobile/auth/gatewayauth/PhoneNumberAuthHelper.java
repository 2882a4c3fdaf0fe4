/*
 * Stand-in for the one-tap number sign-in SDK's PhoneNumberAuthHelper, written for this project:
 * one-tap sign-in is not available here. checkEnvAvailable and getLoginToken answer on the main
 * thread through onTokenFailed with code 600025 (the SDK's "current environment not supported"),
 * which the app treats as a normal event; no sign-in page is shown.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    private static final String NOT_AVAILABLE = "{\"code\":\"600025\",\"msg\":\"One-tap sign-in is not available.\"}";
    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public void checkEnvAvailable(int type) {
        answerNotAvailable();
    }

    public void getLoginToken(Context context, int timeoutMs) {
        answerNotAvailable();
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void quitLoginPage() {
    }

    private void answerNotAvailable() {
        TokenResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onTokenFailed(NOT_AVAILABLE));
    }
}

/*
 * Stand-in for the Tencent captcha SDK's TCaptchaDialog, written for this project: the captcha is
 * not available here. show() displays nothing and at once gives the listener an error result in
 * the SDK's JSON form: {"ret":-1,"errorCode":1001,"errorMessage":"captcha not available"}.
 */
package com.tencent.captchasdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog {
    private final TCaptchaVerifyListener listener;

    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String params) {
        this.listener = listener;
    }

    public void show() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", -1);
            result.put("errorCode", 1001);
            result.put("errorMessage", "captcha not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onVerifyCallback(result);
    }
}

package com.ixvebex.android.godson.core;

import java.util.Map;

/**
 * What every CoreAPIV2 call answers: the result map, a FlashCoreError code and its message.
 */
public class CoreAPIResult {
    private final Map<String, Object> data;
    private final int errorCode;
    private final String message;

    public CoreAPIResult(Map<String, Object> data, int errorCode, String message) {
        this.data = data;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Declares a callback that receives a result map with an error code and a message.
 */
package com.ixvebex.android.godson.core;

import java.util.Map;

/**
 * 核心API回调接口
 */
public interface CoreAPICallback {

    void callback(Map<String, Object> paramMap, int errorCode, String message);

}

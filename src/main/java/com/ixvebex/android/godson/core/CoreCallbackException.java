/*
 * Wraps a caught Exception in an unchecked exception that can also be turned into a map.
 * toMappable stores only the wrapped exception's stack trace array, under the key "exception".
 */
package com.ixvebex.android.godson.core;

import com.ixvebex.android.godson.core.dtos.IMappable;

import java.util.HashMap;
import java.util.Map;

public class CoreCallbackException extends RuntimeException implements IMappable {

    private Exception causeByException;

    public CoreCallbackException(Exception causeByException) {
        this.causeByException = causeByException;
    }

    public Exception getCauseByException() {
        return causeByException;
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> objectMap = new HashMap<>();
        // causeByException must be non-null here, or getStackTrace throws NullPointerException.
        objectMap.put("exception", causeByException.getStackTrace());
        return objectMap;
    }
}

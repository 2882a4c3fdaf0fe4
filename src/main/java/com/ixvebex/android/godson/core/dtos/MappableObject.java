/*
 * Wraps a single value so that it maps to one entry keyed "result", with the value stored
 * unconverted and allowed to be null.
 */
package com.ixvebex.android.godson.core.dtos;

import java.util.HashMap;
import java.util.Map;

public class MappableObject<T> implements IMappable {

    private final T object;

    public MappableObject(T obj) {
        this.object = obj;
    }

    public T getObject() {
        return object;
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> mappable = new HashMap<>();
        mappable.put("result", object);
        return mappable;
    }
}

package com.ixvebex.android.godson.core.dtos;

import java.util.HashMap;
import java.util.Map;

public class NullMappableDTO implements IMappable {

    @Override
    public Map<String, Object> toMappable() {
        // Returns a new empty HashMap on each call.
        return new HashMap<>();
    }
}

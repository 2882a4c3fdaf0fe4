/*
 * Lets a value render itself as a string-keyed map.
 */
package com.ixvebex.android.godson.core.dtos;

import java.util.Map;

public interface IMappable {
    Map<String, Object> toMappable();
}

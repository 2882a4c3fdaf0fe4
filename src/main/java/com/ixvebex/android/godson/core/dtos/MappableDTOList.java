/*
 * A list of mappables that is itself mappable: toMappable converts each element in order and puts
 * the resulting list of maps under the single key "list".
 */
package com.ixvebex.android.godson.core.dtos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappableDTOList extends ArrayList<IMappable> implements IMappable {
    public MappableDTOList() {
    }

    public MappableDTOList(List<? extends IMappable> list) {
        // addAll throws NullPointerException if the given list is null.
        this.addAll(list);
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> ret = new HashMap<>();
        List list = new ArrayList();
        for (IMappable dto :
                this) {
            // A null element throws NullPointerException here, because toMappable is called on it.
            list.add(dto.toMappable());
        }
        ret.put("list", list);
        return ret;
    }
}

/*
 * Wraps a typed report with string key/value details, ranked INFO under CORE_REPORT. The nested
 * ReportType enum gives each report kind a fixed numeric code.
 */
package com.ixvebex.android.godson.core.event;

import java.util.Map;

public class CoreReportEvent implements ICoreEvent {

    private final ReportType type;
    private final Map<String, String> data;

    @Override
    public EventLevel getLevel() {
        return EventLevel.INFO;
    }

    public EventName getName() {
        return EventName.CORE_REPORT;
    }

    public CoreReportEvent(ReportType type, Map<String, String> data) {
        this.type = type;
        // The map is stored as passed, not copied, so later changes by the caller show through
        // getData and toString.
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public ReportType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! type:" + type + " data:" + data;
    }

    public enum ReportType {
        DEPRECATED_ORIENTATION_METHOD(110001),
        ;

        /**
         * Numeric code fixed per constant; read it through getType, not ordinal(), since for
         * DEPRECATED_ORIENTATION_METHOD the ordinal is 0.
         */
        private final int type;

        ReportType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}

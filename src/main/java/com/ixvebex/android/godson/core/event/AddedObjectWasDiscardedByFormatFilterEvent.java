/*
 * Reports an added object that a format filter rejected, keeping the numeric format code and a
 * readable name for it. The one-argument constructor derives that name, and the two-argument one
 * stores whatever name it is given.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.constants.PtpConstants;

public class AddedObjectWasDiscardedByFormatFilterEvent implements ICoreEvent {

    private final int format;
    private final String formatDisplayName;

    @Override
    public EventLevel getLevel() {
        return EventLevel.INFO;
    }

    public EventName getName() {
        return EventName.ADDED_OBJECT_DISCARD_BY_FORMAT_FILTER;
    }

    public AddedObjectWasDiscardedByFormatFilterEvent(int format) {
        // Looks up the name for the format code among the constants of PtpConstants.ObjectFormat,
        // so the name follows that table; call the two-argument constructor to skip the lookup.
        this(format, PtpConstants.constantToName(PtpConstants.ObjectFormat.class, format));
    }

    public AddedObjectWasDiscardedByFormatFilterEvent(int format, String formatDisplayName) {
        this.format = format;
        this.formatDisplayName = formatDisplayName;
    }

    public int getFormat() {
        return format;
    }

    public String getFormatDisplayName() {
        return formatDisplayName;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! format:" + formatDisplayName;
    }
}

/*
 * Reports a removed object by its reference and file name, ranked IMPORTANT under OBJECT_REMOVED.
 */
package com.ixvebex.android.godson.core.event;

public class ObjectRemovedEvent implements ICoreEvent {


    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.OBJECT_REMOVED;
    }

    private final long objectRef;
    private final String filename;

    public ObjectRemovedEvent(long objectRef, String filename) {
        this.objectRef = objectRef;
        this.filename = filename;
    }

    public long getObjectRef() {
        return objectRef;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString() {
        // Prints in field style, for example ObjectRemovedEvent{objectRef=7, filename='a.jpg'},
        // with the name in quotes so an empty name still shows as ''.
        return "ObjectRemovedEvent{" +
                "objectRef=" + objectRef +
                ", filename='" + filename + '\'' +
                '}';
    }
}

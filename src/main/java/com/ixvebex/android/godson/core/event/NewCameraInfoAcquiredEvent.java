/*
 * Carries descriptive fields of a newly acquired camera (manufacture, model, product id, device
 * version) plus a JSON string of its info, ranked IMPORTANT.
 */
package com.ixvebex.android.godson.core.event;

public class NewCameraInfoAcquiredEvent implements ICoreEvent {

    private final String manufacture;

    private final String model;

    private final String productId;

    private final String deviceVersion;

    /**
     * Held as a plain string; this class neither parses nor checks it.
     */
    private final String infoJson;

    public NewCameraInfoAcquiredEvent(String manufacture, String model, String productId, String deviceVersion, String infoJson) {
        this.manufacture = manufacture;
        this.model = model;
        this.productId = productId;
        this.deviceVersion = deviceVersion;
        this.infoJson = infoJson;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.NEW_CAMERA_INFO_ACQUIRED;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getModel() {
        return model;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getInfoJson() {
        return infoJson;
    }

    @Override
    public String toString() {
        // Logs only the event name and leaves all five fields out of the log text.
        return "event:" + getName();
    }
}

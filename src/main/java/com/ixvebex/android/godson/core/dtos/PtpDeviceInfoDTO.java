/*
 * Holds a camera's identity and capability lists from one of three sources: a raw DeviceInfo
 * dataset decoded field by field from a ByteBuffer, the platform's MtpDeviceInfo, or a bare model,
 * serial number and version. Whatever the source, toJSON writes every field into one JSON object,
 * with null lists written as empty arrays, and toString returns that JSON.
 */
package com.ixvebex.android.godson.core.dtos;

import android.mtp.MtpDeviceInfo;

import com.ixvebex.android.godson.core.utils.ByteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A camera's identity and abilities: the PTP DeviceInfo dataset, the platform's MtpDeviceInfo, or
 * a fixed identity. The supported-operations list is never null; the property list may be.
 */
public class PtpDeviceInfoDTO {
    private int standardVersion;
    private long vendorExtensionId;
    private int vendorExtensionVersion;
    private String vendorExtensionDesc;
    private int functionalMode;
    /**
     * Starts as an empty array so getOperationsSupported returns an array even when a constructor
     * leaves it unset; the other lists start as null.
     */
    private int[] operationsSupported = new int[0];
    private int[] eventsSupported;
    private int[] devicePropertiesSupported;
    private int[] captureFormats;
    private int[] imageFormats;
    private String manufacture;
    private String model;
    private String deviceVersion;
    private String serialNumber;

    /**
     * Decodes the DeviceInfo dataset from the buffer's position, in the dataset's field order.
     */
    public PtpDeviceInfoDTO(ByteBuffer b) {
        // Switches the caller's buffer to little-endian and leaves it that way. Each read below
        // advances the position, so the reads must keep the dataset's order or every later field
        // shifts. A buffer that runs short makes getShort or getInt throw
        // BufferUnderflowException.
        b.order(ByteOrder.LITTLE_ENDIAN);
        // Masking keeps the 16-bit fields unsigned: a raw short of -1 (0xFFFF) is stored as 65535.
        standardVersion = b.getShort() & 0xFFFF;
        vendorExtensionId = ByteUtil.uint32ToLong(b.getInt());
        vendorExtensionVersion = b.getShort() & 0xFFFF;
        vendorExtensionDesc = ByteUtil.readString(b);
        functionalMode = b.getShort() & 0xFFFF;
        operationsSupported = ByteUtil.readU16Array(b);
        eventsSupported = ByteUtil.readU16Array(b);
        devicePropertiesSupported = ByteUtil.readU16Array(b);
        captureFormats = ByteUtil.readU16Array(b);
        imageFormats = ByteUtil.readU16Array(b);
        manufacture = ByteUtil.readString(b);
        model = ByteUtil.readString(b);
        deviceVersion = ByteUtil.readString(b);
        serialNumber = ByteUtil.readString(b);
    }

    public PtpDeviceInfoDTO(MtpDeviceInfo info) {
        manufacture = info.getManufacturer();
        model = info.getModel();
        deviceVersion = info.getVersion();
        serialNumber = info.getSerialNumber();
        // When the platform gives null, the empty default is kept, whereas eventsSupported may
        // stay null. Vendor extension, mode, property and format fields are not set here and stay
        // 0 or null.
        if (info.getOperationsSupported() != null) operationsSupported = info.getOperationsSupported();
        eventsSupported = info.getEventsSupported();
    }

    /**
     * Only these three fields are set; operationsSupported stays empty and everything else stays
     * null or 0.
     */
    public PtpDeviceInfoDTO(String model, String serialNumber, String deviceVersion) {
        this.model = model;
        this.serialNumber = serialNumber;
        this.deviceVersion = deviceVersion;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVendorExtensionDesc() {
        return vendorExtensionDesc;
    }

    /**
     * Returns the held array itself, so writing into it changes this object.
     */
    public int[] getOperationsSupported() {
        return operationsSupported;
    }

    public int[] getDevicePropertiesSupported() {
        return devicePropertiesSupported;
    }

    public String toJSON() {
        try {
            return new JSONObject()
                    .put("standardVersion", standardVersion)
                    .put("vendorExtensionId", vendorExtensionId)
                    .put("vendorExtensionVersion", vendorExtensionVersion)
                    .put("vendorExtensionDesc", vendorExtensionDesc)
                    .put("functionalMode", functionalMode)
                    .put("operationsSupported", toJSONArray(operationsSupported))
                    .put("eventsSupported", toJSONArray(eventsSupported))
                    .put("devicePropertiesSupported", toJSONArray(devicePropertiesSupported))
                    .put("captureFormats", toJSONArray(captureFormats))
                    .put("imageFormats", toJSONArray(imageFormats))
                    .put("manufacture", manufacture)
                    .put("model", model)
                    .put("deviceVersion", deviceVersion)
                    .put("serialNumber", serialNumber)
                    .toString();
        } catch (JSONException e) {
            // Falls back to an empty object so callers of toJSON and toString still get a string.
            return "{}";
        }
    }

    /**
     * A null list becomes an empty JSON array, so every list key still appears in the output.
     */
    private static JSONArray toJSONArray(int[] codes) {
        JSONArray array = new JSONArray();
        if (codes != null) {
            for (int code : codes) array.put(code);
        }
        return array;
    }

    @Override
    public String toString() {
        return toJSON();
    }
}

/*
 * Holds the downloaded-file data of one object: its key, reference, original file path, thumbnail
 * path, CRC and device serial number, built either from a PtpObjectDTO or from explicit values.
 * Every field except extraInfo is final. isValid decides whether toMappable exposes more than the
 * reference.
 */
package com.ixvebex.android.godson.core.dtos;

import com.blankj.utilcode.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class PtpObjectDataDTO implements IMappable {

    private final String key;

    private final long objectRef;

    private final String filePath;

    private final String thumbnailPath;

    private final long crc64Code;

    private final String deviceSerialNumber;

    private String extraInfo;

    public PtpObjectDataDTO(PtpObjectDTO objectDTO) {
        key = objectDTO.getKey();
        objectRef = objectDTO.getObjectRef();
        filePath = objectDTO.getOriginalPath();
        thumbnailPath = objectDTO.getThumbnailPath();
        crc64Code = objectDTO.getCrc64Code();
        deviceSerialNumber = objectDTO.getDeviceSerialNumber();

        setExtraInfo(objectDTO.getExtraInfo());
    }

    /**
     * This form has no thumbnail parameter, so thumbnailPath is null.
     */
    public PtpObjectDataDTO(String key, long objectRef, String filePath, long crc64Code, String deviceSerialNumber, String extraInfo) {
        this.key = key;
        this.objectRef = objectRef;
        this.filePath = filePath;
        thumbnailPath = null;
        this.crc64Code = crc64Code;
        this.deviceSerialNumber = deviceSerialNumber;

        setExtraInfo(extraInfo);
    }

    public PtpObjectDataDTO(String key, long objectRef, String filePath, String thumbnailPath, long crc64Code, String deviceSerialNumber, String extraInfo) {
        this.key = key;
        this.objectRef = objectRef;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
        this.crc64Code = crc64Code;
        this.deviceSerialNumber = deviceSerialNumber;

        setExtraInfo(extraInfo);
    }

    /**
     * Validity needs a key, a non-zero reference and a non-blank path naming a file that exists;
     * the disk is checked on each call, so deleting the file makes the record invalid.
     */
    public boolean isValid() {
        return key != null && objectRef != 0 &&
                filePath != null && !filePath.trim().equals("") && FileUtils.isFileExists(filePath);
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getObjectRef() {
        return objectRef;
    }

    public long getCrc64Code() {
        return crc64Code;
    }

    public String getDeviceSerialNumber() { return deviceSerialNumber; }

    public String getExtraInfo() { return extraInfo; }

    /**
     * A null argument is stored as an empty string, so getExtraInfo never returns null.
     */
    private void setExtraInfo(String json) {
        if (json != null)
            this.extraInfo = json;
        else
            this.extraInfo = "";
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> map = new HashMap<>();
        map.put("ref", objectRef);
        // An invalid record maps to just its reference, and this check reaches the file system
        // each time.
        if (isValid()) {
            map.put("key", key);
            map.put("originalPath", filePath);
            map.put("crc64Code", crc64Code);
            map.put("serialNumber", deviceSerialNumber);
            map.put("thumbnailPath", thumbnailPath);
            map.put("extraInfo", extraInfo);
        }
        return map;
    }
}

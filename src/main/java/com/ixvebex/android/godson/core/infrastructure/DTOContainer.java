/*
 * Keeps the object DTOs of one camera, indexed three ways: a list in creation order, a map from
 * handle to DTO, and a map from the decimal string of a handle to that handle. resetIfCameraChange
 * empties all three when the device serial changes. Each new DTO is stamped with the current
 * serial. The updateDTO overloads merge partial data into the DTO for a handle. The level 1 and
 * info overloads create a missing DTO; the level 2, data and full-DTO overloads return null
 * instead. Only resetIfCameraChange, getListDebugInfo, getAllReferences and createNewObjectDTO
 * lock on the container.
 */
package com.ixvebex.android.godson.core.infrastructure;

import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel2DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DTOContainer takes CRUD of DTOs and owns the references to them.
 * Inner map is to manage the relationship between object key, handle and DTO items.
 */
public class DTOContainer {
    private static final String TAG = DTOContainer.class.getSimpleName();

    private List<PtpObjectDTO> dtoList = new ArrayList<>();
    private Map<String, Long> keyHandleMap = new HashMap<>();
    private Map<Long, PtpObjectDTO> dtoHandleMap = new HashMap<>();
    /**
     * Serial of the device whose DTOs are held. It is copied into every DTO built by
     * createNewObjectDTO.
     */
    private String activeDeviceSerialNumber = "";

    public DTOContainer() {
    }

    /**
     * @return true if it is required to flush all data.
     */
    public boolean resetIfCameraChange(String nextSerialNumber) {
        // Example: with serial "A" active, passing "A" returns false and keeps the data. Passing
        // "B" empties the container, makes "B" active and returns true. Passing null returns false
        // and changes nothing.
        synchronized (this) {
            if (nextSerialNumber == null) {
                CoreLog.d(TAG, "Null serial number.");
                return false;
            }
            if (nextSerialNumber.equals(activeDeviceSerialNumber)) {
                CoreLog.d(TAG, "Same serial number.");
                return false;
            }

            empty();
            // The log still shows the old serial because the assignment comes after it.
            CoreLog.i(TAG, "DTO Container device serial number change " + activeDeviceSerialNumber + " => " + nextSerialNumber);

            activeDeviceSerialNumber = nextSerialNumber;
        }

        return true;
    }

    public synchronized String getListDebugInfo() {
        StringBuilder builder = new StringBuilder();
        for (PtpObjectDTO dto : dtoList) {
            builder.append(dto.getBrief());
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Returns the live internal list, not a copy, and does not lock. A size mismatch with the
     * handle map is only logged.
     */
    public List<PtpObjectDTO> getList() {
        if (dtoList.size() != dtoHandleMap.size()) {
            CoreLog.w(TAG, "Reach inconsistent state! dtoList:" + dtoList.size() + " dtoHandleMap:" + dtoHandleMap.size());
        }
        return dtoList;
    }

    public List<Long> getAllReferences() {
        synchronized (this) {
            List<Long> referenceList = new ArrayList<>();
            // Builds a new list of references in creation order, so callers get a snapshot that
            // later changes do not touch.
            for (PtpObjectDTO dto : getList()) {
                referenceList.add(dto.getObjectRef());
            }
            return referenceList;
        }
    }

    /**
     * The collections are replaced rather than cleared, so a list obtained earlier from getList
     * keeps its old contents. This method does not lock by itself.
     */
    public void empty() {
        dtoList = new ArrayList<>();
        keyHandleMap = new HashMap<>();
        dtoHandleMap = new HashMap<>();
    }

    public PtpObjectDTO createNewObjectDTO(PtpObjectSimpleDTO base) {
        synchronized (this) {
            // A duplicate handle is logged and the existing DTO is returned.
            if (dtoHandleMap.containsKey(base.getObjectHandle())) {
                CoreLog.w(TAG, "Duplicated DTO with ref:" + base.getObjectHandle());
                return dtoHandleMap.get(base.getObjectHandle());
            }
            // The key is the handle as decimal text; handle 42 gives "42".
            String objectKey = String.valueOf(base.getObjectHandle());
            PtpObjectDTO objectDTO = new PtpObjectDTO(base, activeDeviceSerialNumber);
            dtoList.add(objectDTO);
            dtoHandleMap.put(objectDTO.getObjectRef(), objectDTO);
            keyHandleMap.put(objectKey, objectDTO.getObjectRef());
            CoreLog.v(TAG, "Create new " + LogDisplayUtil.getSimpleObjectInfo(objectDTO));
            return objectDTO;
        }
    }

    public PtpObjectDTO getDTOByHandle(long objectHandle) {
        // Returns null when no DTO exists for the handle.
        return dtoHandleMap.get(objectHandle);
    }

    public PtpObjectDTO updateDTO(PtpObjectLevel1DTO thumbnail) {
        if (thumbnail != null) {
            PtpObjectDTO dto = dtoHandleMap.get(thumbnail.getObjectRef());
            if (dto == null) {
                CoreLog.w(TAG, "It is weired, updateDTO when no relative DTO in dtoContainer, create a new one.");
                // A missing DTO is built from the thumbnail's storage id, reference and format. It
                // is then updated like an existing one.
                dto = createNewObjectDTO(new PtpObjectSimpleDTO(thumbnail.getStorageId(), thumbnail.getObjectRef(), thumbnail.getObjectFormat()));
            }
            dto.update(thumbnail);
            return dto;
        }
        CoreLog.e(TAG, "It is not permitted to update PtpObjectDTO with null PtpObjectInfoDTO.");
        return null;
    }

    public PtpObjectDTO updateDTO(PtpObjectInfoDTO objectInfoDTO) {
        if (objectInfoDTO != null) {
            PtpObjectDTO dto = dtoHandleMap.get(objectInfoDTO.getObjectRef());
            if (dto == null) {
                CoreLog.w(TAG, "It is weired, updateDTO when no relative DTO in dtoContainer, create a new one.");
                // As with the level 1 overload, a missing DTO is created from the info's storage
                // id, reference and format before the update.
                dto = createNewObjectDTO(new PtpObjectSimpleDTO(objectInfoDTO.getStorageId(), objectInfoDTO.getObjectRef(), objectInfoDTO.getObjectFormat()));
            }
            dto.update(objectInfoDTO);
            return dto;
        }
        CoreLog.e(TAG, "It is not permitted to update PtpObjectDTO with null PtpObjectInfoDTO.");
        return null;
    }

    public PtpObjectDTO updateDTO(PtpObjectLevel2DTO metaInfo) {
        if (metaInfo != null) {
            PtpObjectDTO dto = dtoHandleMap.get(metaInfo.getObjectRef());
            if (dto == null) {
                CoreLog.w(TAG, "It is weired, updateDTO when no relative DTO in dtoContainer, create a new one.");
                // Unlike the level 1 and info overloads, nothing is created here. A missing DTO
                // gives null.
                return null;
            }
            dto.update(metaInfo);
            return dto;
        }
        CoreLog.e(TAG, "It is not permitted to update PtpObjectDTO with null PtpObjectInfoDTO.");
        return null;
    }

    public PtpObjectDTO updateDTO(PtpObjectDataDTO dataDTO) {
        if (dataDTO != null) {
            PtpObjectDTO dto = dtoHandleMap.get(dataDTO.getObjectRef());
            if (dto != null) {
                dto.update(dataDTO);
                return dto;
            }
            // A missing DTO gives null without any log.
            return null;
        }
        CoreLog.e(TAG, "It is not permitted to update PtpObjectDTO with null PtpObjectDataDTO.");
        return null;
    }

    public PtpObjectDTO updateDTO(PtpObjectDTO newDTO) {
        // A new DTO won't be created if no relative old one found in dtoHandleMap, calling code should be aware of that.
        if (newDTO != null) {
            PtpObjectDTO dto = dtoHandleMap.get(newDTO.getObjectRef());
            if (dto != null) {
                dto.update(newDTO);
                return dto;
            }
            return null;
        }
        CoreLog.e(TAG, "It is not permitted to update PtpObjectDTO with null PtpObjectDTO.");
        return null;
    }
}

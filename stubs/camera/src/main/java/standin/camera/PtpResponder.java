/*
 * Stand-in cameras, written for this project: what a stand-in camera answers to PTP operations,
 * whatever carries them (USB bulk endpoints or PTP/IP). It serves the objects of its CameraFolder
 * on one storage, and reports the files that come and go there as its maker's camera does (see
 * Vendor.Events): EOS GetEvent records, Nikon CheckEvent pairs, the Sony shots-waiting property
 * and the objects it hands out under handle 0xFFFFC001, or standard event containers for the
 * interrupt endpoint. Capture operations write a new JPEG into the folder, as a shot would.
 */
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PtpResponder {
    static final int OK = 0x2001;
    static final int GENERAL_ERROR = 0x2002;
    static final int SESSION_NOT_OPEN = 0x2003;
    static final int OPERATION_NOT_SUPPORTED = 0x2005;
    static final int INVALID_STORAGE_ID = 0x2008;
    static final int INVALID_OBJECT_HANDLE = 0x2009;
    static final int DEVICE_PROP_NOT_SUPPORTED = 0x200A;
    static final int NO_THUMBNAIL_PRESENT = 0x2010;
    static final int SESSION_ALREADY_OPEN = 0x201E;

    /** The handle under which a Sony body in PC-remote mode hands out its newest shot. */
    private static final long SONY_SHOT_HANDLE = 0xFFFFC001L;
    private static final int[] STANDARD_OPERATIONS = {0x1001, 0x1002, 0x1003, 0x1004, 0x1005, 0x1007, 0x1008,
            0x1009, 0x100A, 0x1014, 0x1015, 0x1016, 0x101B};

    /** An answer: data for the host (or null), then the response code and its parameters. */
    static final class Reply {
        final byte[] data;
        final int code;
        final int[] params;

        Reply(byte[] data, int code, int... params) {
            this.data = data;
            this.code = code;
            this.params = params;
        }
    }

    final Vendor vendor;
    final CameraFolder folder;
    private final boolean overIp;
    private final int[] deviceProperties;
    private final Map<Integer, Integer> propertyValues = new HashMap<>();
    private final Deque<CameraFolder.PtpObject> added = new ArrayDeque<>();
    private final Deque<CameraFolder.PtpObject> removed = new ArrayDeque<>();
    private final Deque<Long> rated = new ArrayDeque<>();
    private final Deque<CameraFolder.PtpObject> sonyShots = new ArrayDeque<>();
    private final List<Integer> operationsSeen = new ArrayList<>();
    private boolean sessionOpen;
    private int shots;

    PtpResponder(Vendor vendor, CameraFolder folder, boolean overIp) {
        this.vendor = vendor;
        this.folder = folder;
        this.overIp = overIp;
        switch (vendor) {
            case CANON:
                deviceProperties = new int[]{0xD101, 0xD102, 0xD103};
                break;
            case NIKON:
            case SONY:
                deviceProperties = new int[]{0x5007, 0x500D};
                break;
            default:
                deviceProperties = new int[]{0x5007};
        }
    }

    /** Operations that a data phase from the host follows. */
    static boolean takesData(int operation) {
        return operation == 0x1016 || operation == 0x9110;
    }

    synchronized void closeSession() {
        sessionOpen = false;
    }

    synchronized List<Integer> operationsSeen() {
        return new ArrayList<>(operationsSeen);
    }

    synchronized void rate(CameraFolder.PtpObject object) {
        rated.add(object.handle);
    }

    synchronized Reply operation(int op, int[] p, byte[] dataIn) {
        operationsSeen.add(op);
        try {
            if (op == 0x1001) return new Reply(deviceInfo(), OK);
            if (op == 0x1002) {
                if (sessionOpen) return new Reply(null, SESSION_ALREADY_OPEN);
                sessionOpen = true;
                return new Reply(null, OK);
            }
            if (!sessionOpen) return new Reply(null, SESSION_NOT_OPEN);
            switch (op) {
                case 0x1003:
                    sessionOpen = false;
                    return new Reply(null, OK);
                case 0x1004:
                    return new Reply(new Dataset().u32Array(CameraFolder.STORAGE_ID).bytes(), OK);
                case 0x1005:
                    if (param(p, 0) != CameraFolder.STORAGE_ID) return new Reply(null, INVALID_STORAGE_ID);
                    return new Reply(storageInfo(), OK);
                case 0x1007:
                    return objectHandles(param(p, 0), param(p, 1));
                case 0x1008: {
                    CameraFolder.PtpObject object = object(param(p, 0));
                    return object == null ? new Reply(null, INVALID_OBJECT_HANDLE) : new Reply(object.objectInfo(), OK);
                }
                case 0x1009: {
                    CameraFolder.PtpObject object = object(param(p, 0));
                    if (object == null) return new Reply(null, INVALID_OBJECT_HANDLE);
                    byte[] data = object.read(0, (int) object.file.length());
                    if (param(p, 0) == SONY_SHOT_HANDLE) sonyShots.poll();
                    return new Reply(data, OK);
                }
                case 0x100A: {
                    CameraFolder.PtpObject object = object(param(p, 0));
                    if (object == null) return new Reply(null, INVALID_OBJECT_HANDLE);
                    byte[] thumbnail = object.thumbnail();
                    return thumbnail == null ? new Reply(null, NO_THUMBNAIL_PRESENT) : new Reply(thumbnail, OK);
                }
                case 0x101B: {
                    CameraFolder.PtpObject object = object(param(p, 0));
                    if (object == null) return new Reply(null, INVALID_OBJECT_HANDLE);
                    byte[] data = object.read(param(p, 1), (int) Math.min(param(p, 2), Integer.MAX_VALUE));
                    return new Reply(data, OK, data.length);
                }
                case 0x1014:
                    return propertyDescription(p[0]);
                case 0x1015:
                    // This answers every property value as two bytes, including 0xD1F0, whose
                    // description below gives datatype 2 (UINT8). A PTP device sends the value in
                    // the size of its datatype.
                    return new Reply(new Dataset().u16(propertyValues.getOrDefault(p[0], 0)).bytes(), OK);
                case 0x1016:
                    // Only the first byte of the host's data is kept, so a UINT16 value of 400,
                    // sent as 0x90 0x01, is stored as 144. Under PTP the data phase carries the
                    // whole value in the property's type, and a camera takes all of it.
                    propertyValues.put(p[0], dataIn.length == 0 ? 0 : dataIn[0] & 0xFF);
                    return new Reply(null, OK);
            }
            if (!supports(op)) return new Reply(null, OPERATION_NOT_SUPPORTED);
            switch (op) {
                case 0x100E:
                case 0x910F:
                    shoot();
                    return new Reply(null, OK);
                case 0x9116:
                    return new Reply(eosEvents(), OK);
                case 0x90C7:
                    return new Reply(nikonEvents(), OK);
                case 0x90CA:
                    return new Reply(new Dataset().u16Array(0xD0E0, 0xD1F0).bytes(), OK);
                case 0x9202:
                    return new Reply(new Dataset().u16(200).u16Array(0xD215, 0x5007).bytes(), OK);
                case 0x9209:
                    return new Reply(sonyDeviceProperties(), OK);
                // Any other operation the vendor lists as supported is answered OK and changes
                // nothing, where a real body would carry it out.
                default:
                    return new Reply(null, OK);
            }
        } catch (IOException e) {
            return new Reply(null, GENERAL_ERROR);
        }
    }

    /** The next event container payload for the interrupt endpoint (event code and handle), or null. */
    synchronized int[] nextInterruptEvent() {
        if (vendor.events != Vendor.Events.INTERRUPT || !sessionOpen) return null;
        refresh();
        CameraFolder.PtpObject object = added.poll();
        if (object != null) return new int[]{0x4002, (int) object.handle};
        object = removed.poll();
        if (object != null) return new int[]{0x4003, (int) object.handle};
        return null;
    }

    private boolean supports(int op) {
        for (int code : vendor.extensionOperations) {
            if (code == op) return true;
        }
        return false;
    }

    private static long param(int[] p, int i) {
        return i < p.length ? p[i] & 0xFFFFFFFFL : 0;
    }

    private CameraFolder.PtpObject object(long handle) {
        if (handle == SONY_SHOT_HANDLE && vendor == Vendor.SONY) return sonyShots.peek();
        return folder.get(handle);
    }

    /** Takes in what changed on the card since the last look, for the events to tell. */
    private void refresh() {
        CameraFolder.Changes changes = folder.scan();
        added.addAll(changes.added);
        removed.addAll(changes.removed);
        changes.rated.forEach(this::rate);
    }

    private byte[] deviceInfo() {
        int[] operations = new int[STANDARD_OPERATIONS.length + vendor.extensionOperations.length];
        System.arraycopy(STANDARD_OPERATIONS, 0, operations, 0, STANDARD_OPERATIONS.length);
        System.arraycopy(vendor.extensionOperations, 0, operations, STANDARD_OPERATIONS.length, vendor.extensionOperations.length);
        return new Dataset()
                .u16(100).u32(vendor == Vendor.CANON ? 11 : vendor == Vendor.NIKON ? 10 : 6).u16(100)
                .string(vendor.extensionDesc).u16(0)
                .u16Array(operations)
                .u16Array(0x4002, 0x4003, 0x4007)
                .u16Array(deviceProperties)
                .u16Array(0x3801)
                .u16Array(0x3801, vendor.rawFormat, vendor.videoFormat)
                .string(vendor.manufacturer).string(vendor.model).string("1.0.0").string(vendor.serialNumber())
                .bytes();
    }

    private byte[] storageInfo() {
        return new Dataset().u16(4).u16(2).u16(0)
                .u64(folder.dir.getTotalSpace()).u64(folder.dir.getUsableSpace()).u32(0xFFFFFFFFL)
                .string("SD").string(vendor.name().charAt(0) + vendor.name().substring(1).toLowerCase(Locale.ROOT) + " card")
                .bytes();
    }

    private Reply objectHandles(long storage, long format) {
        if (storage != CameraFolder.STORAGE_ID && storage != 0xFFFFFFFFL) return new Reply(null, INVALID_STORAGE_ID);
        refresh();
        List<Long> handles = new ArrayList<>();
        for (CameraFolder.PtpObject object : folder.objects()) {
            if (format == 0 || object.format == format) handles.add(object.handle);
        }
        long[] array = new long[handles.size()];
        for (int i = 0; i < array.length; i++) array[i] = handles.get(i);
        return new Reply(new Dataset().u32Array(array).bytes(), OK);
    }

    private Reply propertyDescription(int property) {
        boolean known = property == 0xD1F0;
        for (int code : deviceProperties) known |= code == property;
        if (!known) return new Reply(null, DEVICE_PROP_NOT_SUPPORTED);
        if (property == 0xD1F0) {
            int value = propertyValues.getOrDefault(property, 0);
            return new Reply(new Dataset().u16(property).u16(2).u8(1).u8(0).u8(value).u8(2).u16(2).u8(0).u8(1).bytes(), OK);
        }
        int value = propertyValues.getOrDefault(property, 100);
        return new Reply(new Dataset().u16(property).u16(4).u8(1).u16(100).u16(value)
                .u8(2).u16(3).u16(100).u16(200).u16(400).bytes(), OK);
    }

    /** EOS GetEvent: records of u32 size, u32 code, payload, closed by an empty record. */
    private byte[] eosEvents() {
        refresh();
        Dataset records = new Dataset();
        if (overIp) {
            // Over PTP/IP the body only says that the card changed (0xC185); the host lists again.
            if (!added.isEmpty()) records.u32(12).u32(0xC185).u32(CameraFolder.STORAGE_ID);
            added.clear();
            removed.clear();
            rated.clear();
        } else {
            for (CameraFolder.PtpObject object; (object = added.poll()) != null; ) {
                records.u32(28).u32(0xC181).u32(object.handle).u32(CameraFolder.STORAGE_ID).u16(object.format)
                        .u16(0).u32(object.file.length()).u32(0);
            }
            for (CameraFolder.PtpObject object; (object = removed.poll()) != null; ) {
                records.u32(12).u32(0xC182).u32(object.handle);
            }
            for (Long handle; (handle = rated.poll()) != null; ) {
                records.u32(12).u32(0xC188).u32(handle);
            }
        }
        return records.u32(8).u32(0).bytes();
    }

    /** Nikon CheckEvent: u16 count, then u16 event code and u32 parameter each. */
    private byte[] nikonEvents() {
        refresh();
        List<int[]> events = new ArrayList<>();
        for (CameraFolder.PtpObject object; (object = added.poll()) != null; ) events.add(new int[]{0x4002, (int) object.handle});
        for (CameraFolder.PtpObject object; (object = removed.poll()) != null; ) events.add(new int[]{0x4003, (int) object.handle});
        for (Long handle; (handle = rated.poll()) != null; ) events.add(new int[]{0x4007, handle.intValue()});
        Dataset data = new Dataset().u16(events.size());
        for (int[] event : events) data.u16(event[0]).u32(event[1] & 0xFFFFFFFFL);
        return data.bytes();
    }

    /**
     * Sony GetAllExtDevicePropInfo: a count, then property records; 0xD215 (UINT16) tells in its
     * sixth byte how many shots wait to be fetched, and 0x80 in the seventh that there are some.
     */
    private byte[] sonyDeviceProperties() {
        refresh();
        sonyShots.addAll(added);
        added.clear();
        removed.clear();
        int waiting = Math.min(sonyShots.size(), 0x7F);
        return new Dataset().u64(2)
                .u16(0x5007).u16(4).u8(1).u8(1).u16(280).u16(280).u8(0)
                .u16(0xD215).u16(4).u8(1).u8(waiting).u8(waiting > 0 ? 0x80 : 0).u16(0).u8(0).u8(0)
                .bytes();
    }

    private void shoot() {
        shots++;
        SampleFiles.jpeg(new File(folder.dir, String.format(Locale.ROOT, "CAP_%04d.JPG", shots)), 10 + shots);
    }
}

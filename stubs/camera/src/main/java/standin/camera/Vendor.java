/*
 * Stand-in cameras, written for this project: the camera makers the app's camera core tells apart
 * by USB vendor id, and what a stand-in body of each says about itself and does differently (its
 * extension operations, how it reports events, the object formats and extension of its RAW and
 * video files).
 */
package standin.camera;

import java.util.Locale;

public enum Vendor {
    CANON(0x04A9, 0x32C0, "Canon Inc.", "Canon EOS stand-in", "", Events.EOS_GET_EVENT, "CR2", 0xB103, 0xB105,
            new int[]{0x9110, 0x910F, 0x9114, 0x9115, 0x9116}),
    NIKON(0x04B0, 0x0443, "Nikon Corporation", "Nikon Z stand-in", "microsoft.com: 1.0", Events.NIKON_CHECK_EVENT, "NEF", 0x3000, 0x300D,
            new int[]{0x100E, 0x90C2, 0x90C7, 0x90CA, 0x9435}),
    SONY(0x054C, 0x0994, "Sony Corporation", "Sony Alpha stand-in", "Sony PTP Extensions", Events.SONY_EXT_DEVICE_PROP, "ARW", 0xB101, 0xB982,
            new int[]{0x9201, 0x9202, 0x9209}),
    FUJI(0x04CB, 0x02D6, "FUJIFILM", "FUJIFILM X stand-in", "fujifilm.co.jp: 1.0;", Events.INTERRUPT, "RAF", 0x3000, 0x300D, new int[0]),
    PANASONIC(0x04DA, 0x2382, "Panasonic", "LUMIX stand-in", "", Events.INTERRUPT, "RW2", 0x3000, 0x300D, new int[0]),
    PENTAX(0x25FB, 0x0177, "RICOH IMAGING COMPANY, LTD.", "PENTAX stand-in", "", Events.INTERRUPT, "PEF", 0x3000, 0x300D,
            new int[]{0x100E}),
    /** A maker the core does not know: it gets the core's compatible PTP driver. */
    GENERIC(0x1209, 0x7750, "Stand-in Optics", "PTP camera stand-in", "", Events.INTERRUPT, "DNG", 0x3000, 0x300B,
            new int[]{0x100E});

    /** How the camera tells the host about new, removed and rated objects. */
    public enum Events {
        /** Canon: the host polls GetEvent (0x9116), which answers records of size, code, payload. */
        EOS_GET_EVENT,
        /** Nikon: the host polls CheckEvent (0x90C7), which answers a count of code/parameter pairs. */
        NIKON_CHECK_EVENT,
        /** Sony: the host polls the extended device properties (0x9209); one of them counts shots waiting. */
        SONY_EXT_DEVICE_PROP,
        /** Standard PTP: an event container on the interrupt endpoint. */
        INTERRUPT
    }

    public final int usbVendorId;
    public final int usbProductId;
    public final String manufacturer;
    public final String model;
    public final String extensionDesc;
    public final Events events;
    public final String rawExtension;
    public final int rawFormat;
    public final int videoFormat;
    final int[] extensionOperations;

    Vendor(int usbVendorId, int usbProductId, String manufacturer, String model, String extensionDesc, Events events,
           String rawExtension, int rawFormat, int videoFormat, int[] extensionOperations) {
        this.usbVendorId = usbVendorId;
        this.usbProductId = usbProductId;
        this.manufacturer = manufacturer;
        this.model = model;
        this.extensionDesc = extensionDesc;
        this.events = events;
        this.rawExtension = rawExtension;
        this.rawFormat = rawFormat;
        this.videoFormat = videoFormat;
        this.extensionOperations = extensionOperations;
    }

    public static Vendor ofUsbVendorId(int vendorId) {
        for (Vendor vendor : values()) {
            if (vendor.usbVendorId == vendorId) return vendor;
        }
        return GENERIC;
    }

    public String serialNumber() {
        return String.format(Locale.ROOT, "%s-%04X-0001", name(), usbProductId);
    }

    /** The PTP object format this camera gives a file, from its extension. */
    public int formatOf(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        switch (ext) {
            case "JPG":
            case "JPEG":
                return 0x3801;
            case "TIF":
            case "TIFF":
                return 0x380D;
            case "CR2":
                return 0xB103;
            case "CR3":
                return 0xB108;
            case "ARW":
                return 0xB101;
            case "MP4":
            case "MOV":
                return videoFormat;
            default:
                return ext.equals(rawExtension) ? rawFormat : 0x3000;
        }
    }
}

/*
 * Holds PTP response, object-format, event and device-property codes plus USB product ids as int
 * constants grouped in nested classes. A code is turned back into its constant's name by
 * reflection over the group's public static int fields. The *ToString helpers pick the group and
 * add the value in hex, so a log line reads like "OK(0x2001)". At class load, a static block
 * builds a read-only map from selected Nikon product ids to their constant names through the same
 * reflective lookup.
 */
package com.ixvebex.android.godson.core.constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * PTP codes (PIMA 15740, plus the vendor codes this core uses) and USB product ids, with lookups
 * that turn a value back into its constant's name for the log.
 */
public final class PtpConstants {

    /**
     * Private so the class serves only as a namespace for constants and static helpers.
     */
    private PtpConstants() {
    }

    /**
     * Response codes form one contiguous block from 0x2000 to 0x2020; responseToString looks
     * values up here, so any code outside this block logs as "Unknown".
     */
    public static final class Response {
        /**
         * Each group has its own Undefined at the base of its block, so the class passed to
         * constantToName decides which one is meant, e.g. Response.class with 0x2000 gives
         * "Undefined" while Property.class with 0x2000 gives "Unknown".
         */
        public static final int Undefined = 0x2000;
        public static final int OK = 0x2001;
        public static final int GeneralError = 0x2002;
        public static final int SessionNotOpen = 0x2003;
        public static final int InvalidTransactionID = 0x2004;
        public static final int OperationNotSupported = 0x2005;
        public static final int ParameterNotSupported = 0x2006;
        public static final int IncompleteTransfer = 0x2007;
        public static final int InvalidStorageID = 0x2008;
        public static final int InvalidObjectHandle = 0x2009;
        public static final int DevicePropNotSupported = 0x200A;
        public static final int InvalidObjectFormatCode = 0x200B;
        public static final int StoreFull = 0x200C;
        public static final int ObjectWriteProtected = 0x200D;
        public static final int StoreReadOnly = 0x200E;
        public static final int AccessDenied = 0x200F;
        public static final int NoThumbnailPresent = 0x2010;
        public static final int SelfTestFailed = 0x2011;
        public static final int PartialDeletion = 0x2012;
        public static final int StoreNotAvailable = 0x2013;
        public static final int SpecificationByFormatUnsupported = 0x2014;
        public static final int NoValidObjectInfo = 0x2015;
        public static final int InvalidCodeFormat = 0x2016;
        public static final int UnknownVendorCode = 0x2017;
        public static final int CaptureAlreadyTerminated = 0x2018;
        public static final int DeviceBusy = 0x2019;
        public static final int InvalidParentObject = 0x201A;
        public static final int InvalidDevicePropFormat = 0x201B;
        public static final int InvalidDevicePropValue = 0x201C;
        public static final int InvalidParameter = 0x201D;
        public static final int SessionAlreadyOpen = 0x201E;
        public static final int TransactionCancelled = 0x201F;
        public static final int SpecificationOfDestinationUnsupported = 0x2020;
    }

    /**
     * Standard formats sit in 0x3000 to 0x300D and 0x3801 to 0x3810; the rest sit in the 0xB1xx
     * range, plus MP4 at 0xB982. A value not listed, such as 0x3806, comes back from
     * objectFormatToString as "Unknown(0x3806)".
     */
    public static final class ObjectFormat {
        public static final int Undefined = 0x3000;
        public static final int Association = 0x3001;
        public static final int Script = 0x3002;
        public static final int Executable = 0x3003;
        public static final int Text = 0x3004;
        public static final int HTML = 0x3005;
        public static final int DPOF = 0x3006;
        public static final int AIFF = 0x3007;
        public static final int WAV = 0x3008;
        public static final int MP3 = 0x3009;
        public static final int AVI = 0x300A;
        public static final int MPEG = 0x300B;
        public static final int ASF = 0x300C;
        public static final int QT = 0x300D;
        public static final int EXIF_JPEG = 0x3801;
        public static final int TIFF_EP = 0x3802;
        public static final int FlashPix = 0x3803;
        public static final int BMP = 0x3804;
        public static final int CIFF = 0x3805;
        public static final int GIF = 0x3807;
        public static final int JFIF = 0x3808;
        public static final int PCD = 0x3809;
        public static final int PICT = 0x380A;
        public static final int PNG = 0x380B;
        public static final int TIFF = 0x380D;
        public static final int TIFF_IT = 0x380E;
        public static final int JP2 = 0x380F;
        public static final int JPX = 0x3810;
        public static final int RAW = 0xB101;
        public static final int CANON_CR2 = 0xB103;
        public static final int CANON_MOV = 0xB104;
        public static final int CANON_MOV2 = 0xB105;
        public static final int CANON_CR3 = 0xB108;
        public static final int MP4 = 0xB982;
    }

    /**
     * Standard events run from 0x4000 to 0x400E; the Nikon and Eos entries use 0xC1xx.
     * eventToString compares only the low 16 bits, so a value here must fit in 16 bits to be
     * found.
     */
    public static final class Event {
        public static final int Undefined = 0x4000;
        public static final int CancelTransaction = 0x4001;
        public static final int ObjectAdded = 0x4002;
        public static final int ObjectRemoved = 0x4003;
        public static final int StoreAdded = 0x4004;
        public static final int StoreRemoved = 0x4005;
        public static final int DevicePropChanged = 0x4006;
        public static final int ObjectInfoChanged = 0x4007;
        public static final int DeviceInfoChanged = 0x4008;
        public static final int RequestObjectTransfer = 0x4009;
        public static final int StoreFull = 0x400A;
        public static final int DeviceReset = 0x400B;
        public static final int StorageInfoChanged = 0x400C;
        public static final int CaptureComplete = 0x400D;
        public static final int UnreportedStatus = 0x400E;
        /**
         * Names carry the maker prefix so they stay distinct within the class; constantToName
         * returns the first field whose value matches, so two fields sharing a value would leave
         * one name unreachable.
         */
        public static final int NikonObjectAddedInSdram = 0xC101;
        public static final int NikonCaptureCompleteRecInSdram = 0xC102;
        public static final int EosObjectAddedEx = 0xC181;
        public static final int EosObjectRemoved = 0xC182;
        public static final int EosRequestGetObjectInfoEx = 0xC183;
        public static final int EosStorageStatusChanged = 0xC184;
        public static final int EosStorageInfoChanged = 0xC185;
        public static final int EosRequestObjectTransfer = 0xC186;
        public static final int EosObjectInfoChangedEx = 0xC187;
        public static final int EosObjectContentChanged = 0xC188;
        public static final int EosPropValueChanged = 0xC189;
        public static final int EosAvailListChanged = 0xC18A;
        public static final int EosCameraStatusChanged = 0xC18B;
        public static final int EosWillSoonShutdown = 0xC18D;
        public static final int EosShutdownTimerUpdated = 0xC18E;
        public static final int EosObjectAddedEx64 = 0xC1A7;
    }

    /**
     * Standard properties run from 0x5001 to 0x501F, and there is no 0x5000 entry, so
     * propertyToString(0x5000) gives "Unknown(0x5000)".
     */
    public static final class Property {
        public static final int BatteryLevel = 0x5001;
        public static final int FunctionalMode = 0x5002;
        public static final int ImageSize = 0x5003;
        public static final int CompressionSetting = 0x5004;
        public static final int WhiteBalance = 0x5005;
        public static final int RGBGain = 0x5006;
        public static final int FNumber = 0x5007;
        public static final int FocalLength = 0x5008;
        public static final int FocusDistance = 0x5009;
        public static final int FocusMode = 0x500A;
        public static final int ExposureMeteringMode = 0x500B;
        public static final int FlashMode = 0x500C;
        public static final int ExposureTime = 0x500D;
        public static final int ExposureProgramMode = 0x500E;
        public static final int ExposureIndex = 0x500F;
        public static final int ExposureBiasCompensation = 0x5010;
        public static final int DateTime = 0x5011;
        public static final int CaptureDelay = 0x5012;
        public static final int StillCaptureMode = 0x5013;
        public static final int Contrast = 0x5014;
        public static final int Sharpness = 0x5015;
        public static final int DigitalZoom = 0x5016;
        public static final int EffectMode = 0x5017;
        public static final int BurstNumber = 0x5018;
        public static final int BurstInterval = 0x5019;
        public static final int TimelapseNumber = 0x501A;
        public static final int TimelapseInterval = 0x501B;
        public static final int FocusMeteringMode = 0x501C;
        public static final int UploadURL = 0x501D;
        public static final int Artist = 0x501E;
        public static final int CopyrightInfo = 0x501F;
        /**
         * Maker-specific properties share the class with the standard ones, so a single lookup
         * names both, e.g. 0xD101 gives "EosAperture(0xD101)".
         */
        public static final int EosAperture = 0xD101;
        public static final int EosShutterSpeed = 0xD102;
        public static final int EosISOSpeed = 0xD103;
        public static final int EosExpCompensation = 0xD104;
        public static final int EosAutoExposureMode = 0xD105;
        public static final int EosDriveMode = 0xD106;
        public static final int EosMeteringMode = 0xD107;
        public static final int EosFocusMode = 0xD108;
        public static final int EosWhiteBalance = 0xD109;
        public static final int EosColorTemperature = 0xD10A;
        public static final int EosPictureStyle = 0xD110;
        public static final int EosAvailableShots = 0xD11B;
        public static final int NikonApplicationMode = 0xD1F0;
    }

    /**
     * USB product ids. Nikon Z bodies are named with the prefix "NikonZ".
     */
    public static final class Product {
        /**
         * Nikon ids climb from 0x0421 with gaps (0x043E, 0x0449, 0x044A, 0x044D, 0x044E and 0x0451
         * are absent); Canon EOS ids lie between 0x3199 and 0x3303. No *ToString helper covers
         * this group, so names come from constantToName(Product.class, id) directly.
         */
        public static final int NikonD90 = 0x0421;
        public static final int NikonD700 = 0x0422;
        public static final int NikonD5000 = 0x0423;
        public static final int NikonD3000 = 0x0424;
        public static final int NikonD300s = 0x0425;
        public static final int NikonD3s = 0x0426;
        public static final int NikonD3100 = 0x0427;
        public static final int NikonD7000 = 0x0428;
        public static final int NikonD5100 = 0x0429;
        public static final int NikonD800 = 0x042A;
        public static final int NikonD4 = 0x042B;
        public static final int NikonD3200 = 0x042C;
        public static final int NikonD600 = 0x042D;
        public static final int NikonD800E = 0x042E;
        public static final int NikonD5200 = 0x042F;
        public static final int NikonD7100 = 0x0430;
        public static final int NikonD5300 = 0x0431;
        public static final int NikonDf = 0x0432;
        public static final int NikonD3300 = 0x0433;
        public static final int NikonD610 = 0x0434;
        public static final int NikonD4s = 0x0435;
        public static final int NikonD810 = 0x0436;
        public static final int NikonD750 = 0x0437;
        public static final int NikonD5500 = 0x0438;
        public static final int NikonD7200 = 0x0439;
        public static final int NikonD5 = 0x043A;
        public static final int NikonD810A = 0x043B;
        public static final int NikonD500 = 0x043C;
        public static final int NikonD3400 = 0x043D;
        public static final int NikonD5600 = 0x043F;
        public static final int NikonD7500 = 0x0440;
        public static final int NikonD850 = 0x0441;
        public static final int NikonZ7 = 0x0442;
        public static final int NikonZ6 = 0x0443;
        public static final int NikonZ50 = 0x0444;
        public static final int NikonD3500 = 0x0445;
        public static final int NikonD780 = 0x0446;
        public static final int NikonD6 = 0x0447;
        public static final int NikonZ5 = 0x0448;
        public static final int NikonZ7II = 0x044B;
        public static final int NikonZ6II = 0x044C;
        public static final int NikonZfc = 0x044F;
        public static final int NikonZ9 = 0x0450;
        public static final int NikonZ30 = 0x0452;
        public static final int CanonEos5DMarkII = 0x3199;
        public static final int CanonEos7D = 0x319A;
        public static final int CanonEos5DMarkIII = 0x323A;
        public static final int CanonEos6D = 0x3250;
        public static final int CanonEos5DMarkIV = 0x3281;
        public static final int CanonEos80D = 0x3294;
        public static final int CanonEos6DMarkII = 0x32CA;
        public static final int CanonEosR = 0x32DA;
        public static final int CanonEosRP = 0x32E2;
        public static final int CanonEos1DXMarkIII = 0x32E8;
        public static final int CanonEos90D = 0x32EA;
        public static final int CanonEosR5 = 0x32F4;
        public static final int CanonEosR6 = 0x32F5;
        public static final int CanonEosR7 = 0x32F7;
        public static final int CanonEosR10 = 0x32F8;
        public static final int CanonEosR5C = 0x3303;
    }

    /**
     * Nikon bodies whose rating changes reach the core as ObjectInfoChanged events, so star
     * (tagged) upload works with them; keyed by product id.
     */
    public static final Map<Integer, String> TagUploadFriendlyNikonProducts;

    static {
        // Runs once, when PtpConstants is first used. Each listed id is paired with its own
        // constant name found by reflection, e.g. NikonZ9 (0x0450) maps to "NikonZ9"; since every
        // id listed is declared in Product, none maps to "Unknown".
        Map<Integer, String> products = new HashMap<>();
        // Fourteen bodies. Adding one to this array is all it takes to put it in the map, as long
        // as its id is also declared in Product so the name lookup finds it.
        for (int product : new int[]{Product.NikonD500, Product.NikonD7500, Product.NikonD850, Product.NikonD780,
                Product.NikonD6, Product.NikonZ7, Product.NikonZ6, Product.NikonZ50, Product.NikonZ5,
                Product.NikonZ7II, Product.NikonZ6II, Product.NikonZfc, Product.NikonZ9, Product.NikonZ30}) {
            products.put(product, constantToName(Product.class, product));
        }
        // Wrapped read-only, so put or remove on the public map throws
        // UnsupportedOperationException; the HashMap itself is reachable only through this
        // wrapper.
        TagUploadFriendlyNikonProducts = Collections.unmodifiableMap(products);
    }

    /**
     * The name of the constant in the class that holds the value, or "Unknown" when none does.
     */
    public static String constantToName(Class<?> constants, int value) {
        // getFields lists public fields, inherited ones included, in no fixed order; the first
        // static int field holding the value wins.
        for (Field field : constants.getFields()) {
            // getInt(null) can only read a static field, and only int fields can hold a code, so
            // every other field is skipped.
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    // A null target is accepted because the field is static; an
                    // IllegalAccessException just skips the field rather than failing the whole
                    // lookup.
                    if (field.getInt(null) == value) {
                        return field.getName();
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        // Also the result for a class with no int constants at all.
        return "Unknown";
    }

    /**
     * The constant's name with the value in hex, e.g. "EXIF_JPEG(0x3801)".
     */
    public static String constantToString(Class<?> constants, int value) {
        // %04X pads to at least four uppercase hex digits and prints more when needed, e.g. an
        // unlisted 0x12 gives "Unknown(0x0012)" and 0x1B101 gives "Unknown(0x1B101)".
        return constantToName(constants, value) + String.format(Locale.ROOT, "(0x%04X)", value);
    }

    public static String objectFormatToString(int format) {
        return constantToString(ObjectFormat.class, format);
    }

    public static String eventToString(int event) {
        // Masks to the low 16 bits before the lookup, and the masked value is what gets printed:
        // 0x1C181 becomes "EosObjectAddedEx(0xC181)", and 0xFFFF4002 becomes
        // "ObjectAdded(0x4002)".
        return constantToString(Event.class, event & 0xFFFF);
    }

    public static String propertyToString(int property) {
        // Unlike eventToString this does no masking, so a code with higher bits set, such as
        // 0x15001, logs as "Unknown(0x15001)"; responseToString below behaves the same way.
        return constantToString(Property.class, property);
    }

    public static String responseToString(int response) {
        return constantToString(Response.class, response);
    }

    /**
     * Names of the PTP/IP packet types (CIPA DC-X005).
     */
    public static String typeToStringForIp(int type) {
        // Indexed by packet type number, so the order must follow the type numbering: index 0 is
        // "Invalid" and index 14 is "ProbeResponse".
        String[] names = {"Invalid", "InitCommandRequest", "InitCommandAck", "InitEventRequest", "InitEventAck",
                "InitFail", "OperationRequest", "OperationResponse", "Event", "StartData", "Data", "Cancel",
                "EndData", "ProbeRequest", "ProbeResponse"};
        // The number is appended in decimal: 7 gives "OperationResponse(7)", while 15 or -1 falls
        // outside the 15 names and gives "Unknown(15)" or "Unknown(-1)".
        return (type >= 0 && type < names.length ? names[type] : "Unknown") + "(" + type + ")";
    }
}

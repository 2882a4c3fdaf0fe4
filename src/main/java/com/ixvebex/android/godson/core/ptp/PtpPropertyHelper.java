package com.ixvebex.android.godson.core.ptp;

import java.util.Locale;

/**
 * Readable text for the values of the standard PTP device properties (PIMA 15740), for the log.
 */
public final class PtpPropertyHelper {

    private PtpPropertyHelper() {
    }

    /**
     * The text of the value, or null when the property or value has none. The product id is
     * taken for bodies whose values differ from the standard; none of the standard properties
     * below needs it.
     */
    public static String mapToString(int productId, int property, int value) {
        switch (property) {
            case 0x5001: // BatteryLevel
                return value + "%";
            case 0x5005: // WhiteBalance
                return pick(value, "Manual", "Automatic", "One-push Automatic", "Daylight", "Fluorescent", "Tungsten", "Flash");
            case 0x5007: // FNumber, in 1/100
                return String.format(Locale.ROOT, "f/%.1f", value / 100.0);
            case 0x500A: // FocusMode
                return pick(value, "Manual", "Automatic", "Automatic Macro");
            case 0x500B: // ExposureMeteringMode
                return pick(value, "Average", "Center-weighted Average", "Multi-spot", "Center-spot");
            case 0x500D: // ExposureTime, in 1/10000 s
                if (value <= 0) return null;
                return value >= 10000 ? String.format(Locale.ROOT, "%.1fs", value / 10000.0) : "1/" + Math.round(10000.0 / value);
            case 0x500E: // ExposureProgramMode
                return pick(value, "Manual", "Automatic", "Aperture Priority", "Shutter Priority", "Program Creative",
                        "Program Action", "Portrait");
            case 0x500F: // ExposureIndex
                return value == 0xFFFF ? "ISO Auto" : "ISO " + value;
            case 0x5010: // ExposureBiasCompensation, in 1/1000 EV
                return String.format(Locale.ROOT, "%+.1f EV", (short) value / 1000.0);
            default:
                return null;
        }
    }

    /**
     * The name of a 1-based enumeration value.
     */
    private static String pick(int value, String... names) {
        return value >= 1 && value <= names.length ? names[value - 1] : null;
    }
}

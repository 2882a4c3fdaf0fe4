/*
 * Names the kinds of media file with a numeric type and a display label; VIDEO and OTHER use
 * Chinese labels.
 */
package com.ixvebex.android.godson.core.constants.enums;

public enum FlashFileTypeMode {
    JPEG(0, "Jpeg"),
    RAW(1, "Raw"),
    VIDEO(2, "视频"),
    OTHER(3, "其他");

    private final int type;
    private final String displayText;

    private FlashFileTypeMode(int type, String displayText) {
        this.displayText = displayText;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * Values with no matching type fall back to JPEG, so getByValue(7) and getByValue(0) both
     * return JPEG and the two cannot be told apart.
     */
    public static FlashFileTypeMode getByValue(int value) {
        for (FlashFileTypeMode type : FlashFileTypeMode.values()) {
            if (value == type.getType()) {
                return type;
            }
        }

        return FlashFileTypeMode.JPEG;
    }
}

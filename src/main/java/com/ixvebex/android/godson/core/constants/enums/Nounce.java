/*
 * Labels five kinds of entity in three forms: a Chinese label in full-width brackets, a lower-case
 * English tag in square brackets, and an emoji string written as UTF-16 escape sequences.
 */
package com.ixvebex.android.godson.core.constants.enums;

public enum Nounce {

    OBJECT("【对象】", "[object]", "\ud83d\udcdd\ufe0f"),
    CAMERA("【相机】", "[camera]", "\ud83d\udcf7\ufe0f"),
    PHOTO("【照片】", "[photo]", "\ud83d\uddbc\ufe0f\ufe0f"),
    VIDEO("【视频】", "[video]", "\ud83c\udfa5\ufe0f\ufe0f"),
    USB_DEVICE("【USB设备】", "[usb_device]", "\ud83d\udd79\ufe0f");

    private final String chinese;

    private final String english;

    private final String emoji;

    /**
     * Arguments run Chinese, English, emoji, matching the order used in each constant above.
     */
    private Nounce(String chinese, String english, String emoji) {
        this.chinese = chinese;
        this.english = english;
        this.emoji = emoji;
    }

    public String chinese() {
        return chinese;
    }

    public String english() {
        return english;
    }

    public String emoji() {
        return emoji;
    }

}

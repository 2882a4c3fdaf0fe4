/*
 * Builds one-line log text for PTP objects, cameras and USB devices, each prefixed with an emoji
 * from Nounce. It also formats byte counts and large integers for display.
 */
package com.ixvebex.android.godson.core.utils;

import android.hardware.usb.UsbDevice;

import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.Nounce;
import com.ixvebex.android.godson.core.dtos.PtpDeviceInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;

import java.util.Locale;

/**
 * byteLengthToAutoDisplayString clamps the decimal count to 1 to 4: 0 or less becomes 1, and above
 * 3 becomes 4. It then picks a 1024-based unit, so 1536 with 2 decimals gives "1.50KB". Values
 * under 1024, negatives included, print as plain bytes like "512B". From 1024 TB up it returns
 * OUT_OF_DISPLAY_RANGE.
 */
public class LogDisplayUtil {

    // 超过显示范围的提示
    public static final String OUT_OF_DISPLAY_RANGE = "OOR";

    /**
     * Get simple object info
     *
     * @param ptpObjectDTO Ptp Object
     * @return String: object ref: Format Filename
     */
    public static String getSimpleObjectInfo(PtpObjectDTO ptpObjectDTO) {
        // A null object still gets the emoji and the text "object:null". The format code is turned
        // into a name through PtpConstants.ObjectFormat.
        return new StringBuilder()
                .append(Nounce.OBJECT.emoji())
                .append(ptpObjectDTO == null? " object:null"
                    : " object(" + ptpObjectDTO.getObjectRef() + ", key: " + ptpObjectDTO.getKey() + ")"
                    + " + Format:" + PtpConstants.constantToString(PtpConstants.ObjectFormat.class, ptpObjectDTO.getObjectFormat())
                    + " Filename:" + ptpObjectDTO.getFilename()
                    + " Level:" + ptpObjectDTO.getLevel()
                ).toString();
    }

    /**
     * Get camera info
     *
     * @param deviceInfoDTO Ptp device info
     * @return String: camera: model
     */
    public static String getCameraInfo(PtpDeviceInfoDTO deviceInfoDTO) {
        // The model is shown in parentheses with a trailing space. A null device info gives
        // "camera:null".
        return new StringBuilder()
                .append(Nounce.CAMERA.emoji())
                .append(
                        deviceInfoDTO == null
                                ? " camera:null"
                                : " camera(" + deviceInfoDTO.getModel() + ") "
                ).toString();
    }

    /**
     * Get UsbDevice info
     *
     * @param usbDevice usb device
     * @return String: usbDevice: product name, device name, manufacturer
     */
    public static String getDeviceInfo(UsbDevice usbDevice) {
        // A null device returns plain text without the emoji, unlike the other helpers.
        if (usbDevice == null) return "UsbDevice:null";
        return new StringBuilder()
                .append(Nounce.USB_DEVICE.emoji())
                .append(" usbDevice (")
                .append(usbDevice.getProductName())
                .append(" | ")
                .append(usbDevice.getDeviceName())
                .append(") by ")
                .append(usbDevice.getManufacturerName()).toString();
    }


    /**
     * 将输入的bytes长度规范为可自动调整单位的格式显示
     *
     * @param byteLength  bytes
     * @param doubleLimit 保留多少位小数
     * @return 字符串
     */
    public static String byteLengthToAutoDisplayString(long byteLength, int doubleLimit) {
        // doubleLimit兼容，范围为1~4
        if (doubleLimit <= 0) doubleLimit = 1;
        else if (doubleLimit > 3) doubleLimit = 4;

        // 将代表每个单位为1024的结果显示出来
        if (byteLength < 1024L) return String.format(Locale.CHINA, "%dB", byteLength);

        else if (byteLength < 1048576L)
            return String.format(Locale.CHINA, "%." + doubleLimit + "fKB", (double) byteLength / 1024);

        else if (byteLength < 1073741824L)
            return String.format(Locale.CHINA, "%." + doubleLimit + "fMB", (double) byteLength / 1048576);

        else if (byteLength < 1099511627776L)
            return String.format(Locale.CHINA, "%." + doubleLimit + "fGB", (double) byteLength / 1073741824);

        else if (byteLength < 1125899906842624L)
            return String.format(Locale.CHINA, "%." + doubleLimit + "fTB", (double) (byteLength - 1) / 1024 / 1024 / 1024 / 1024);

        // 超过范围则不显示具体长度了
        else return OUT_OF_DISPLAY_RANGE;
    }

    /**
     * 格式化输出整数(每3位加上逗号)
     *
     * @param number 数字
     * @return 格式化后的String
     */
    public static String toPrettyFormatNumber(long number) {
        // The lookahead places a comma before each run of three digits that reaches the end, and
        // the lookbehind requires a digit before it. So 1234567 gives "1,234,567" and -1234 gives
        // "-1,234", never a comma right after the sign.
        return String.valueOf(number).replaceAll("(?<=\\d)(?=(?:\\d{3})+$)", ",");
    }
}

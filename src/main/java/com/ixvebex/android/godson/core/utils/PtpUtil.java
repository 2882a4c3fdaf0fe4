/*
 * Helps identify PTP camera objects. It builds a lookup key from an object's size, capture date
 * and full name, and converts between file extensions, numeric object formats and
 * FlashFileTypeMode. The extension-to-format methods return null when no format fits, while the
 * reverse mapping falls back to JPEG. Every format either extension method returns maps back to
 * the matching mode.
 */
package com.ixvebex.android.godson.core.utils;

import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;

import java.nio.charset.Charset;

public class PtpUtil {

    // 日志Tag
    private static final String TAG = "PtpUtil";

    /**
     * Ptp通用能力
     */

    /**
     * 生成一个文件的key(方便找对象时使用key而不是handle寻找)
     *
     * @param fileSize        文件大小
     * @param captureDate     拍摄日期
     * @param ptpCompleteName ptp对象全路径名
     * @return ptp对象key
     */
    public static String generateKey(Long objectRef, long fileSize, String captureDate, String ptpCompleteName) {
        // For example, size 2048, date "D" and name "/A.JPG" give "2048-D-/A.JPG". A null date
        // becomes "null" in the text.
        String stringKey = fileSize + "-" + captureDate + "-" + ptpCompleteName;
        // CRC32 gives an unsigned 32-bit value from 0 to 4294967295 over the bytes in the platform
        // default charset, so non-ASCII names hash according to that charset. The string is never
        // empty because the dashes are always present.
        long valueKey = CRCCodeUtil.crc32(stringKey.getBytes(Charset.defaultCharset()));
        // With objectRef 5 the key reads "5-<crc>". With a null objectRef it is the CRC digits
        // alone.
        return objectRef == null ? (valueKey + "") : (objectRef + "-" + valueKey);
    }


    /**
     * 尝试根据Extension获取ObjectFormat
     *
     * @param fileNameExtension 文件扩展名
     * @return ObjectFormat或者null
     */
    public static Integer getObjectFormatFromExtension(FlashFileTypeMode fileTypeMode, String fileNameExtension) {
        Integer objectFormat = null;
        // 转小写
        fileNameExtension = fileNameExtension.toLowerCase();
        // A null mode matches no branch and gives null. Inside a mode, an extension of another
        // kind also gives null; for example, "cr2" under JPEG.
        if (fileTypeMode == FlashFileTypeMode.JPEG) {
            // JPG或者JPEG判定
            if (FilePathUtil.FileExtension.JPG.getExtension().equals(fileNameExtension)
                    || FilePathUtil.FileExtension.JPEG.getExtension().equals(fileNameExtension)) {
                objectFormat = 14337;
            }
        } else if (fileTypeMode == FlashFileTypeMode.RAW) {
            if (FilePathUtil.FileExtension.CR2.getExtension().equals(fileNameExtension)) {
                // CR2格式判定
                objectFormat = 45315;
            } else if (FilePathUtil.FileExtension.CR3.getExtension().equals(fileNameExtension)) {
                // CR3格式判定
                objectFormat = 45320;
            } else if (FilePathUtil.FileExtension.NEF.getExtension().equals(fileNameExtension)) {
                // NEF格式判定
                objectFormat = 12288;
            } else if (FilePathUtil.FileExtension.ARW.getExtension().equals(fileNameExtension)) {
                // ARW格式判定
                objectFormat = 45313;
            }
        } else if (fileTypeMode == FlashFileTypeMode.VIDEO) {
            // 找不到视频格式
            CoreLog.w(TAG, "getObjectFormatFromExtension with FileTypeMode.VIDEO Not supported yet");
        } else if (fileTypeMode == FlashFileTypeMode.OTHER) {
            // 找不到其他格式
            CoreLog.w(TAG, "getObjectFormatFromExtension with FileTypeMode.OTHER Not supported yet");
        }
        return objectFormat;
    }

    /**
     * 尝试根据Extension获取ObjectFormat
     *
     * @param fileNameExtension 文件扩展名
     * @return ObjectFormat或者null
     */
    public static Integer getObjectFormatFromExtension(String fileNameExtension) {
        // Ignores the file type and also maps mp4 and mov. heif and any other extension fall
        // through to null.
        Integer objectFormat;
        // 转小写
        fileNameExtension = fileNameExtension.toLowerCase();
        // JPG或者JPEG判定
        if (FilePathUtil.FileExtension.JPG.getExtension().equals(fileNameExtension)
                || FilePathUtil.FileExtension.JPEG.getExtension().equals(fileNameExtension)) {
            objectFormat = 14337;
        }
        // CR2格式判定
        else if (FilePathUtil.FileExtension.CR2.getExtension().equals(fileNameExtension)) {
            objectFormat = 45315;
        }
        // CR3格式判定
        else if (FilePathUtil.FileExtension.CR3.getExtension().equals(fileNameExtension)) {
            objectFormat = 45320;
        }
        // NEF格式判定
        else if (FilePathUtil.FileExtension.NEF.getExtension().equals(fileNameExtension)) {
            objectFormat = 12288;
        }
        // ARW格式判定
        else if (FilePathUtil.FileExtension.ARW.getExtension().equals(fileNameExtension)) {
            objectFormat = 45313;
        }
        // MP4格式判定
        else if (FilePathUtil.FileExtension.MP4.getExtension().equals(fileNameExtension)) {
            objectFormat = 47490;
        }
        // MOV格式判定
        else if (FilePathUtil.FileExtension.MOV.getExtension().equals(fileNameExtension)) {
            objectFormat = 12301;
        }
        // 其他格式
        else {
            // 找不到直接返回null
            objectFormat = null;
        }
        return objectFormat;
    }

    /**
     * 尝试根据ObjectFormat获取objectType
     *
     * @param objectFormat ObjectFormat
     * @return objectType
     */
    public static FlashFileTypeMode getObjectTypeFromObjectFormat(int objectFormat) {
        // Starts at JPEG, so an unknown format is logged and still treated as JPEG rather than
        // null.
        FlashFileTypeMode fileTypeMode = FlashFileTypeMode.JPEG; // 默认设置为JPEG
        switch (objectFormat) {
            case 14337:
                fileTypeMode = FlashFileTypeMode.JPEG;
                break;
            case 12288:
            case 45313:
            case 45315:
            case 45320:
                fileTypeMode = FlashFileTypeMode.RAW;
                break;
            // 12289 is the only value mapped to OTHER.
            case 12289:
                fileTypeMode = FlashFileTypeMode.OTHER;
                break;
            case 12298:
            case 12301:
            case 45316:
            case 45317:
            case 47490:
                fileTypeMode = FlashFileTypeMode.VIDEO;
                break;
            default:
                CoreLog.w(TAG, "Unknown object format:" + objectFormat + " drop to JPEG.");
                break;
        }
        return fileTypeMode;
    }
}

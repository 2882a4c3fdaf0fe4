/*
 * Computes CRC32 and CRC64 checksums of byte arrays or of whole files read into memory. Instead of
 * throwing, it returns 0 when input is null, empty or unreadable.
 */
package com.ixvebex.android.godson.core.utils;

import com.alibaba.sdk.android.oss.common.utils.CRC64;
import com.blankj.utilcode.util.FileIOUtils;

import java.util.zip.CRC32;

public class CRCCodeUtil {

    /**
     * Any read exception yields 0. An empty or missing file also yields 0, through the byte
     * overload.
     */
    public static long crc32(String fileName) {
        try {
            byte[] fileData = FileIOUtils.readFile2BytesByStream(fileName);
            return crc32(fileData);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long crc32(byte[] data) {
        CRC32 result = new CRC32();
        if (data != null && data.length > 0) {
            result.update(data);
            return result.getValue();
        }
        return 0;
    }

    /**
     * Uses the CRC64 class from the Alibaba OSS SDK. Any exception it raises is swallowed and
     * leaves the result at 0.
     */
    public static long crc64(byte[] param) {
        long crc64Code = 0;
        try {
            CRC64 result = new CRC64();
            if (param != null && param.length > 0) {
                result.update(param, param.length);
                crc64Code = result.getValue();
            }
        } catch (Exception ignored) {
        }
        return crc64Code;
    }

    public static long crc64(String fileName) {
        long crc64Code = 0;
        try {
            CRC64 result = new CRC64();
            byte[] fileData = FileIOUtils.readFile2BytesByStream(fileName);
            if (fileData != null && fileData.length > 0) {
                result.update(fileData, fileData.length);
                crc64Code = result.getValue();
            }
        } catch (Exception ignored) {
        }
        return crc64Code;
    }
}

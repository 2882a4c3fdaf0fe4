/*
 * Turns the media-info text from RxFFmpegInvoke into a name-to-value map and formats a one-line
 * summary from it. getVideoInfoMap does the parsing, getPropertyValue looks a field up by its enum
 * key, and both getVideoBrief overloads end in the map-based one. A caller that already holds a
 * map can therefore build the brief without probing the file again. The class keeps no state
 * besides its constants.
 */
package com.ixvebex.android.godson.core_business.util

import com.ixvebex.android.common_support.service.GL
import io.microshow.rxffmpeg.RxFFmpegInvoke

class FFmpegUtil {
    companion object {

        private val TAG = FFmpegUtil::class.java.simpleName
        private const val PROPERTY_DELIMITER = ";"
        private const val NAME_VALUE_DELIMITER = "="

        /**
         * Splits the probe text on ';' and each piece on '='. Only pieces with exactly two parts
         * are kept, so "videostream_codecpar_width=1920" maps that key to "1920", while an empty
         * piece or "a=b=c" is dropped. When a name repeats, the last value wins.
         */
        fun getVideoInfoMap(videoUrl: String, logAllParams: Boolean = false): Map<String, String> {
            val inputVideoInfo = RxFFmpegInvoke.getInstance().getMediaInfo(videoUrl)
            val itemList = inputVideoInfo.split(PROPERTY_DELIMITER)
            val infoMap = mutableMapOf<String, String>()
            itemList.forEach {
                val attr = it.split(NAME_VALUE_DELIMITER)
                if (attr.size == 2) {
                    infoMap[attr[0]] = attr[1]
                }
            }
            // Logging is opt-in and writes one debug line per parsed entry.
            if (logAllParams) {
                val it = infoMap.keys.iterator()
                while (it.hasNext()) {
                    val key = it.next()
                    GL.d(TAG, "Param : $key  ==> ${infoMap[key]}")
                }
            }
            return infoMap
        }

        /**
         * Yields null when the key was absent from the parsed text.
         */
        fun getPropertyValue(propertyMap: Map<String, String>, propertyName: FFmpegVideoPropertyName): String? {
            return propertyMap[propertyName.key]
        }

        fun getVideoBrief(videoUrl: String): String {
            val videoMap = getVideoInfoMap(videoUrl)
            return getVideoBrief(videoMap)
        }

        /**
         * A missing value is printed as "null", and every field is followed by two spaces.
         */
        fun getVideoBrief(propertyMap: Map<String, String>): String {
            val brief = StringBuilder()
            brief.append("Video-Brief:")
            brief.append("width:${getPropertyValue(propertyMap, FFmpegVideoPropertyName.VIDEO_STREAM_WIDTH)}  ")
            brief.append("height:${getPropertyValue(propertyMap, FFmpegVideoPropertyName.VIDEO_STREAM_HEIGHT)}  ")
            brief.append("bit-rate:${getPropertyValue(propertyMap, FFmpegVideoPropertyName.BITRATE)}  ")
            brief.append("frame-rate:${getPropertyValue(propertyMap, FFmpegVideoPropertyName.VIDEO_STREAM_FRAME_RATE)}  ")
            brief.append("duration:${getPropertyValue(propertyMap, FFmpegVideoPropertyName.DURATION)}  ")
            brief.append("file-size:${getPropertyValue(propertyMap, FFmpegVideoPropertyName.FILE_SIZE)}  ")
            return brief.toString()
        }
    }

    /**
     * These are the keys looked up in the parsed map. CREATION_TIME is not used by getVideoBrief.
     */
    enum class FFmpegVideoPropertyName(val key: String) {
        VIDEO_STREAM_WIDTH("videostream_codecpar_width"),
        VIDEO_STREAM_HEIGHT("videostream_codecpar_height"),
        VIDEO_STREAM_FRAME_RATE("videostream_r_frame_rate"),
        DURATION("duration"),
        BITRATE("bit_rate"),
        CREATION_TIME("creation_time"),
        FILE_SIZE("filesize")
    }
}

/*
 * Reads a video file's width, height, duration and a cover frame through one
 * MediaMetadataRetriever, and turns a millisecond duration into short display text.
 * retrieveVideoMeta opens the path, parses each metadata string and grabs a frame at time zero. It
 * releases the retriever before returning or throwing. Any value it could not read stays null in
 * the returned VideoMeta.
 */
package com.ixvebex.android.godson.core.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import java.util.Locale

class VideoUtil {
    /**
     * Result holder for retrieveVideoMeta; a null field means the value was missing or did not
     * parse as a number.
     */
    class VideoMeta (var width: Int? = null,
                     var height: Int? = null,
                     var durationMillis: Long? = null,
                     var thumbnail:Bitmap? = null)
    
    companion object {
        private val TAG = VideoUtil::class.java.simpleName
    
        private const val DEFAULT_TIME_FRAME_AS_COVER = 0L //提取封面所用的时间点（单位:μs）
        private const val DEFAULT_FRAME_INDEX_AS_COVER = 0 //提取封面所用的帧序号
        
        /**
         * Passed as both the width and the height bound when a scaled cover frame is requested.
         */
        const val DEFAULT_THUMBNAIL_SIZE = 320
        
        /**
         * Exceptions from setDataSource or the extraction calls reach the caller only after the
         * finally block has released the retriever.
         */
        fun retrieveVideoMeta(videoPath: String): VideoMeta {
            val ret = VideoMeta()
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
            mediaMetadataRetriever.setDataSource(videoPath)
            
            val widthString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val videoWidth = widthString?.toIntOrNull()
            val heightString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val videoHeight = heightString?.toIntOrNull()
            
            val durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val duration = durationString?.toLongOrNull()
            
            CoreLog.i(TAG, "VIDEO INFO: ${videoWidth} * ${videoHeight} duration:${duration}")
            
            // Width and height are stored only as a pair, so a caller never gets one dimension
            // without the other.
            if (videoWidth != null && videoHeight != null) {
                ret.width =  videoWidth
                ret.height = videoHeight
            }
            
            if (duration != null) {
                ret.durationMillis = duration
            }
            
            // From O_MR1 on, the sync frame at time zero is scaled to fit the size bound; if that
            // yields null, the full-size frame at time zero is used instead. Below O_MR1, only the
            // full-size frame is tried.
            val firstThumbnail =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            //单位:μs
                mediaMetadataRetriever.getScaledFrameAtTime(
                    DEFAULT_TIME_FRAME_AS_COVER,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                    DEFAULT_THUMBNAIL_SIZE,
                    DEFAULT_THUMBNAIL_SIZE
                ) ?: mediaMetadataRetriever.getFrameAtTime(DEFAULT_TIME_FRAME_AS_COVER)
            }
    
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediaMetadataRetriever.getScaledFrameAtTime(
                    DEFAULT_TIME_FRAME_AS_COVER,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                    DEFAULT_THUMBNAIL_SIZE,
                    DEFAULT_THUMBNAIL_SIZE
                ) ?: mediaMetadataRetriever.getFrameAtTime(
                    DEFAULT_TIME_FRAME_AS_COVER
                ) ?: mediaMetadataRetriever.getFrameAtIndex(DEFAULT_FRAME_INDEX_AS_COVER)
    
            }
            else {
                mediaMetadataRetriever.getFrameAtTime(DEFAULT_TIME_FRAME_AS_COVER)
            }
    
            if (firstThumbnail != null) {
                ret.thumbnail = firstThumbnail
            }
    
            } finally {
            // Frees the native retriever, whether or not any of the calls above throws.
            mediaMetadataRetriever.release()
            }
            
            return ret
        }
        
        /**
         * Under one minute the result is decimal seconds: 45300 gives "45.3s". Longer values give
         * whole minutes and leftover seconds: 125000 gives 125 s, 2 min, remainder 5, so "2m5s",
         * with the leftover milliseconds dropped.
         */
        fun getVideoPrettyDurationString (durationMillis: Long): String {
            val seconds = durationMillis / 1000
            val minutes = seconds / 60
            val seconds2 = seconds - minutes * 60
            
            
            CoreLog.d(TAG, "minutes = $minutes seconds = $seconds2")
            
            return if (minutes <= 0)  // 0s ~ 60s
                String.format(Locale.CHINA, "%.1fs", durationMillis.toDouble() / 1000)
            else { //> 60s 返回 分钟 + 秒
                String.format(Locale.CHINA, "%dm%ds", minutes, seconds2)
            }
        }
    }
}

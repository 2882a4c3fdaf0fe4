/*
 * Records which camera models have connected, most recent first, as one delimited string in shared
 * preferences under "used_camera_list". Each call reads the stored string, puts the new model in
 * front, drops any older copy of it and writes the string back. The work runs on a fresh thread,
 * so callers return at once and the write lands later.
 */
package com.ixvebex.android.godson.core_business.service

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.SpUtil
import kotlin.concurrent.thread

class CameraConnectHistoryManager {

   companion object {
        private const val MAX_HISTORY_COUNT = 2
        private const val DELIMITER = "//"
        internal val TAG = CameraConnectHistoryManager::class.java.simpleName

        fun addANewHistoryEntry(cameraModel : String) {
            thread(start = true) {
                val historyListString = SpUtil.getString("used_camera_list", null)
                // The connected model always goes first, each entry followed by "//". For example,
                // "A//B//" plus C gives "C//A//B//".
                var newHistoryListString = "$cameraModel$DELIMITER"
                // 先判断历史列表是否为空
                if (historyListString != null) {
                    val historyList = historyListString?.split(DELIMITER)
                    if (historyList != null) {
                        // 若列表最后一项就是当前连接相机, 则不需要更新历史
                        if (historyList[historyList.size - 1] == cameraModel) {
                            return@thread
                        } else {
                            for (i in 0 until historyList.size) {
                                GL.v(TAG, "增加历史连接相机 $i ${historyList[i]} ${cameraModel}")
                                // Skipping the old copy moves a reconnected model to the front;
                                // for example, "A//C//" plus C gives "C//A//". Skipping empty
                                // pieces drops the "" that split leaves after the trailing
                                // delimiter.
                                if (historyList[i] == cameraModel || historyList[i] == "") continue
                                newHistoryListString = "$newHistoryListString${historyList[i]}$DELIMITER"
                            }
                        }
                    }
                }
                // With no stored history, this writes just the new entry, such as "C//".
                SpUtil.putString("used_camera_list", newHistoryListString)
            }
        }
    }
}

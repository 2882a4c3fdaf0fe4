/*
 * Holds process-wide, mutable task settings: endpoint and reporting switches, a debug flag, the
 * minimum retry interval, the gap between tasks, and a retry cap for each task kind. Any code can
 * change these values at runtime.
 */
package com.ixvebex.android.godson.core_business.constant

class TaskPreferences {
    companion object {
        var forceUseAccelerateEndpoint = false
        var reportTimeoutTask = false

        const val LOG_TASK_EXECUTING_TIME = false

        var DEBUG_MODE = false

        var taskRetryMinInterval: Long = 1000

        var minIntervalBetweenTask: Long = 500

        var syncStatusTaskRetryMaxTimes = 1
        var deduplicateTaskRetryMaxTimes = 1
        var aiPickTaskRetryMaxTimes = 1
        var getImageInfoTaskMaxRetryTimes = 1
        var getImageDetailTaskMaxRetryTimes = 1
        var compressionTaskMaxRetryTimes = 1
        /**
         * Resampling and uploading allow more retries than the other task kinds, which allow one
         * each.
         */
        var resampleTaskMaxRetryTimes = 2
        var uploadTaskRetryMaxTimes = 3
        var confirmUploadTaskRetryMaxTimes = 1
        var confirmDeliverTaskRetryMaxTimes = 1
    }
}

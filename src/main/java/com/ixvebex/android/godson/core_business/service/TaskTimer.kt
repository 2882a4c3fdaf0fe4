/*
 * Collects millisecond durations per tag and record type and reports their average, maximum,
 * minimum and count. record files each duration under the key tag + type.displayString, but
 * getStatistics looks up the exact key it is given. Callers therefore pass a combined key, such as
 * one taken from allTag. The map lock covers only key lookup and insertion, and each list has its
 * own lock.
 */
package com.ixvebex.android.godson.core_business.service


class TaskTimer {

    /**
     * displayString is appended to the tag to form the map key, so one tag recorded as IDLE and as
     * EXEC keeps two separate lists.
     */
    enum class TaskRecordType(val displayString: String) {
        IDLE("(空闲)"),
        EXEC("(执行)"),
        UNKNOWN("(未知)")
    }

    // 不安全!
    // tag + type 唯一确定一个统计量
    private val tagRecordMap: MutableMap<String, RecordList> = mutableMapOf()

    private class TaskTimeRecord(val taskKey: String /*记录位置*/, val millisecondSpent: Long /*时间(ms)*/)

    /**
     * Each list keeps the type it was created with, so getStatistics can report the type without
     * parsing the key.
     */
    private class RecordList(val type: TaskRecordType) : ArrayList<TaskTimeRecord>()

    //获取所有tag
    val allTag: Set<String> get() {
        // Keys are copied under the map lock, so the caller iterates a snapshot in the map's order
        // while record may keep adding keys.
        val ret: MutableSet<String> = LinkedHashSet()
        synchronized(tagRecordMap) {
            for (key: String in tagRecordMap.keys) ret.add(key)
        }
        return ret
    }

    //记录
    fun record(recordTag: String, taskKey: String, millisecondSpent: Long, type: TaskRecordType) {
        val mapKey = recordTag + type.displayString
        // Looked up, and put in when missing, under one lock, so two callers racing on a new key
        // cannot both put in a list, which would drop the records added to the replaced one.
        val recordList = synchronized(tagRecordMap) { tagRecordMap.getOrPut(mapKey) { RecordList(type) } }
        synchronized(recordList) { recordList.add(TaskTimeRecord(taskKey, millisecondSpent)) }
    }

    class TimeRecordStatisticsData(val tag: String, val type: TaskRecordType, val averageMillis: Double, val maxMillis: Double, val minMillis: Double, val count: Long) {

        override fun toString(): String {
            val speakerEmoji = if (type == TaskRecordType.EXEC) "\uD83C\uDF1E" else "\uD83C\uDF03"
            val averageMillis = String.format("%.2fms", averageMillis)
            val maxMillis = String.format("%.2fms", maxMillis)
            val minMillis = String.format("%.2fms", minMillis)
            return "$speakerEmoji($type) $tag : [平均:$averageMillis, 最大:$maxMillis, 最小:$minMillis, 统计次数:$count]"
        }
    }

    //统计
    fun getStatistics(tag: String): TimeRecordStatisticsData {
        // An unknown key yields UNKNOWN with zero values and count 0 instead of null.
        val recordList = synchronized(tagRecordMap) { tagRecordMap[tag] } ?: return TimeRecordStatisticsData(tag, TaskRecordType.UNKNOWN, .0, .0, .0, 0)

        var totalDuration: Long = 0
        var max: Long = Long.MIN_VALUE
        var min: Long = Long.MAX_VALUE
        var statisticsCount: Long = 0
        synchronized(recordList) {
            for (i in 0 until recordList.size) {
                val duration = recordList[i].millisecondSpent
                totalDuration += duration
                max = if (duration > max) duration else max
                min = if (duration < min) duration else min
                ++statisticsCount
            }
        }

        // Example: durations 10, 20 and 30 give average 60 / 3 = 20.0, max 30.0, min 10.0 and
        // count 3.
        return TimeRecordStatisticsData(tag, recordList.type, totalDuration.toDouble() / statisticsCount, max.toDouble(), min.toDouble(), statisticsCount)
    }

    companion object {
        private const val TAG = "TaskTimer"
    }
}

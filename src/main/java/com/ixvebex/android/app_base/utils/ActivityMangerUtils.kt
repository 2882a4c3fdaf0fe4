/*
 * Process-wide singleton, reached through getAppManager, that keeps an ordered list of activities
 * registered by callers. It can finish the newest one, those of one exact class, all but one
 * class, or all of them, and it can end the process. It also formats lifecycle trace lines and
 * looks up task details through ActivityManager.appTasks.
 */
package com.ixvebex.android.app_base.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.ixvebex.android.common_support.service.GL
import java.util.Stack
import kotlin.system.exitProcess

class ActivityMangerUtils {

    /**
     * The last element is the most recently added activity and counts as the top.
     */
    private  val activityList = Stack<Activity>()

    /**
     * 添加Activity到堆栈中
     */
    fun addAppActivity(activity: Activity) {
        // contains compares with equals, so registering the same activity twice keeps a single
        // entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity)
        }

        GL.v("ActivityUtils", "添加ActivityMangerUtils$activityList")

    }

    /**
     * 删除堆栈中的Activity
     */
    fun removeAppActivity(activity: Activity?) {
        if (activityList.contains(activity)) {
            activityList.remove(activity)
            GL.v("ActivityUtils", "移除ActivityMangerUtils$activity")
        }
    }

    /**
     * 结束顶栈Activity
     */
    fun finishActivity() {
        if (!activityList.isEmpty()) {
            // The newest registration is finished; nothing happens on an empty list.
            val activity = activityList[activityList.size - 1]
            finishActivity(activity)
        }
    }

    /**
     * 结束指定的Activity
     */
    private fun finishActivity(activity: Activity) {
        // Calls finish() unless the activity is already finishing, then drops it from the list.
        if (activity != null) {
            if (!activity.isFinishing) activity.finish()
            activityList.remove(activity)
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls : Class<*>) {
        // Iterates a copy because finishActivity removes from activityList, and removing from the
        // Stack while iterating it would throw ConcurrentModificationException. The class must
        // match exactly, so subclasses are left alone.
        for (activity in activityList.toList()) {
            if (activity::class.java == cls) {
                finishActivity(activity)
            }
        }
    }

    /**
     * Finishes every registered activity whose exact class differs from cls; with [Main, Detail,
     * Settings] and cls = Main, only Main remains.
     */
    fun finishOthersActivity(cls : Class<*>) {
        for (activity in activityList.toList()) {
            if (activity::class.java != cls) finishActivity(activity)
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        val size = activityList.size
        for (i in 0 until size) {
            if (null != activityList[i]) {
                activityList[i].finish()
            }
        }
        activityList.clear()
    }

    /**
     * 退出整个 App
     */
    fun exitApp(context: Context?) {
        GL.v("ActivityUtils", "销毁Activity size:" + activityList.size)
        // Any exception while finishing, getting the service or killing background processes still
        // ends in exitProcess(0), so this call does not return.
        try {
            finishAllActivity()
            val activityMgr = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.killBackgroundProcesses(context.packageName)
            exitProcess(0)
        } catch (e: Exception) {
            exitProcess(0)
        }
    }

    /**
     * 打印Activity生命周期调用
     */
    fun logLifeCycle(activity: Activity, lifeCycle : String) {
        // Produces lines such as ⏰ ui.MainActivity.onResume() 123456@[task:7], where the name is
        // localClassName and the hash tells instances of one class apart.
        GL.d("ActivityUtils", "⏰ ${activity.localClassName}.$lifeCycle ${activity.hashCode()}@[task:${activity.taskId}]")
    }

    /**
     * 打印进程的所有Activity
     */
    private fun printAllActivityInfoInTask(context: Context) {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE)
                    as ActivityManager
        for (appTask in activityManager.appTasks) {
            GL.d("ActivityUtils",
                    "Task(" + appTask.taskInfo.id + ") activity:" +
                            appTask.taskInfo.numActivities + " base:" +
                            appTask.taskInfo.baseActivity?.shortClassName +
                            " top:" + appTask.taskInfo.topActivity?.shortClassName)
        }
    }

    /**
     * 获取AppTask的taskId
     */
    private fun getTaskIdFromAppTask(appTask : ActivityManager.AppTask) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 (Q) and later the id comes from taskId, on older releases from the
                // deprecated id field.
                appTask.taskInfo.taskId
            } else {
                @Suppress("DEPRECATION")
                appTask.taskInfo.id
            }

    /**
     * 根据taskId获取对应的AppTask
     */
    private fun getTask(taskId : Int, context : Context) : ActivityManager.AppTask? {
        val manager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The first task with a matching id wins; null means none matched.
        for (appTask in manager.appTasks) {
            if (getTaskIdFromAppTask(appTask) == taskId) {
                return appTask
            }
        }
        return null
    }

    /**
     * 获取指定Task中Activity的数量
     */
    fun getNumberOfActivityInTask(taskId : Int, context : Context): Int {
        val appTask = getTask(taskId, context)
        if (appTask != null) {
            val taskInfo = appTask.taskInfo
            if (taskInfo != null) {
                return taskInfo.numActivities
            }
        }
        // Also returned when taskInfo is null, so 0 does not tell a missing task from an empty
        // one.
        return 0
    }

    companion object {
        private const val TAG = "ActivityUtils"
        private var instance: ActivityMangerUtils? = null
        private val lock = Any()

        fun getAppManager(): ActivityMangerUtils {
            // Created on first call; the second null check inside the lock makes two threads that
            // both saw null create only one instance, and since instance is never reset the !!
            // below holds.
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance =
                            ActivityMangerUtils()
                    }
                }
            }

            return instance!!
        }
    }
}

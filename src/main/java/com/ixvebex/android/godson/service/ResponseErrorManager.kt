/*
 * Turns a response error event into a user-facing reaction chosen by its error code. Success is
 * ignored. An invalid token clears the session and, unless a Flutter page is in front, shows a
 * dialog whose confirm button opens the login route and finishes every listed activity. A forced
 * logout does the same with an urgent dialog, but the session is not cleared here. A missing user
 * jumps straight to login, and network and other errors become toasts. The dialog and toast work
 * is posted to the main looper because the event may arrive on any thread.
 */
package com.ixvebex.android.godson.service

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.GodSon
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.dialog.ImportantDialog
import com.ixvebex.android.godson.model.event.ResponseErrorEvent
import com.ixvebex.android.godson.view.FlutterPageActivity
import com.blankj.utilcode.util.ActivityUtils
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions

import java.util.HashMap

class ResponseErrorManager {

    companion object {

        const val TAG: String = "BaseRepository"

        fun errorHandling(event: ResponseErrorEvent) {
            val errorCode = event.errorCode
            // 拦截特殊状态码：token 失效、账号被强制下线、用户不存在、网络错误
            if (errorCode == HttpResponseCode.SUCCESS.code) {
                return
            }

            // The session is cleared synchronously before the dialog is posted, so the user stays
            // logged out even if the dialog is skipped or fails.
            if (errorCode == HttpResponseCode.INVALID_TOKEN.code) {
                GL.i(TAG, "INVALID Token Logout")
                UserSessionManager.logout()

                // 回到 UI 线程，弹出弹窗提示用户，点击弹窗后回到登录页
                Handler(Looper.getMainLooper()).post {
                    try {
                        GL.e(TAG, "☄️ User was force kicked offline【INVALID_TOKEN】.")

                        // When a Flutter page is in front, no native dialog is shown at all;
                        // return@post leaves only this posted block.
                        if (FlutterPageActivity.isFront) return@post

                        // The dialog is built on the top activity because a dialog window needs an
                        // activity. A null top activity makes this cast throw, and the catch below
                        // logs that instead of crashing.
                        val context = ActivityUtils.getTopActivity() as Context
                        val dialog = CommonDialog.Builder(context)
                            .setContent(GodSon.getGodSonContext().resources.getString(R.string.login_expired))
                            .setConfirmText(GodSon.getGodSonContext().resources.getString(R.string.i_know))
                            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                                override fun onClick(dialog: Dialog) {
                                    // 点击确定按钮后回到登录页面
                                    dialog.dismiss()
                                    // Opens the login route with an empty argument map and request
                                    // code 1111, then finishes each activity that ActivityUtils
                                    // lists at this moment.
                                    val options: FlutterBoostRouteOptions = FlutterBoostRouteOptions.Builder()
                                        .pageName("/login")
                                        .arguments(HashMap<String?, Any?>())
                                        .requestCode(1111)
                                        .build()
                                    FlutterBoost.instance().open(options)

                                    val activityList: MutableList<Activity> = ActivityUtils.getActivityList()
                                    for (activity in activityList) {
                                        activity.finish()
                                    }
                                }
                            }).create()

                        // 显示弹窗
                        dialog.show()
                    } catch (e: Exception) {
                        GL.e(TAG, "Failed to navigate back to login activity", e)
                    }
                }
            } else if (errorCode == HttpResponseCode.LOGOUT_ERROR.code) {
                // Unlike the invalid-token branch, no logout call is made here; only the dialog
                // and navigation run, and both are skipped when a Flutter page is in front.
                Handler(Looper.getMainLooper()).post {
                    try {
                        // 弹窗逻辑
                        if (FlutterPageActivity.isFront) return@post

                        val context = ActivityUtils.getTopActivity() as Context
                        val dialog = ImportantDialog.Builder(context)
                            .setTitleText(
                                GodSon.getGodSonContext().resources.getString(
                                    R.string.offline_reminder
                                )
                            )
                            .setContent(
                                GodSon.getGodSonContext().resources.getString(
                                    R.string.offline_reminder_desc
                                )
                            )
                            .setLevel(ImportantDialog.ImportantDialogLevel.Urgent)
                            .setOnConfirmListener(object : ImportantDialog.OnConfirmListener {
                                // Opens the login route with request code 1, unlike the 1111 used
                                // by the other branches, then finishes each listed activity.
                                override fun onClick(dialog: Dialog) {
                                    val options: FlutterBoostRouteOptions =
                                        FlutterBoostRouteOptions.Builder()
                                            .pageName("/login")
                                            .arguments(HashMap<String?, Any?>())
                                            .requestCode(1)
                                            .build()
                                    FlutterBoost.instance().open(options)

                                    val activityList: MutableList<Activity> =
                                        ActivityUtils.getActivityList()
                                    for (activity in activityList) {
                                        activity.finish()
                                    }
                                }
                            }).create()

                        // 显示弹窗
                        dialog.show()
                    } catch (e: Exception) {
                        GL.e(TAG, "被踢下线处理失败", e)
                    }
                }
            } else if (errorCode == HttpResponseCode.USER_DOES_NOT_EXIST.code) {
                // This branch is not posted to the main looper, so navigation and finishing
                // activities run on whichever thread called errorHandling, with no dialog shown
                // first.
                val options: FlutterBoostRouteOptions = FlutterBoostRouteOptions.Builder()
                    .pageName("/login")
                    .arguments(HashMap<String?, Any?>())
                    .requestCode(1111)
                    .build()
                FlutterBoost.instance().open(options)

                val activityList: MutableList<Activity> = ActivityUtils.getActivityList()
                for (activity in activityList) {
                    activity.finish()
                }
            } else if (errorCode == HttpResponseCode.NETWORK_ERROR.code) {
                // Network errors show a fixed localized message instead of the event's own
                // description.
                Handler(Looper.getMainLooper()).post {
                    ToastUtils.show(
                        GodSon.getGodSonContext().getString(R.string.network_unreachable)
                    )
                }
            } else {
                // Every remaining non-success code shows the event's description as a toast, so an
                // unrecognized code still surfaces its own text.
                Handler(Looper.getMainLooper()).post {
                    ToastUtils.show(event.description)
                }
            }
        }
    }
}

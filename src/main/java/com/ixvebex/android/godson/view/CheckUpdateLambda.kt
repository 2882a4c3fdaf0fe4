/*
 * Suspend lambda object for a coroutine builder; it ignores the scope receiver and returns the
 * result of FirstActivity.checkUpdate.
 */
package com.ixvebex.android.godson.view

import com.ixvebex.android.godson.model.data.AppUpdateCheckingResult
import kotlinx.coroutines.CoroutineScope

internal class CheckUpdateLambda(val activity: FirstActivity) :
    suspend CoroutineScope.() -> AppUpdateCheckingResult {
    override suspend fun invoke(scope: CoroutineScope): AppUpdateCheckingResult {
        return activity.checkUpdate()
    }
}

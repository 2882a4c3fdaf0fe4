/*
 * Abstract base for core classes. It holds the Context weakly and runs registered
 * CoreScheduledChecker instances on its own single-thread scheduler. It also turns IMappable data
 * plus a FlashCoreError into a callback invocation or a CoreAPIResult, with null data becoming an
 * empty map.
 */
package com.ixvebex.android.godson.core.infrastructure;

import android.content.Context;

import com.ixvebex.android.godson.core.CoreAPICallback;
import com.ixvebex.android.godson.core.CoreAPIResult;
import com.ixvebex.android.godson.core.CoreCallbackException;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.dtos.IMappable;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract class BaseCore {
    private static final String TAG = "BaseCore";

    /**
     * Held weakly, so getApplicationContext returns null once the Context has been collected.
     */
    private final WeakReference<Context> contextRef;

    private final ScheduledExecutorService coreLooper;

    /**
     * Copy-on-write lets scheduleChecker add entries while the loop iterates, and a duplicate
     * checker is kept once.
     */
    private final Set<CoreScheduledChecker> scheduledCheckers = new CopyOnWriteArraySet<>();

    public BaseCore(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.coreLooper = Executors.newSingleThreadScheduledExecutor();
        // Ticks every 1 ms on one thread, so the checks run one after another and never overlap.
        this.coreLooper.scheduleAtFixedRate(
                () -> {
                    // A throwing checker skips the rest of that tick, and catching the exception
                    // keeps later ticks scheduled.
                    try {
                        for (CoreScheduledChecker checker : scheduledCheckers) {
                            checker.check();
                        }
                    } catch (Exception e) {
                        CoreLog.e(TAG, "Exception:" + e.getClass().getSimpleName() +
                                " is throw during BaseCore checkers Looper.", e);
                    }
                },
                1, 1, TimeUnit.MILLISECONDS);
    }

    protected void scheduleChecker(CoreScheduledChecker checker) {
        scheduledCheckers.add(checker);
    }

    protected CoreAPIResult callMeLaterResult() {
        return handleResult(null, FlashCoreError.SERVICES_RESTARTING);
    }

    protected void handleCallbackSuccessfully(CoreAPICallback callback, IMappable data) {
        handleCallback(callback, data, FlashCoreError.SUCCESS);
    }

    protected void handleCallback(CoreAPICallback callback, IMappable data, FlashCoreError error) {
        if (callback != null) {
            try {
                callback.callback(data == null ? new HashMap<>() : data.toMappable(),
                        error.getCode(), error.getMessage());
            } catch (Exception e) {
                // Any exception from the callback is rethrown wrapped in CoreCallbackException.
                throw new CoreCallbackException(e);
            }
        }
    }

    protected CoreAPIResult handleResult(IMappable data, FlashCoreError error) {
        return new CoreAPIResult(
                data == null ? new HashMap<>() : data.toMappable(),
                error.getCode(), error.getMessage());
    }

    public Context getApplicationContext() {
        return contextRef.get();
    }

}

package com.ixvebex.android.godson.core.services;

import android.content.Context;

public class BaseCoreManager {

    private static final String TAG = "BaseManager";

    /**
     * Application context.
     */
    private final Context applicationContext;

    /**
     * Base constructor.
     *
     * @param context The application context.
     */
    protected BaseCoreManager(Context context) {
        this.applicationContext = context;
    }

    /**
     * Get the context this manager was built with.
     *
     * @return Application context.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

}

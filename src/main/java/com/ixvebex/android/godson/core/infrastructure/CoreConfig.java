package com.ixvebex.android.godson.core.infrastructure;

/**
 * Please put only very common and necessary config in this file, which is known as Core Config. These
 * config will not affect the core functions, normally will be used by management layer. These config
 * are not intended to be changed at runtime by amount of logic, so this config class is not designed
 * to be a storage or something like that.
 */
class CoreConfig {

    // UMeng App ID
    public static final String UMENG_APP_ID = "YOUR_UMENG_APP_ID";
    // UMeng Secret for Push
    public static final String UMENG_PUSH_SECRET = "YOUR_UMENG_PUSH_SECRET";
}

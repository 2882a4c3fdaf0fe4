// Stand-in for UMeng's MobclickAgent, written for this project: analytics are not collected, every
// call does nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        AUTO,
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onProfileSignIn(String userId) {
    }
}

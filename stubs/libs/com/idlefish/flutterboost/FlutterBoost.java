/*
 * Stand-in for FlutterBoost, written for this project. There is no Flutter engine: setup() makes
 * the one shared FlutterEngine stand-in (which carries the messenger of the MethodChannels), tracks
 * the current activity, and hands the engine to the callback. open() hands a page name starting
 * with "/" (a Flutter page) to the delegate's pushFlutterRoute and any other to its pushNativeRoute.
 * sendEventToFlutter records the event on the engine's messenger, channel "flutter_boost".
 */
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private FlutterBoostDelegate delegate;
    private FlutterEngine engine;
    private volatile Activity currentActivity;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        engine = new FlutterEngine(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        callback.onStart(engine);
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public Activity currentActivity() {
        return currentActivity;
    }

    public void open(FlutterBoostRouteOptions options) {
        if (options.pageName().startsWith("/")) {
            delegate.pushFlutterRoute(options);
        } else {
            delegate.pushNativeRoute(options);
        }
    }

    public void sendEventToFlutter(String key, Map<String, Object> args) {
        engine.getDartExecutor().send("flutter_boost", new MethodCall(key, args));
    }

    public interface Callback {
        void onStart(FlutterEngine engine);
    }
}

/*
 * Stand-in for Flutter's BinaryMessenger, written for this project. There is no Dart side: the
 * messenger keeps the handler each MethodChannel registers, so that code standing in for the
 * Flutter page can call it (callFromFlutter), and it records each call sent toward Flutter
 * (sentToFlutter) and logs it.
 */
package io.flutter.plugin.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<MethodCall> sent = new ArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Records a call going to Flutter on the named channel. */
    public void send(String channel, MethodCall call) {
        Log.i("FlutterStandIn", "-> Flutter [" + channel + "] " + call);
        synchronized (sent) {
            sent.add(call);
        }
    }

    /** Calls the channel's handler as a Flutter page would; false when no handler is registered. */
    public boolean callFromFlutter(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }

    /** The calls sent toward Flutter so far, oldest first. */
    public List<MethodCall> sentToFlutter() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}

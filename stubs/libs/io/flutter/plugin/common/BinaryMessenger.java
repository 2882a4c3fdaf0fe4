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

    /**
     * Calls the channel's handler as a Flutter page would; false when no handler is registered. As
     * the engine does, a success value that the standard codec cannot carry (anything but null,
     * Boolean, numbers, String, arrays, List and Map of these) becomes an "error" reply.
     */
    public boolean callFromFlutter(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                if (encodable(value)) {
                    result.success(value);
                } else {
                    result.error("error", "Unsupported value: '" + value + "' of type '" + value.getClass() + "'", null);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                result.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                result.notImplemented();
            }
        });
        return true;
    }

    private static boolean encodable(Object value) {
        if (value instanceof List) {
            return ((List<?>) value).stream().allMatch(BinaryMessenger::encodable);
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().allMatch(e -> encodable(e.getKey()) && encodable(e.getValue()));
        }
        return value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
            || value instanceof Double || value instanceof java.math.BigInteger || value instanceof String
            || value instanceof byte[] || value instanceof int[] || value instanceof long[] || value instanceof double[]
            || value instanceof float[];
    }

    /** The calls sent toward Flutter so far, oldest first. */
    public List<MethodCall> sentToFlutter() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}

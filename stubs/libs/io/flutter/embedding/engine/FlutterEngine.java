// Stand-in for Flutter's FlutterEngine, written for this project: no Dart code runs; the engine
// only carries the messenger that MethodChannels use (see BinaryMessenger).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

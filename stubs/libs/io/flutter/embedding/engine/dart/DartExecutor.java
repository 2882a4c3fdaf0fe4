// Stand-in for Flutter's DartExecutor, written for this project: no Dart code runs; it is the
// engine's messenger (see BinaryMessenger).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor extends BinaryMessenger {
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }
}

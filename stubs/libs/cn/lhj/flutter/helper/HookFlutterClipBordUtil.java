// Stand-in for HookFlutterClipBordUtil, written for this project: it patches the Flutter engine's
// clipboard handling, and there is no Flutter engine here, so it does nothing.
package cn.lhj.flutter.helper;

import io.flutter.embedding.engine.FlutterEngine;

public class HookFlutterClipBordUtil {
    public static void hookClipBoard(FlutterEngine flutterEngine) {
    }
}

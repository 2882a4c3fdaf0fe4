// Stand-in for Flutter's FlutterActivityLaunchConfigs, written for this project (no Flutter engine here).
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque,
        transparent
    }
}

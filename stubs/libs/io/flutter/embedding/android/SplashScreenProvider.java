// Stand-in for Flutter's SplashScreenProvider, written for this project (no Flutter engine here).
package io.flutter.embedding.android;

public interface SplashScreenProvider {
    SplashScreen provideSplashScreen();
}

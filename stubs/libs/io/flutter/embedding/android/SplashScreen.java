// Stand-in for Flutter's SplashScreen, written for this project (no Flutter engine here, so no
// splash is shown).
package io.flutter.embedding.android;

public interface SplashScreen {
}

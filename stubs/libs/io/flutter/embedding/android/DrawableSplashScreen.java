// Stand-in for Flutter's DrawableSplashScreen, written for this project (no Flutter engine here).
package io.flutter.embedding.android;

import android.graphics.drawable.Drawable;

public class DrawableSplashScreen implements SplashScreen {
    public DrawableSplashScreen(Drawable drawable) {
    }
}

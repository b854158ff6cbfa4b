package app;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric, which has no native library directory for Fresco's SoLoader.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Set before super.onCreate, so it is in place for everything App starts there.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

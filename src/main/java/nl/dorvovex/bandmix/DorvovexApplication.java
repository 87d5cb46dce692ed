package nl.dorvovex.bandmix;

import android.app.Application;

/// The Android application.
public final class DorvovexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once per process, before any activity, service or receiver starts.
        BandNetwork.INSTANCE.start(this);
    }
}

package com.motorola.motofmradio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.motorola.android.fmradio.FMRadioDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/**
 * The phone's part under Robolectric, for the start and the tests: it loads the vendor's resource
 * package into the app's resources and puts the FM tuner device on air with the given stations,
 * bound by the vendor FM service's action. ShadowPhoneContext runs the app's own services.
 */
public final class Phone {

    public static final String FM_SERVICE_ACTION = "com.motorola.android.fmradio.FMRADIO_SERVICE";

    private Phone() {
    }

    /** stations: comma separated, each freq[:PS[:RT[:call sign[:PTY]]]], e.g. "98100:ROCK:Hits:KROK:5". */
    public static FMRadioDevice setUp(String stations) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPhoneContext.stopAll();
        app.getAssets().addAssetPath(new File("target/vendor-res.apk").getAbsolutePath());
        FMRadioDevice device = new FMRadioDevice();
        for (String station : stations.split(",")) {
            if (!station.trim().isEmpty()) {
                String[] field = (station.trim() + "::::").split(":", -1);
                device.putStation(Integer.parseInt(field[0]), text(field[1]), text(field[2]), text(field[3]),
                        field[4].isEmpty() ? 0 : Integer.parseInt(field[4]));
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(FM_SERVICE_ACTION),
                new ComponentName("com.motorola.android.fmradio", "FMRadioService"), device);
        return device;
    }

    private static String text(String field) {
        return field.isEmpty() ? null : field;
    }

    /** Runs the main thread for a few seconds as the phone would: a task at a time, the clock moving on. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 3000;
        while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            looper.runOneTask();
        }
    }
}

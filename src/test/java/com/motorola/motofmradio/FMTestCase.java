/*
 * Base for the tests here. They run under Robolectric with native graphics, and before each test
 * the shared presets are dropped and a simulated tuner with three stations on air is set up.
 * openPlayer saves the start frequency, builds the player, settles it and draws it once. card
 * reads a view of the tuned card, and service reports whether the service still runs.
 */
package com.motorola.motofmradio;

import static com.motorola.motofmradio.start.Phone.settle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.motorola.android.fmradio.FMRadioDevice;
import com.motorola.motofmradio.start.Phone;
import com.motorola.motofmradio.start.ShadowPhoneContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The phone of the start, with three stations on air, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FMTestCase {

    protected Application app;

    protected FMRadioDevice device;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // Drops the presets singleton an earlier test may have filled, so that each test starts
        // with no presets.
        FMPresets.getInstance(app).onDestroy();
        // Three stations on air, at 98100, 101300 and 105100. The first carries the RDS texts the
        // player tests expect.
        device = Phone.setUp("98100:ROCK FM:Hits all day:KROK:5,101300,105100:NEWS 24:Headlines::1");
    }

    /**
     * The player's own preferences file, which holds current_freq, volume and freq_band_selected.
     */
    protected SharedPreferences playerPrefs() {
        return app.getSharedPreferences("motofmradio.FMPlayer", Context.MODE_PRIVATE);
    }

    /** Opens the player at freq, lets the tuner power on and draws the screen once. */
    protected ActivityController<FMPlayer> openPlayer(int freq) {
        // commit writes synchronously, so the frequency is stored before the player is built.
        playerPrefs().edit().putInt("current_freq", freq).commit();
        ActivityController<FMPlayer> player = Robolectric.buildActivity(FMPlayer.class).setup();
        // Settles so that the tuner's power-on and tuning have run before the caller asserts.
        settle();
        View screen = player.get().getWindow().getDecorView();
        // Draws the decor view once into a bitmap of its own size, so drawing code has run before
        // the test acts.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return player;
    }

    /** The text a view of the tuned card shows. */
    protected static String card(Activity player, int id) {
        return ((TextView) player.findViewById(R.id.card_tuned).findViewById(id)).getText().toString();
    }

    protected static MotoFMPlayerService service() {
        // Null once the service has stopped.
        return ShadowPhoneContext.running(MotoFMPlayerService.class);
    }
}

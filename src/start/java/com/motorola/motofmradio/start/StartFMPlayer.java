/*
 * A JUnit run under Robolectric with native graphics. It builds the phone, creates and resumes
 * FMPlayer, drains the main looper, prints four text fields of the tuned card and renders the
 * whole window into a PNG.
 */
package com.motorola.motofmradio.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.motorola.motofmradio.FMPlayer;
import com.motorola.motofmradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: opens FMPlayer on a phone whose FM tuner has the stations of -Dstations on air,
 * lets the power-on sequence run, prints what the player shows and writes target/fmplayer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFMPlayer {

    @Test
    public void start() throws Exception {
        // Without the property the tuner has no station on air.
        Phone.setUp(System.getProperty("stations", ""));
        FMPlayer player = Robolectric.buildActivity(FMPlayer.class).setup().get();
        // settle runs the posted onServiceConnected and the broadcasts it leads to, so the card
        // shows what the service reported rather than only the saved frequency.
        Phone.settle();

        View card = player.findViewById(R.id.card_tuned);
        System.out.println("FM player shows: frequency " + text(card, R.id.fm_card_freq)
                + " | station name " + text(card, R.id.fm_card_rds_pi) + " | PS " + text(card, R.id.fm_card_rds_ps)
                + " | RT " + text(card, R.id.fm_card_rds_rt));

        View screen = player.getWindow().getDecorView();
        // Sized from the decor view, which setup has already measured and laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/fmplayer.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/fmplayer.png");
    }

    private static String text(View card, int id) {
        // Throws when id is not a TextView inside card.
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}

/*
 * Runs each player job end to end on the simulated phone from FMTestCase: start, dial drag, seek,
 * scan, mute, volume, routing, favourites, naming, exit and a refused frequency. Each test opens
 * the player at a saved frequency, then acts through its views, the options menu or key events. It
 * calls settle so that work queued on the main looper finishes. It then checks the device, the
 * tuned card's text, the player preferences, toasts, dialogs and the notification. Presets and the
 * favourites table start empty for each test, so every test depends only on what it adds itself.
 */
package com.motorola.motofmradio;

import static com.motorola.motofmradio.start.Phone.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player's jobs, each from the start as a user runs it. */
public class FMPlayerTest extends FMTestCase {

    /**
     * The tests build or look up items with these ids, so they must match the ids the player gives
     * its options items. Routing and exit are found in the menu the player builds itself.
     */
    private static final int MENU_SCAN = Menu.FIRST;

    private static final int MENU_ROUTING = Menu.FIRST + 1;

    private static final int MENU_EXIT = Menu.FIRST + 4;

    @Test
    public void startPowersOnTunesTheSavedFrequencyAndShowsIt() {
        // One start powers on, tunes the saved 98100 at the default volume and fills the card with
        // the first station's RDS texts. It also posts the notification and sets the FM_launch
        // audio parameter to on.
        FMPlayer player = openPlayer(98100).get();

        assertTrue(device.isPowerOn());
        assertEquals(98100, device.getFrequency());
        assertEquals(FMPlayer.DEFAULT_VOICE_VOLUME, device.getVolume());
        assertEquals("98.1", card(player, R.id.fm_card_freq));
        assertEquals("KROK", card(player, R.id.fm_card_rds_pi));
        assertEquals("ROCK FM", card(player, R.id.fm_card_rds_ps));
        assertEquals("Hits all day", card(player, R.id.fm_card_rds_rt));
        Notification notification = notification();
        assertEquals("98.1 FM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("KROK", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("on", audio().getParameter("FM_launch"));
    }

    @Test
    public void draggingTheDialTunesTheSettledFrequencyAndSavesIt() {
        FMPlayer player = openPlayer(98100).get();
        View dial = player.findViewById(R.id.dial_tuner);

        // twelve 24 px tiles of 50 kHz to the left: 600 kHz up
        long down = SystemClock.uptimeMillis();
        // Touches at mid-height so the dial receives the gesture. x starts at 300, and each move
        // goes 24 px further left.
        float y = dial.getHeight() / 2f;
        dial.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Twelve moves of 24 px, 50 ms apart, cover 288 px, which is twelve tiles. At 50 kHz a
        // tile, that is 600 kHz up from 98100.
        for (int step = 1; step <= 12; step++) {
            dial.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
                    300 - step * 24, y, 0));
        }
        // Holds the final x of 12 (300 - 12 x 24) until the up. The dial settles at 98700 = 98100
        // + 12 x 50, tunes it and writes it to current_freq.
        dial.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_MOVE, 12, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(down, down + 910, MotionEvent.ACTION_UP, 12, y, 0));
        settle();

        assertEquals(98700, device.getFrequency());
        assertEquals("98.7", card(player, R.id.fm_card_freq));
        assertEquals(98700, playerPrefs().getInt("current_freq", 0));
    }

    @Test
    public void seekFindsTheNextStationWithTheSeekIndicator() {
        FMPlayer player = openPlayer(98100).get();
        View indicator = player.findViewById(R.id.fm_seek_icon);

        // The indicator shows as soon as the seek starts, before settle runs the search. Settling
        // lands on the next station up, 101300, and hides it again.
        player.findViewById(R.id.button_seek_plus).performClick();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        settle();
        assertEquals(101300, device.getFrequency());
        assertEquals("101.3", card(player, R.id.fm_card_freq));
        assertEquals(View.GONE, indicator.getVisibility());

        // Seeking down from 101300 finds 98100 again.
        player.findViewById(R.id.button_seek_minus).performClick();
        settle();
        assertEquals("98.1", card(player, R.id.fm_card_freq));
    }

    @Test
    public void theNextStartTunesTheStationSeekReached() {
        // The first run seeks to 101300, and the power button then closes the player. The
        // controller is torn down fully, so the next player is a fresh start.
        ActivityController<FMPlayer> first = openPlayer(98100);
        first.get().findViewById(R.id.button_seek_plus).performClick();
        settle();
        first.get().findViewById(R.id.fm_on_off).performClick();
        settle();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        // Built without openPlayer, so no current_freq is written beforehand. Tuning 101300
        // therefore shows that the seek result itself was saved.
        FMPlayer player = Robolectric.buildActivity(FMPlayer.class).setup().get();
        settle();
        assertEquals(101300, device.getFrequency());
        assertEquals("101.3", card(player, R.id.fm_card_freq));
    }

    @Test
    public void seekAtTheBandEdgeReportsTheLimit() {
        FMPlayer player = openPlayer(107900).get();

        // Seeking up from 107900 leaves the frequency unchanged. The last broadcast sent is the
        // seek-reached-limit action, and the indicator is hidden again.
        player.findViewById(R.id.button_seek_plus).performClick();
        settle();

        assertEquals(107900, device.getFrequency());
        assertEquals(MotoFMPlayerService.FM_SEEK_SUCCEED_AND_REACHLIMIT,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals(View.GONE, player.findViewById(R.id.fm_seek_icon).getVisibility());
    }

    @Test
    public void scanAddsEachStationFoundAndShowsTheCount() {
        FMPlayer player = openPlayer(87500).get();

        // A throwaway item with the scan id is enough for the handler. settle then runs the whole
        // scan from 87500.
        player.onOptionsItemSelected(new RoboMenu(player).add(0, MENU_SCAN, 0, ""));
        settle();

        // The scan stores all three stations on air as presets that are not favourites and toasts
        // the count. It ends tuned to the last station found, 105100, and saves that as
        // current_freq.
        FMPresets presets = FMPresets.getInstance(app);
        assertEquals(3, presets.getCount());
        assertEquals(101300, presets.get(1).freq);
        assertFalse(presets.get(1).getFavStationFlag());
        assertEquals("Found 3 stations", ShadowToast.getTextOfLatestToast());
        assertEquals("105.1", card(player, R.id.fm_card_freq));
        assertEquals(105100, playerPrefs().getInt("current_freq", 0));
    }

    @Test
    public void stoppingAScanShowsWhatWasFound() {
        FMPlayer player = openPlayer(87500).get();
        player.onOptionsItemSelected(new RoboMenu(player).add(0, MENU_SCAN, 0, ""));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals(0, FMPresets.getInstance(app).getCount());
        assertEquals(app.getString(R.string.fmradio_no_station_found_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteButtonMutesTheDeviceAndShowsTheState() {
        FMPlayer player = openPlayer(98100).get();
        TextView mute = (TextView) player.findViewById(R.id.fm_mute_unmute);

        // Each press toggles the device mute, and the button label then offers the opposite
        // action.
        mute.performClick();
        settle();
        assertTrue(device.isMuted());
        assertEquals("Unmute", mute.getText().toString());

        mute.performClick();
        settle();
        assertFalse(device.isMuted());
        assertEquals("Mute", mute.getText().toString());
    }

    @Test
    public void volumeKeysStepTheVolumeWithinItsRangeAndShowIt() {
        FMPlayer player = openPlayer(98100).get();

        // One step up from the default reaches the device, the saved volume preference and the
        // level bar in the volume toast.
        volumeKey(player, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(FMPlayer.DEFAULT_VOICE_VOLUME + 1, device.getVolume());
        assertEquals(FMPlayer.DEFAULT_VOICE_VOLUME + 1, playerPrefs().getInt("volume", 0));
        assertEquals(FMPlayer.DEFAULT_VOICE_VOLUME + 1,
                ((ProgressBar) ShadowToast.getLatestToast().getView().findViewById(R.id.level)).getProgress());

        // Keys step from the stored volume. Stored at 15, up stays at 15, so 15 is the top; stored
        // at 0, down stays at 0.
        playerPrefs().edit().putInt("volume", 15).commit();
        volumeKey(player, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(15, device.getVolume());
        playerPrefs().edit().putInt("volume", 0).commit();
        volumeKey(player, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, device.getVolume());
    }

    /**
     * Sends a key down and a key up, as a real press does, then settles so the change reaches the
     * device.
     */
    private static void volumeKey(Activity player, int keyCode) {
        player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    @Test
    public void speakerAndHeadsetMenuRoutesTheAudio() {
        FMPlayer player = openPlayer(98100).get();
        Menu menu = new RoboMenu(player);
        // Builds the player's own menu so that findItem returns its real routing item.
        player.onCreateOptionsMenu(menu);

        // The first pick routes to the speaker, and onPrepareOptionsMenu retitles the item to
        // offer the headset. A second pick routes back to the wired headphones.
        player.onOptionsItemSelected(menu.findItem(MENU_ROUTING));
        player.onPrepareOptionsMenu(menu);
        assertEquals("DEVICE_OUT_SPEAKER", audio().getParameter("FM_routing"));
        assertEquals(app.getString(R.string.switch_to_headset), menu.findItem(MENU_ROUTING).getTitle().toString());

        player.onOptionsItemSelected(menu.findItem(MENU_ROUTING));
        assertEquals("DEVICE_OUT_WIRED_HEADPHONE", audio().getParameter("FM_routing"));
    }

    @Test
    public void favouriteIconAddsAndRemovesTheStationWithItsRds() {
        FMPlayer player = openPlayer(98100).get();
        View favIcon = player.findViewById(R.id.card_tuned).findViewById(R.id.fm_fav_icon);

        // Marking a favourite copies the tuned station's RDS into preset 0: PTY 37 named Rock. The
        // table stores the PI text KROK for 98100, and a toast confirms it.
        favIcon.performClick();
        FMPresets presets = FMPresets.getInstance(app);
        assertTrue(presets.get(0).getFavStationFlag());
        assertEquals(37, presets.get(0).pty); // RBDS: PTY 5 + 32
        assertEquals("Rock", presets.get(0).ptyString);
        assertEquals("KROK", FMUtil.dbQueryFreq(app.getContentResolver(), 98100));
        assertEquals(app.getString(R.string.fm_fav_added), ShadowToast.getTextOfLatestToast());

        // A second click clears the flag, deletes the table row and shows the removed toast.
        favIcon.performClick();
        assertFalse(presets.get(0).getFavStationFlag());
        assertNull(FMUtil.dbQueryFreq(app.getContentResolver(), 98100));
        assertEquals(app.getString(R.string.fm_fav_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesViewShowsPresetCardsWhoseLongPressTunes() {
        // Two favourite presets exist before the player opens, so the favourites view shows two
        // cards.
        FMPresets.getInstance(app).addStation(new FMStation(98100), true);
        FMPresets.getInstance(app).addStation(new FMStation(105100), true);
        FMPlayer player = openPlayer(98100).get();

        // The mode switch hides the dial and shows the favourites. The cards sit in the first
        // child of the flow view.
        player.findViewById(R.id.touch_switch_mode).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.dial_tuner).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.fm_favorites_container).getVisibility());
        ViewGroup cards = (ViewGroup) ((ViewGroup) player.findViewById(R.id.fm_motoflowview)).getChildAt(0);
        assertEquals(2, cards.getChildCount());

        // A long press on the second card tunes its station, 105100, and the tuned card follows.
        cards.getChildAt(1).performLongClick();
        settle();
        assertEquals(105100, device.getFrequency());
        assertEquals("105.1", card(player, R.id.fm_card_freq));
        View preset = cards.getChildAt(0);
        // The favourite icon must lie wholly to the right of the frequency text on a preset card,
        // so the two do not overlap.
        assertTrue(preset.findViewById(R.id.fm_fav_icon).getLeft() >= preset.findViewById(R.id.fm_card_freq).getRight());

        // the favourite icon of a preset card takes that station off
        cards.getChildAt(0).findViewById(R.id.fm_fav_icon).performClick();
        assertFalse(FMPresets.getInstance(app).get(0).getFavStationFlag());
        assertTrue(FMPresets.getInstance(app).get(1).getFavStationFlag());
    }

    @Test
    public void longPressOnTheCardNamesTheStation() {
        FMPlayer player = openPlayer(101300).get();
        // Makes 101300 a favourite first, so the name saved later has both a preset and a table
        // row to update.
        player.findViewById(R.id.card_tuned).findViewById(R.id.fm_fav_icon).performClick();

        View card = player.findViewById(R.id.card_tuned);
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 10, 0));
        // A down that is cancelled at once must not open the editor. Only a down that is still
        // held when settle runs starts it.
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_CANCEL, 20, 10, 0));
        settle();
        assertNull(shadowOf(player).getNextStartedActivityForResult());

        down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 10, 0));
        settle();
        // The editor is started for a result, and the test builds the editor from that same
        // intent.
        Intent edit = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(FMEditStationNameActivity.class.getName(), edit.getComponent().getClassName());

        FMEditStationNameActivity editor = Robolectric.buildActivity(FMEditStationNameActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.fm_station_nickname)).setText("Jazz Corner ");
        editor.findViewById(R.id.fm_edit_save_btn).performClick();
        // receiveResult hands the editor's result code and data back to the player, as the system
        // would.
        shadowOf(player).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // "Jazz Corner " arrives trimmed, in both the preset's nickname and the table.
        assertEquals("Jazz Corner", FMPresets.getInstance(app).get(0).nickName);
        assertEquals("Jazz Corner", FMUtil.dbQueryFreq(app.getContentResolver(), 101300));
    }

    @Test
    public void exitPowersDownCancelsTheNotificationAndCloses() {
        ActivityController<FMPlayer> player = openPlayer(98100);
        Menu menu = new RoboMenu(player.get());
        player.get().onCreateOptionsMenu(menu);

        // Exit finishes the player, powers the device down, stops the service, removes the
        // notification and sets FM_launch to off.
        player.get().onOptionsItemSelected(menu.findItem(MENU_EXIT));
        settle();

        assertTrue(player.get().isFinishing());
        assertFalse(device.isPowerOn());
        assertNull(service());
        assertNull(notification());
        assertEquals("off", audio().getParameter("FM_launch"));
    }

    @Test
    public void aFrequencyTheTunerRefusesShowsTheErrorAndCloses() {
        // The tuner refuses 120000 at start, so the error dialog shows. Its positive button closes
        // the player with the device off.
        FMPlayer player = openPlayer(120000).get();

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.fm_service_start_error_msg), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(player.isFinishing());
        assertFalse(device.isPowerOn());
    }

    /**
     * The player's notification is posted under the id R.string.fmradio_service_label. Null means
     * none is showing.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.fmradio_service_label);
    }

    /**
     * Shadow of the audio manager, whose parameters record what the player set.
     */
    private org.robolectric.shadows.ShadowAudioManager audio() {
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
    }
}

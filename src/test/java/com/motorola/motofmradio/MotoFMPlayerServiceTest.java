/*
 * Checks the service as its clients other than the player see it: widget and lockscreen intents;
 * headset, call, alarm, audio-path and command broadcasts; and the binder interface.
 * startFromWidget delivers an action through startService and settles. Broadcast steps settle the
 * same way before the device is read. answer runs a binder call on a worker thread while the test
 * thread keeps the main looper turning.
 */
package com.motorola.motofmradio;

import static com.motorola.motofmradio.start.Phone.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.FutureTask;

/** What the service does for the widget, the lockscreen, the system and other clients. */
public class MotoFMPlayerServiceTest extends FMTestCase {

    private void startFromWidget(String action) {
        // Sends the action as an explicit start of the service, then settles so the tuner work it
        // queues has run.
        app.startService(new Intent(action).setClass(app, MotoFMPlayerService.class));
        settle();
    }

    @Test
    public void widgetPowersOnInTheBackgroundStepsThroughFavouritesAndQuits() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        for (int freq : new int[] { 98100, 101300, 105100 }) {
            // The widget steps through the favourites table rather than the presets, so the
            // stations are inserted there.
            FMUtil.dbAddOneStation(app.getContentResolver(), new FMStation(freq));
        }
        playerPrefs().edit().putInt("current_freq", 98100).commit();

        startFromWidget(MotoFMPlayerService.WIDGET_FM_PLAY_STOP);
        assertTrue(device.isPowerOn());
        assertEquals(98100, device.getFrequency());

        // the table lists the newest first: 105.1, 101.3, 98.1, and next wraps around
        startFromWidget(MotoFMPlayerService.WIDGET_FM_PLAY_NEXT);
        // From 98100, next goes to 105100, the first row. The lockscreen action steps the same way
        // to 101300, and previous goes back to 105100.
        assertEquals(105100, device.getFrequency());
        startFromWidget(MotoFMPlayerService.LOCKSCREEN_FM_PLAY_NEXT);
        assertEquals(101300, device.getFrequency());
        startFromWidget(MotoFMPlayerService.WIDGET_FM_PLAY_PREV);
        assertEquals(105100, device.getFrequency());

        // Play/stop while on powers down and stops the service.
        startFromWidget(MotoFMPlayerService.WIDGET_FM_PLAY_STOP);
        assertFalse(device.isPowerOn());
        assertNull(service());

        startFromWidget(MotoFMPlayerService.WIDGET_FM_PLAY_STOP);
        assertTrue(device.isPowerOn());
        // The stop broadcast also ends a radio that the widget started.
        app.sendBroadcast(new Intent("com.motorola.fmradio.service.stop"));
        settle();
        assertFalse(device.isPowerOn());
        assertNull(service());
    }

    @Test
    public void widgetIsRefusedWithoutAHeadsetOrInAirplaneMode() {
        // Without a headset the start is refused with a toast. With a headset but in airplane mode
        // it is refused with another toast, and no service is left running.
        startFromWidget(MotoFMPlayerService.WIDGET_FM_PLAY_STOP);
        assertFalse(device.isPowerOn());
        assertEquals(app.getString(R.string.headphones_required_msg), ShadowToast.getTextOfLatestToast());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        startFromWidget(MotoFMPlayerService.WIDGET_FM_PLAY_STOP);
        assertFalse(device.isPowerOn());
        assertEquals(app.getString(R.string.fm_airplane_mode), ShadowToast.getTextOfLatestToast());
        assertNull(service());
    }

    @Test
    public void eventsThatEndTheRadioCloseThePlayer() {
        // A headset unplug, a pause service command, a stop command, music playing elsewhere and
        // airplane mode each end the radio.
        Intent[] events = {
            new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0),
            new Intent(MotoFMPlayerService.SERVICECMD).putExtra("command", "pause"),
            new Intent("com.motorola.fmradio.command").putExtra("command", "stop"),
            new Intent(MotoFMPlayerService.ACTION_MUSIC_PLAYSTATE_CHANGED),
            new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED) };
        for (Intent event : events) {
            ActivityController<FMPlayer> player = openPlayer(98100);
            // For the last two events, the state they announce is set before the broadcast is
            // sent.
            if (event.getAction().equals(MotoFMPlayerService.ACTION_MUSIC_PLAYSTATE_CHANGED)) {
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
            } else if (event.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
            }
            app.sendBroadcast(event);
            settle();
            // The action is the assertion message, so a failure names the event that did not close
            // the player.
            assertTrue(event.getAction(), player.get().isFinishing());
            assertFalse(event.getAction(), device.isPowerOn());
            assertNull(service());
        }
    }

    @Test
    public void callsAlarmsAndCommandsMuteAndRestore() {
        openPlayer(98100);
        int volume = FMPlayer.DEFAULT_VOICE_VOLUME;

        // Ringing mutes and idle unmutes. An alarm start drops the volume to 0 and its end
        // restores the default. A busy audio path mutes until it is free again.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        settle();
        assertTrue(device.isMuted());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        settle();
        assertFalse(device.isMuted());

        app.sendBroadcast(new Intent(MotoFMPlayerService.FM_ALARM_EVENT).putExtra("alarm_event",
                MotoFMPlayerService.FM_ALARM_EVENT_START));
        settle();
        assertEquals(0, device.getVolume());
        app.sendBroadcast(new Intent(MotoFMPlayerService.FM_ALARM_EVENT).putExtra("alarm_event",
                MotoFMPlayerService.FM_ALARM_EVENT_END));
        settle();
        assertEquals(volume, device.getVolume());

        app.sendBroadcast(new Intent(MotoFMPlayerService.ACTION_AUDIOPATH_BUSY));
        settle();
        assertTrue(device.isMuted());
        app.sendBroadcast(new Intent(MotoFMPlayerService.ACTION_AUDIOPATH_FREE));
        settle();
        assertFalse(device.isMuted());

        // Mute and unmute commands on the command action drive the same device mute.
        app.sendBroadcast(new Intent("com.motorola.fmradio.command").putExtra("command", "mute"));
        settle();
        assertTrue(device.isMuted());
        app.sendBroadcast(new Intent("com.motorola.fmradio.command").putExtra("command", "unmute"));
        settle();
        assertFalse(device.isMuted());
    }

    @Test
    public void aClientPowersOffAndOnAgainAndTheServiceEndsWithOneUnbind() throws Exception {
        ActivityController<FMPlayer> player = openPlayer(98100);
        MotoFMPlayerService service = service();
        // Wraps the service's own binder with asInterface, as a client would, so the calls run in
        // the same process.
        IMotoFMPlayerService binder = IMotoFMPlayerService.Stub.asInterface(service.onBind(new Intent()));

        // Powering off, powering on and tuning through the binder each act on the device once
        // settled.
        assertTrue(binder.powerOff());
        settle();
        assertFalse(binder.isPowerOn());
        assertTrue(binder.powerOn());
        settle();
        assertTrue(binder.tune(101300));
        settle();
        assertEquals(101300, device.getFrequency());
        assertTrue(binder.powerOff());

        // Closing the player with the power button ends the service.
        player.get().findViewById(R.id.fm_on_off).performClick();
        settle();
        assertNull(service());
        // unbound once since its last bind, not again at the service's end
        assertEquals(1, Collections.frequency(shadowOf(app).getUnboundServiceConnections(), service.mConnection));
    }

    @Test
    public void rdsTextAndValueAnswerWithTheCurrentRdsData() throws Exception {
        openPlayer(98100);
        IMotoFMPlayerService binder = IMotoFMPlayerService.Stub.asInterface(service().onBind(new Intent()));

        // Ids 4, 5 and 6 answer with the PS, RT and PI texts of the tuned station, and id 7 with
        // its PTY value, 37.
        assertEquals("ROCK FM", rds(binder, 4));
        assertEquals("Hits all day", rds(binder, 5));
        assertEquals("KROK", rds(binder, 6));
        assertEquals(37, (int) answer(new FutureTask<Integer>(() -> binder.getRdsValue(7))));
    }

    /**
     * Runs getRdsText on a worker thread through answer.
     */
    private static String rds(IMotoFMPlayerService binder, int id) throws Exception {
        return answer(new FutureTask<String>(() -> binder.getRdsText(id)));
    }

    /** A client on another thread waits for the service's main thread. */
    private static <T> T answer(FutureTask<T> call) throws Exception {
        // The call waits on the main thread. If the test thread blocked on get instead, the main
        // looper would never run, so it idles the looper in a loop until the task is done.
        new Thread(call).start();
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // get returns the call's result, or throws ExecutionException wrapping whatever the call
        // threw.
        return call.get();
    }
}

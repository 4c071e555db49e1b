/*
 * Runs the FM player's background service: it binds to the FM radio service, sends it tune, seek,
 * scan, volume, mute, band and RDS commands, and turns results from onCommandComplete into
 * broadcasts, a notification and saved station preferences. Binder calls go to mServiceState,
 * where only the READY object acts; other states reject commands or return cached fields. While
 * mTuneFirst is false, callbacks chain power-up: audio mode, band if it differs, RDS enable, whose
 * completion switches to READY and tunes the saved frequency. System broadcasts and queued
 * commands run on mHandler, and RDS getters block on mLock until it answers.
 */
package com.motorola.motofmradio;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.motorola.android.fmradio.IFMRadioService;
import com.motorola.android.fmradio.IFMRadioServiceCallback;
import com.motorola.blur.util.Logger;

/**
 * Background service that controls the FM radio hardware through IFMRadioService
 * and exposes the IMotoFMPlayerService interface to the FM player UI, the widget
 * and the lockscreen player.
 * <P>
 * Service states: UNINIT -> (power on, RDS enabled) -> INITED -> READY
 */
public class MotoFMPlayerService extends Service {

    /**
     * Extra name read from ACTION_FMRADIO_COMMAND intents; the receiver compares its value with
     * MUTE, UNMUTE and STOP, and any other value, or a missing extra, is ignored.
     */
    private static final String COMMAND = "command";

    private static final String TAG = "MotoFMPlayerService";

    /**
     * Set in mConnection.onServiceConnected and cleared on disconnect and in
     * FMStateReady.powerOff; every use checks it for null first, so commands issued before binding
     * completes are silently dropped.
     */
    private IFMRadioService mIFMRadioService = null;

    /**
     * Last frequency reported by the radio service, parsed from the value string of tune, seek and
     * scanning callbacks; it is what saveStationInfo stores and what RDS broadcasts carry as
     * FM_FREQ_KEY.
     */
    private int mCurFreq = 87500;

    /**
     * Frequency held before the most recent seek; comparing it with the new mCurFreq is how a seek
     * that stayed put at a band edge is detected.
     */
    private int mPreFreq = 87500;

    /**
     * Cached copy of the last volume passed through FMStateReady.setVolume; getVolume returns this
     * value without asking the radio, and volume-key or alarm changes do not update it.
     */
    private int mCurVolume = 0;

    /**
     * Cached mute mode from FMStateReady.setMute; when a phone call ends, the receiver reapplies
     * this value, so mutes applied directly by intents or calls are not remembered here.
     */
    private boolean misMuted = false;

    /**
     * True between FM_CMD_ENABLE_COMPLETE with a non-zero status and either
     * FM_CMD_DISABLE_COMPLETE or FMStateReady.powerOff; FMStateUNInit.powerOn refuses to bind
     * again while it is true.
     */
    private boolean misPowerOn = false;

    /**
     * False during power-up and true once FM_CMD_ENABLE_RDS_DONE has finished the sequence; tune,
     * band and audio-mode callbacks branch on it, and powerOff and onDestroy reset it so the next
     * power-on repeats the sequence.
     */
    private boolean mTuneFirst = false;

    private int mSeekStartFreq = mCurFreq;

    /**
     * Starts true and is recomputed on each headset-plug message; ACTION_SET_BAND falls back to
     * the speaker route when it is false.
     */
    private boolean mIsHeadsetPlugged = true;

    /**
     * Route chosen through setAudioRouting, compared with AudioManager_ROUTE_FM_HEADSET and
     * AudioManager_ROUTE_FM_SPEAKER when the route has to be reapplied after a call or a band
     * change.
     */
    private int mAudioRouting = AudioManager_ROUTE_FM_HEADSET;

    /**
     * Audio output mode parsed from the value of FM_CMD_GET_AUDIOMODE_DONE and
     * FM_CMD_AUDIO_MODE_CHANGED and returned unchanged by getAudioMode.
     */
    private int mAudioMode = 0;

    /**
     * Band index, -1 until onCreate calls getFMBand; seek completion uses it to index
     * FMPlayer.MAX_FREQUENCY and MIN_FREQUENCY, and the value 0 selects RBDS mode, PI handling and
     * the PTY offset.
     */
    private int mBand = -1;

    /** Allows FM to be used while airplane mode is on */
    private static boolean ENABLE_FM_IN_AIRPLANE_MODE;

    /** SharedPref listener and objects for changing the FM region */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener = null;

    /**
     * Default preferences holding the FM region key; fetched lazily in getFMBand, and the change
     * listener can only be registered once it is set.
     */
    private SharedPreferences dftSharedPref = null;

    // RDS variables
    /** RDS status */
    private int mRdsStatus = 0;

    /**
     * Station name fetched with getRDSStationName on PI and PS events; answered for RDS text id 6
     * and sent as the rds_text_id extra.
     */
    private String mRdsTextID = "";

    /**
     * Radio text from FM_CMD_RDS_RT_AVAILABLE, trimmed; answered for RDS text id 5.
     */
    private String mRdsTextDisplay = "";

    /**
     * Programme service text from FM_CMD_RDS_PS_AVAILABLE, trimmed; answered for RDS text id 4.
     */
    private String mRdsPS = "";

    /**
     * PTY code from FM_CMD_RDS_PTY_AVAILABLE, shifted by 32 in band 0; answered for RDS value id
     * 7.
     */
    private int mRdsValuePTY = 0;

    /**
     * Set through the binder's ignoreRdsEvent; while true the PI, PTY, PS and RT callbacks return
     * before touching any RDS field, the notification or the saved station name.
     */
    private boolean mIgnoreRdsEvent = false;

    /** Audio manager that we'll use to change the device from headset to speakerphone */
    private AudioManager am;

    private int mRouting;

    /** Wake lock to prevent the processor from going to sleep */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Replaced by a new panel on every onStart and null before the first one;
     * processVolumeKeyPress skips the on-screen update while it is null.
     */
    private VolumePanel mVolumePanel = null;

    /** App's context filter for specific FM-related intents */
    private BroadcastReceiver mReceiver = null;

    /** Internal service states and handling */
    public static final int SERVICE_INIT = 0;

    /**
     * Only held inside the FM_CMD_ENABLE_RDS_DONE callback, where the INITED object is created,
     * prepared and replaced by READY before the callback returns.
     */
    public static final int SERVICE_INITED = 1;

    public static final int SERVICE_READY = 2;

    public static final int SERVICE_STANDBY = 3;

    /**
     * Not a service state but a mHandler message code that calls stopSelf; it shares the handler's
     * code space with the ACTION_ and other message constants, so it must stay distinct from them.
     */
    private static final int SERVICE_SELFSTOP = 19;

    /**
     * State of FMStateUNInit and the base-class default; onBind and poweronByWidget only start
     * power-up from this state.
     */
    public static final int SERVICE_UNINIT = -1;

    /** Notification manager to display various notices */
    private NotificationManager mNM;

    /**
     * Plain main-thread handler used only to deliver favContentObserver change callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Current state object; the binder forwards every call to it. onCreate sets UNINIT, the
     * RDS-enable callback installs READY, and FMStateReady.powerOff returns to UNINIT.
     */
    private FMServiceStateBase mServiceState = null;

    /**
     * True until the first headset-plug message; because that broadcast is sticky, the first
     * message arrives right after registration, and an unplugged state then shows the softer
     * headphones_unplugged notice instead of headphones_required_msg.
     */
    private boolean isInitial = true;

    /**
     * Background flag set by poweronByWidget or the binder's setBGMode; while true, tune success
     * is not broadcast and FM_QUIT stops the service instead of being broadcast to a UI.
     */
    protected boolean mIsBGMode = false;

    /** HeadSet states */
    protected static final int STEREO_HEADSET = 1;

    protected static final int STEREO_HEADSET2 = 2;

    protected static final int OMTP_HEADSET = 3;

    /**
     * Last state extra of the headset-plug intent; the values 1, 2 and 3 count as a headset,
     * anything else as unplugged.
     */
    protected int mHeadset = -1;

    /***********************************************************************
     * GENERAL Keys and State class **********************************************************************
     */

    /*
     * Actions coming from widget to service
     */
    public static final String WIDGET_FM_PLAY_STOP = "com.motorola.music.fmTogglePlayStop";

    /**
     * PREV and NEXT from the widget and from the lockscreen are handled alike in onStart: power on
     * when there is no radio binding, otherwise step to the neighbouring favorite station through
     * mHandler.
     */
    public static final String WIDGET_FM_PLAY_PREV = "com.motorola.music.fmPrevFavSation";

    public static final String WIDGET_FM_PLAY_NEXT = "com.motorola.music.fmNextFavStation";

    /**
     * Broadcast the receiver listens for; it only posts ACTION_WIDGET_INIT_UPDATE, whose handler
     * case just logs.
     */
    public static final String WIDGET_FM_INIT_UPDATE = "com.motorola.music.fmWidgetInitUpdate";

    /**
     * Handled in onStart together with WIDGET_FM_PLAY_STOP: powers on when unbound, otherwise asks
     * the radio to quit through FM_QUIT.
     */
    public static final String LOCKSCREEN_FM_PLAY_STOP = "com.motorola.music.fmLockscreenTogglePlayStop";

    public static final String LOCKSCREEN_FM_PLAY_PREV = "com.motorola.music.fmLockScreenPrevFavSation";

    public static final String LOCKSCREEN_FM_PLAY_NEXT = "com.motorola.music.fmLockscreenNextFavStation";

    /**
     * MUTE and UNMUTE values of the COMMAND extra call the radio's setMute with 1 and 0 directly,
     * bypassing the state object and misMuted.
     */
    private static final String MUTE = "mute";

    private static final String UNMUTE = "unmute";

    private static final String STOP = "stop";

    /** Messages that are coming from the UI to the service */
    private static final int ACTION_WIDGET_PLAY_PREV = 20;

    private static final int ACTION_WIDGET_PLAY_NEXT = 21;

    private static final int ACTION_WIDGET_INIT_UPDATE = 22;

    private static final int ACTION_LOCKSCREEN_PLAYER_CHECK_STATUS = 23;

    private static final int ACTION_LOCKSCREEN_PLAYER_START = 24;

    /**
     * Message built by the receiver from FM_VOLUME_CHANGE, with arg1 holding the key type and arg2
     * 1 when the keyguard extra was true.
     */
    private static final int ACTION_FM_VOLUME_KEY_PRESSED = 25;

    /**
     * arg1 carries the alarm_event extra, or -1 when it is missing, which falls into the handler's
     * default case.
     */
    private static final int ACTION_FM_ALARM_EVENT = 26;

    /**
     * arg1 selects FM_MUSIC_PREVIEW_START or FM_MUSIC_PREVIEW_END; both are tracked in
     * mFMRadioMuteByInteraction.
     */
    private static final int ACTION_MUSIC_PREVIEW_EVENT = 27;

    /**
     * Posted when another player's play state changes; the handler quits FM only if music is
     * active at that moment.
     */
    private static final int MUSIC_PLAYSTATE_CHANGED = 18;

    public static final String FM_ENABLE_PREV_NEXT_KEY = "prevnextbutton";

    /**
     * Extra name under which notifyCmdResults attaches the frequency, parsed from the value it was
     * given, to seek, scan, tune and RDS broadcasts.
     */
    public static final String FM_FREQ_KEY = "freq";

    /**
     * Extra name for the band read back from the radio in FM_BAND_CHANGE broadcasts.
     */
    public static final String FM_BAND_KEY = "band";

    public static final String FM_STATION_PI_KEY = "station";

    /**
     * Boolean extra marking a music pause command as sent by this service; the SERVICECMD branch
     * of the receiver skips quitting FM when it is true, so pausing other music on headset plug-in
     * does not stop FM.
     */
    public static final String FM_MUSIC_STOP_KEY = "fm_stop_music";

    /**
     * Values of the type extra in FM_VOLUME_CHANGE; only the two KEY_DOWN values change the
     * volume, the KEY_UP values are just logged.
     */
    public static final int FM_VOLUME_DOWN_KEY_DOWN = 0;

    public static final int FM_VOLUME_DOWN_KEY_UP = 1;

    public static final int FM_VOLUME_UP_KEY_DOWN = 2;

    public static final int FM_VOLUME_UP_KEY_UP = 3;

    /**
     * Values of the alarm_event extra: START drops FM volume to 0, END restores the saved volume
     * unless a music preview still holds it down.
     */
    public static final int FM_ALARM_EVENT_START = 0;

    public static final int FM_ALARM_EVENT_END = 1;

    public static final int FM_MUSIC_PREVIEW_START = 0;

    public static final int FM_MUSIC_PREVIEW_END = 1;

    /**
     * Bitmask of reasons FM volume is currently forced to 0; the saved volume is restored only
     * when the mask returns to 0. Example: alarm start gives 1, preview start gives 3, alarm end
     * leaves 2 and keeps silence, preview end gives 0 and calls resetVolume.
     */
    private int mFMRadioMuteByInteraction = 0;

    public static final int FM_RADIO_MUTE_BY_ALARM = 1 << 0;

    public static final int FM_RADIO_MUTE_BY_MUSIC_PREVIEW = 1 << 1;

    /** Lock */
    private final Object mLock = new Object();

    /**
     * Answer slot for getRdsText, written by the handler while holding mLock and read by the
     * waiting caller after it wakes.
     */
    private static String mRdsText = "";

    /**
     * Answer slot for getRdsValue, filled the same way as mRdsText.
     */
    private static int mRdsValue = 0;

    /**
     * Public route codes accepted by setAudioRouting; audioPrepare treats only the speaker value
     * specially, so any value other than 1 routes to the headset.
     */
    public static int AudioManager_ROUTE_FM_HEADSET = 0;

    public static int AudioManager_ROUTE_FM_SPEAKER = 1;

    /***********************************************************************
     * Actions from service to UI, results of various commands
     **********************************************************************
     */

    /** Power ON/OFF */
    /** Power on sequence completed */
    public static final String FM_POWERON_SUCCESS = "com.motorola.fmradio.poweronsuccess";

    public static final String FM_OPEN_SUCCEED = "com.motorola.fmradio.opensucceed";

    /** Enabling the FM radio failed */
    public static final String FM_OPEN_FAILED = "com.motorola.fmradio.openfailed";

    /** Tune/Seek results */
    /** This is called when tune is complete */
    public static final String FM_TUNE_SUCCEED = "com.motorola.fmradio.tunesucceed";

    /** Called on seek complete successfully */
    public static final String FM_SEEK_SUCCEED = "com.motorola.fmradio.seeksucceed";

    /** Sent when a seek request fails */
    public static final String FM_SEEK_FAILED = "com.motorola.fmradio.seekfailed";

    /** This is called when seek completes but the band limit was reached */
    public static final String FM_SEEK_SUCCEED_AND_REACHLIMIT = "com.motorola.fmradio.seeklimit";

    /** Scanning events */
    /** Called when scan completes */
    public static final String FM_SCAN_SUCCEED = "com.motorola.fmradio.scansucceed";

    public static final String FM_SCAN_FAILED = "com.motorola.fmradio.scanfailed";

    /** Called during scanning, to report the next station found */
    public static final String FM_SCANNING = "com.motorola.fmradio.scanning";

    /** Called when abort completes successfully */
    public static final String FM_ABORT_COMPLETE = "com.motorola.fmradio.abortcomplete";

    /** Unknown hardware error reported by the FM radio service */
    public static final String FM_HW_ERROR_UNKNOWN = "com.motorola.fmradio.hwerror";

    /** Hardware error that requires FM to exit */
    public static final String FM_HW_ERROR_FRQ = "com.motorola.fmradio.freqerror";

    /** Quit FM radio completely */
    public static final String FM_QUIT = "com.motorola.fmradio.quit";

    /** Set mute/unmute */
    public static final String FM_SETMUTE_DONE = "com.motorola.fmradio.setmutedone";

    /** RDS/RBDS */
    /** RDS data come event, such as PS data update - RT data update or PI code update */
    public static final String FM_RDS_DATA_AVAILABLE = "com.motorola.fmradio.rdsdataavailable";

    /** Service communication */
    public static final String FM_VOLUME_CHANGE = "com.motorola.fmradio.volume.change";

    /**
     * Also received by this service: the receiver forwards its alarm_event extra to mHandler as
     * ACTION_FM_ALARM_EVENT.
     */
    public static final String FM_ALARM_EVENT = "com.motorola.fmradio.alarm";

    public static final String FM_AUDIO_MODE_CHANGED = "com.motorola.fmradio.audiomodechanged";

    /**
     * Broadcast after a band change made while FM is already running, carrying the band read back
     * from the radio under FM_BAND_KEY.
     */
    public static final String FM_BAND_CHANGE = "com.motorola.fmradio.bandchange";

    /** Service status from service to UI and Widget and...others */
    public static final String FM_RADIO_INFO_START_PROMPT = "com.motorola.music.fmInfoStartPrompt";

    public static final String FM_RADIO_INFO_UPDATE = "com.motorola.music.fmInfoUpdate";

    /** Sent by the lockscreen player to check the FM status */
    public static final String FM_RADIO_CHECK_STATUS = "com.motorola.music.fmCheckStatus";

    public static final String FM_RADIO_RUNNUNG_INFO = "com.motorola.music.fmRunningInfo";

    /** Music service command broadcast */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";

    /**
     * Same action string as SERVICECMD, so it names the same music command broadcast.
     */
    public static final String ACTION_MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";

    public static final String NOWPLAYING_POWERUP = "com.android.music.nowplayingpowerup";

    /**
     * Extra name for the command word, compared with CMDPAUSE in the receiver and set with
     * CMDPAUSE when this service pauses other music.
     */
    public static final String CMDNAME = "command";

    /**
     * A pause command arriving without FM_MUSIC_STOP_KEY set makes FM quit; the service sends one
     * itself when a headset is plugged in while music plays.
     */
    public static final String CMDPAUSE = "pause";

    public static final String CMDSTART = "start";

    /***********************************************************************
     * Command stream from UI to service **********************************************************************
     */
    private final static int CLOSE_SERVICE = 1;

    /* Handle the headset plug message */
    private static final int HEADSET_PLUG_STATE_CHANGED_MSG = 2;

    /* Handle the audio path free event message */
    private static final int AUDIO_PATH_FREE = 3;

    /* Handle the audio path busy event message */
    private static final int AUDIO_PATH_BUSY = 4;

    /* Handle the airplane mode changing */
    private static final int ACTION_AIRPLANE_MODE_CHANGED_MSG = 5;

    /* Power on the FM radio */
    private static final int ACTION_POWERON_FMBT = 6;

    /* Power off the FM radio */
    private static final int ACTION_POWEROFF_FMBT = 7;

    /* Initialize the FM firmware */
    private static final int ACTION_INIT_FIRMWARE = 8;

    /* set band */
    private static final int ACTION_SET_BAND = 9;

    /* Deinitialize the FM firmware */
    private static final int ACTION_DEINIT_FIRMWARE = 11;

    /*  ACTION  **********************************************************************
     */
    /* tune the FM device to this frequency */
    private static final int ACTION_TUNE_CHANNEL = 12;

    /* seek in the given direction */
    private static final int ACTION_SEEK_CHANNEL = 13;

    /* Set FM volume */
    private static final int ACTION_SET_VOLUME = 14;

    /* Set FM mute */
    private static final int ACTION_SET_MUTE = 15;

    /* Get RDS text information to display */
    private static final int ACTION_GET_RDS_TEXT = 16;

    /* Get RDS value PI code or PTY */
    private static final int ACTION_GET_RDS_VALUE = 17;

    /*******************************************************************
     * Callback for command results from the FM radio service
     ******************************************************************
     */
    protected IFMRadioServiceCallback mCallback = new IFMRadioServiceCallback.Stub() {

        // Called by the radio service with a command code, a status where 0 means failure for the
        // commands that check it, and a value string whose meaning depends on the code: a
        // frequency, an audio mode, RDS text or a band result. For a remote service it runs on a
        // binder thread, not on mHandler's thread.
        @Override
        public void onCommandComplete(int cmd, int status, String value)
                throws RemoteException {
            int seekResult;

            switch (cmd) {
            case 0: // FM_CMD_TUNE_COMPLETE
                // The value must be a decimal frequency; it is parsed before the status is
                // checked, so even a failed tune updates mCurFreq, and a non-numeric value throws
                // before the UI hears anything.
                mCurFreq = Integer.parseInt(value);
                // UI must be updated in any case
                Logger.w(TAG, "OnCommandCompleteListener : FM_CMD_TUNE_COMPLETE = " + status
                        + "value = " + value);
                if (status == 0) {
                    notifyCmdResults(FM_HW_ERROR_FRQ, null);
                } else { // status is TRUE
                    // A tune completing while the power-up sequence is still running: request the
                    // audio mode, whose answer comes back as FM_CMD_GET_AUDIOMODE_DONE, and
                    // restore the saved volume instead of notifying the UI.
                    if (!mTuneFirst) { // this is the first time we are tuning
                        // set the volume now
                        Logger.d(TAG, "This is first tune, need to set volume, unmute.");

                        if (mIFMRadioService != null) {
                            try {
                                // The returned mode is discarded here; mAudioMode is set only when
                                // the matching completion callback arrives.
                                mIFMRadioService.getAudioMode();
                            } catch (RemoteException e) {
                                Logger.e(TAG, "getAudioMode Failed: ", e.getMessage());
                                mAudioMode = 0;
                                // notify UI to exit
                                notifyCmdResults(FM_HW_ERROR_FRQ, null);
                            }
                        }
                        // The FMPlayer preferences file shared with the player UI holds the user
                        // volume under the key volume.
                        SharedPreferences shPref = getSharedPreferences("motofmradio.FMPlayer",
                                Context.MODE_PRIVATE);
                        int vol = FMPlayer.DEFAULT_VOICE_VOLUME; // take default
                        // volume if
                        // shared pref,
                        // are not
                        // available
                        if (shPref != null) {
                            vol = shPref.getInt("volume", FMPlayer.DEFAULT_VOICE_VOLUME);
                        } else {
                            Logger.e(TAG, "shPref is null. please check.");
                        }
                        if (mIFMRadioService != null) {
                            try {
                                mIFMRadioService.setVolume(vol);
                                // The handler case for this message only logs.
                                mHandler.sendEmptyMessage(ACTION_LOCKSCREEN_PLAYER_START);
                            } catch (RemoteException e) {
                                Logger.e(TAG, "setVolume Failed: ", e.getMessage());
                            }
                        }
                    } else { // this is not the first tune -- format the results and notify
                        // reset the RDS data to zero
                        resetRDSData();
                        // update station name
                        updateStationNameForNewFreq();
                        String radioInfo = FMUtil.getStationStr(mCurFreq);

                        // In background mode no UI is listening, so FM_TUNE_SUCCEED is skipped,
                        // but the notification and the saved station are still updated below.
                        if (mIsBGMode) {
                            Logger.v(TAG, "UI not active");
                        } else {
                            Logger.v(TAG, "notify UI about FM_TUNE_SUCCEED ");
                            notifyCmdResults(FM_TUNE_SUCCEED, mCurFreq);
                        }
                        FMUtil.showNotification(mNM, MotoFMPlayerService.this, radioInfo, mRdsSname);
                        // Saving the frequency here is what makes the next power-up tune back to
                        // this station, since the RDS-enable step reads current_freq.
                        saveStationInfo();
                        Logger.d(TAG, "OnCommandCompleteListener : fmradio set frequency succeed!");
                    }
                }
                break;
            case 1: // FM_CMD_SEEK_COMPLETE
                // The frequency before the seek is kept so a seek that returns the same frequency
                // at a band edge can be told apart from a real move. Example: sitting on
                // FMPlayer.MAX_FREQUENCY[mBand], seeking up reports that same frequency, both
                // values match the edge, and seekResult becomes 0.
                mPreFreq = mCurFreq;
                mCurFreq = Integer.parseInt(value); // store current f
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_SEEK_COMPLETE = " + status);
                // if status is TRUE but the previous freq and current freq are
                // same
                // we shold reset the status to FALSE, because this happened
                // when reach the limit
                seekResult = (mPreFreq == mCurFreq && (mCurFreq == FMPlayer.MAX_FREQUENCY[mBand] || mCurFreq == FMPlayer.MIN_FREQUENCY[mBand])) ? 0
                        : status;
                // reset the RDS data to zero
                resetRDSData();
                // update station name
                updateStationNameForNewFreq();
                // The seek lands on a new station, so name, notification and saved frequency are
                // refreshed even when the limit was reached.
                String radioInfo = FMUtil.getStationStr(mCurFreq);
                FMUtil.showNotification(mNM, MotoFMPlayerService.this, radioInfo, mRdsSname);
                saveStationInfo();
                // seekResult is also 0 when the radio itself reported status 0, so a failed seek
                // is announced as FM_SEEK_SUCCEED_AND_REACHLIMIT rather than FM_SEEK_FAILED.
                if (seekResult == 0) {
                    Logger.d(TAG, "OnCommandCompleteListener : seek opt reach limit");
                    notifyCmdResults(FM_SEEK_SUCCEED_AND_REACHLIMIT, value);
                } else {
                    Logger.d(TAG, "OnCommandCompleteListener : seek completed, frequency = "
                            + Integer.toString(mCurFreq));
                    notifyCmdResults(FM_SEEK_SUCCEED, value);
                }
                break;
            // Reported once per station found during a scan; each report updates and saves the
            // station, so after a scan the saved frequency is the last station found.
            case 25: // FM_CMD_SCANNING
                mCurFreq = Integer.parseInt(value);
                // reset the RDS data to zero
                resetRDSData();
                // update station name
                updateStationNameForNewFreq();
                radioInfo = FMUtil.getStationStr(mCurFreq);
                FMUtil.showNotification(mNM, MotoFMPlayerService.this, radioInfo, mRdsSname);
                saveStationInfo();
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_SCANNING = " + status
                        + " mCurFreq = " + mCurFreq);
                notifyCmdResults(FM_SCANNING, value);
                break;
            // Scan completion leaves mCurFreq as set by the last scanning report and forwards the
            // value, which notifyCmdResults must be able to parse as an integer.
            case 2: // FM_CMD_SCAN_COMPLETE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_SCAN_COMPLETE = " + status
                        + " mCurFreq = " + mCurFreq);
                Logger.d(TAG, "OnCommandCompleteListener : scan completed");
                // reset the RDS data to zero
                resetRDSData();
                notifyCmdResults(FM_SCAN_SUCCEED, value);
                break;
            // Completion of a stopped seek or scan; status 0 is treated as a frequency hardware
            // error that makes the UI exit.
            case 3: // FM_CMD_ABORT_COMPLETE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_ABORT_COMPLETE = " + status);
                if (status == 0) {
                    notifyCmdResults(FM_HW_ERROR_FRQ, null);
                } else {
                    notifyCmdResults(FM_ABORT_COMPLETE, value);
                }
                break;
            // Only the power flag changes here; the UI hears of success later through
            // FM_POWERON_SUCCESS when RDS enabling completes.
            case 9: // FM_CMD_ENABLE_COMPLETE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_ENABLE_COMPLETE = " + status);
                if (status == 0) {
                    notifyCmdResults(FM_OPEN_FAILED, null);
                } else { // status is TRUE
                    misPowerOn = true;
                    Logger.d(TAG,
                            "OnCommandCompleteListener : FM_CMD_ENABLE_COMPLETE: Bind to FMRadioService success!");
                }
                break;
            // Clears the power flag whatever the status, so FMStateUNInit.powerOn can bind again.
            case 10: // FM_CMD_DISABLE_COMPLETE
                Logger.d(TAG, "Power off fmradio device cmd complete! = " + status);
                misPowerOn = false;
                break;
            // During power-up this band change was requested by the audio-mode step, so the next
            // step is enabling RDS; once running, the change came from ACTION_SET_BAND after a
            // region preference change.
            case 19: // FM_CMD_SET_BAND_DONE
                Logger.w(TAG, "OnCommandCompleteListener : FM_CMD_SET_BAND_DONE: " + status);

                if (!mTuneFirst) {
                    Logger.w(TAG, "OnCommandCompleteListener : FM_CMD_SET_BAND_DONE. enabled RDS after changing band." + status);
                    enableRdsByBand();
                } else {
                    // get the band value and notify the UI
                    if (mIFMRadioService != null) {
                        // mBand takes the band the radio reports rather than the one requested,
                        // and that value is what the UI receives.
                        mBand = mIFMRadioService.getBand();
                        Logger.w(TAG, "OnCommandCompleteListener : FM_CMD_SET_BAND_DONE. " +
                                "Band changed due to user selection. mBand = " + mBand);
                        notifyCmdResults(FM_BAND_CHANGE, mBand);
                    }
                }
                break;
            // During power-up this is the step that decides whether the band must be set before
            // RDS can be enabled; afterwards only mAudioMode is updated.
            case 15: // FM_CMD_GET_AUDIOMODE_DONE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_GET_AUDIOMODE_DONE = " + status);
                // get the current audio out mode, headset or speaker
                mAudioMode = Integer.parseInt(value);
                // if this is a powerUP
                if (!mTuneFirst) {
                    // Set the Band only if it is not same as FM framework's current value
                    int band = 0;
                    if (mIFMRadioService != null) {
                        // With no binding the band stays 0, so a mBand of 0 then skips setBand and
                        // goes straight to enableRdsByBand.
                        band = mIFMRadioService.getBand();
                    }
                    // Equal bands skip setBand; otherwise FM_CMD_SET_BAND_DONE arrives later and
                    // enables RDS from there, so exactly one path reaches enableRdsByBand.
                    if (band == mBand) {
                        Logger.v(TAG,
                                "OnCommandCompleteListener : FM_CMD_GET_AUDIOMODE_DONE. No need to set band.");
                        // Skip set band, next step enable RDS.

                        enableRdsByBand();
                    } else {
                        Logger.d(TAG, "Set the FM framework service band based on mBand");
                        if (mIFMRadioService != null) {
                            try {
                                mIFMRadioService.setBand(mBand);
                            } catch (RemoteException e) {
                                Logger.e(TAG, "setBand Failed: ", e.getMessage());
                                // notify UI to exit
                                notifyCmdResults(FM_HW_ERROR_FRQ, null);
                            }
                        }
                    }
                }
                break;
            // Reported when the output mode changes outside a request; the new mode is stored and
            // the UI is told without extras.
            case 24: // FM_CMD_AUDIO_MODE_CHANGED
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_AUDIO_MODE_CHANGED = " + status);

                // get the current audio out mode, headset or speaker
                mAudioMode = Integer.parseInt(value);
                notifyCmdResults(FM_AUDIO_MODE_CHANGED, null);
                break;
            // The value from the radio is forwarded as-is; notifyCmdResults adds no extras for
            // FM_SETMUTE_DONE.
            case 18:{ // FM_CMD_SET_AUDIOMUTE_DONE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_SET_AUDIOMUTE_DONE = " + status +
                        " value = " + value);
                notifyCmdResults(FM_SETMUTE_DONE, value);
                break;
            }
            case 20: // FM_CMD_ENABLE_RDS_DONE
                // the state machine changes its state to 'READY' here
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_ENABLE_RDS_DONE = " + status);

                // RDS data is cleared on every RDS-enable completion, including any after
                // power-up, where nothing else in this case runs.
                resetRDSData();

                if (!mTuneFirst) {
                    mTuneFirst = true;
                    Logger.d(TAG, "Complete FM Radio PowerOn Sequence Succeeded!");
                    // Launching FM audio and routing it to the headset is skipped while a call is
                    // ringing or active; the receiver's call-idle branch sets the launch parameter
                    // and routing later.
                    TelephonyManager telephonyManager =
                            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // only start the FM audio path when no call is in progress
                    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        Logger.d(TAG, "ACTION_PHONE_STATE IDLE");
                        // set the device to running state
                        final String keyValuePairs = LAUNCH_KEY + "=" + LAUNCH_VALUE_ON;
                        // Audio parameters are written as key=value strings, here FM_launch=on
                        // then FM_routing=DEVICE_OUT_WIRED_HEADPHONE; routing always starts on the
                        // headset, regardless of mAudioRouting.
                        am.setParameters(keyValuePairs);

                        // routing to headset
                        final String routedeviceKeyValuePairs = ROUTING_KEY + "=" + ROUTING_VALUE_HEADSET;
                        am.setParameters(routedeviceKeyValuePairs);
                    }

                    // change state to ready
                    mServiceState = new FMStateInitED();
                    mServiceState.prepare();
                    mServiceState = new FMStateReady();

                    // notify UI
                    Intent intent = new Intent(FM_POWERON_SUCCESS);
                    // The UI learns here that power-up finished; the saved station is tuned
                    // afterwards, and that completion arrives with mTuneFirst already true, taking
                    // the normal tune branch.
                    sendBroadcast(intent);

                    // Get the last saved station frequency and tune to it
                    SharedPreferences shPref = getSharedPreferences(
                            "motofmradio.FMPlayer", Context.MODE_PRIVATE);
                    // Without a saved station the lowest frequency of band 0 is used, whatever the
                    // current band.
                    int savedFreq = shPref.getInt("current_freq",
                            FMPlayer.MIN_FREQUENCY[0]);
                    Message msg = Message.obtain(mHandler, ACTION_TUNE_CHANNEL,
                            Integer.valueOf(savedFreq));
                    Logger.d(TAG,
                            "AFter RDS enable, tune fmradio or set fm channel savedFreq = " + savedFreq);
                    mHandler.sendMessage(msg);

                    // Set after power-up completes; poweronByWidget clears it before starting a
                    // background power-on.
                    mWidgetInitTune = true;
                }
                break;

            // PI is only acted on in band 0, where the station call name replaces the favorite
            // name once it differs; other bands just log. Returning from inside the switch leaves
            // the whole callback.
            case 6: // FM_CMD_RDS_PI_AVAILABLE
                Logger.w(TAG, "OnCommandCompleteListener : FM_CMD_RDS_PI_AVAILABLE = " + status);
                Logger.w(TAG, "PI value = " + value);

                if (mIgnoreRdsEvent) {
                    Logger.d(TAG, "RDS information was ignored by UI.");
                    return;
                }

                if (mBand == 0) {
                    Logger.d(TAG,
                            "US Band: Get Station Call Name and send to UI layer");
                    // The status sent with this update is 4, the PS code, rather than the PI
                    // command code 6.
                    mRdsStatus = 4;
                    if (mIFMRadioService != null) {
                        mRdsTextID = mIFMRadioService.getRDSStationName().trim();
                    }
                    notifyCmdResults(FM_RDS_DATA_AVAILABLE, mCurFreq);

                    // mRdsTextID comes from trim and cannot be null here; a differing name
                    // replaces the notification text and the saved current_rdspi.
                    if (!mRdsTextID.equals(mRdsSname)) {
                        // Call sign available, will use this as station name
                        mRdsSname = mRdsTextID;

                        // display mRdsSname on the notice bar
                        if (mRdsSname == null) {
                            mRdsSname = "";
                        }
                        Logger.d(TAG, "New RDS PI info, updating the radio station info displayed.");
                        radioInfo = FMUtil.getStationStr(mCurFreq);
                        FMUtil.showNotification(mNM, MotoFMPlayerService.this, radioInfo, mRdsSname);

                        // save the tuned station info
                        saveStationInfo();
                    }
                }
                break;

            // PTY is stored with an offset in band 0: a value of 5 becomes 37 there and stays 5 in
            // other bands, and getRdsValue(7) returns the shifted number.
            case 7: // FM_CMD_RDS_PTY_AVAILABLE
                Logger.w(TAG, "OnCommandCompleteListener : FM_CMD_RDS_PTY_AVAILABLE = " + status);
                Logger.w(TAG, "PTY value = " + value);
                if (mIgnoreRdsEvent) {
                    Logger.d(TAG, "RDS information was ignored by UI.");
                    return;
                }
                mRdsStatus = cmd;
                if (mBand == 0) {
                    mRdsValuePTY = Integer.parseInt(value) + 32;
                    Logger.d(TAG, "PTY value after adjusting for band = " + mRdsValuePTY);
                } else {
                    mRdsValuePTY = Integer.parseInt(value);
                    Logger.d(TAG, "PTY value after adjusting for band = " + mRdsValuePTY);
                }
                notifyCmdResults(FM_RDS_DATA_AVAILABLE, mCurFreq);

                break;

            // PS events refresh both the station name from getRDSStationName and the PS text from
            // the value, then update the notification and saved name only when the station name
            // changed.
            case 4: // FM_CMD_RDS_PS_AVAILABLE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_RDS_PS_AVAILABLE = " + status);
                Logger.d(TAG, "PS value = " + value);
                if (mIgnoreRdsEvent) {
                    Logger.d(TAG, "RDS information was ignored by UI.");
                    return;
                }
                mRdsStatus = cmd;
                if (mIFMRadioService != null) {
                    mRdsTextID = mIFMRadioService.getRDSStationName().trim();
                }
                mRdsPS = value.trim();
                notifyCmdResults(FM_RDS_DATA_AVAILABLE, mCurFreq);

                if (!mRdsTextID.equals(mRdsSname)) {
                    // Call sign available, will use this as station name
                    mRdsSname = mRdsTextID;

                    // display mRdsSname on the notice bar
                    if (mRdsSname == null) {
                        mRdsSname = "";
                    }
                    Logger.d(TAG, "New RDS PS info, updating the radio station displayed");
                    radioInfo = FMUtil.getStationStr(mCurFreq);
                    FMUtil.showNotification(mNM, MotoFMPlayerService.this, radioInfo, mRdsSname);

                    // save the tuned station info
                    saveStationInfo();
                }

                break;

            // Radio text only updates the broadcast fields; the notification and saved station are
            // left alone.
            case 5: // FM_CMD_RDS_RT_AVAILABLE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_RDS_RT_AVAILABLE = " + status);
                Logger.d(TAG, "RT value = " + value);
                if (mIgnoreRdsEvent) {
                    Logger.d(TAG, "RDS information was ignored by UI.");
                    return;
                }
                mRdsStatus = cmd;
                mRdsTextDisplay = value.trim();
                notifyCmdResults(FM_RDS_DATA_AVAILABLE, mCurFreq);
                break;

            // RT+ data is logged and not stored or broadcast.
            case 8: // FM_CMD_RDS_RTPLUS_AVAILABLE
                Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_RDS_RTPLUS_AVAILABLE = " + status);
                Logger.d(TAG, "RTPLUS value = " + value);
                break;

            // All other codes, including -1 and the various get and set completions, are only
            // logged; any of them with status 0 raises FM_HW_ERROR_UNKNOWN.
            default:
                // Unknown command or firmware failure...
                Logger.d(TAG, "OnCommandCompleteListener : fmradio default cmd, cmd = " + cmd +
                        " value = " + value);
                if (cmd == -1) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_NONE = " + status);
                } else if (cmd == 11) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_GET_AUDIOTYPE_DONE = " + status);
                } else if (cmd == 12) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_GET_FREQ_DONE = " + status);
                } else if (cmd == 13) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_GET_MUTE_DONE = " + status);
                } else if (cmd == 14) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_GET_VOLUME_DONE = " + status);
                } else if (cmd == 16) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_GET_RSSI_DONE = " + status);
                } else if (cmd == 17) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_SET_AUDIOMODE_DONE = " + status);
                } else if (cmd == 21) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_DISABLE_RDS_DONE = " + status);
                } else if (cmd == 22) {
                    Logger.d(TAG, "OnCommandCompleteListener : FM_CMD_SET_VOLUME_DONE = " + status);
                }

                if (status == 0) {
                    notifyCmdResults(FM_HW_ERROR_UNKNOWN, null);
                }
            }
        }
    };

    /** This class and its instance provide way to bind this service to the Activity */
    private final IMotoFMPlayerService.Stub mBinder = new IMotoFMPlayerService.Stub() {

        @Override
        public int getServiceStatus() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : getServiceStatus, state=" +
                    mServiceState.curServiceState());
            // The value is the curState of the current state object: -1 before and during
            // power-up, 2 once READY.
            return mServiceState.curServiceState();
        }

        @Override
        public boolean powerOn() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : powerOn");
            // Every binder method delegates to mServiceState, so a call's effect depends on the
            // state: before READY most commands return false, while getters return cached fields.
            return mServiceState.powerOn();
        }

        @Override
        public boolean powerOff() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : powerOff");
            return mServiceState.powerOff();
        }

        @Override
        public boolean tune(int freq) {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : tune");
            // Runs on the caller's binder thread and calls the radio directly; true only means the
            // request was accepted, and the result arrives later as FM_CMD_TUNE_COMPLETE.
            return mServiceState.tune(freq);
        }

        @Override
        public boolean seek(int freq, int direction) {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : seek");
            return mServiceState.seek(freq, direction);
        }

        @Override
        public boolean stopSeek() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : stopSeek");
            return mServiceState.stopSeek();
        }

        @Override
        public boolean scan() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : scan");
            return mServiceState.scan();
        }

        @Override
        public boolean stopScan() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : stopScan");
            return mServiceState.stopScan();
        }

        @Override
        public boolean setVolume(int volume) {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : setVolume");
            return mServiceState.setVolume(volume);
        }

        @Override
        public int getVolume() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : getVolume");
            return mServiceState.getVolume();
        }

        @Override
        public boolean setMute(int mode) {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : setMute");
            return mServiceState.setMute(mode);
        }

        @Override
        public boolean isMute() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : isMute");
            return mServiceState.isMute();
        }

        @Override
        public boolean isPowerOn() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : isPowerOn");
            return mServiceState.isPowerOn();
        }

        @Override
        public boolean setAudioRouting(int routing) {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : setAudioRouting");
            return mServiceState.setAudioRouting(routing);
        }

        @Override
        public int getAudioRouting() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : getAudioRouting");
            return mServiceState.getAudioRouting();
        }

        @Override
        public int getAudioMode() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : getAudioMode");
            return mServiceState.getAudioMode();
        }

        @Override
        public int getBand() {
            Logger.d(TAG, "IMotoFMPlayerService.Stub : getBand");
            return mServiceState.getBand();
        }
        
        @Override
        public String getRdsText(int id) {
            // In READY this blocks the calling thread until mHandler answers; in other states it
            // returns an empty string at once.
            return mServiceState.getRdsText(id);
        }

        @Override
        public int getRdsValue(int id) {
            return mServiceState.getRdsValue(id);
        }

        @Override
        public void setBGMode(boolean background) {
            // Background mode and RDS ignoring are handled in the base class, so they take effect
            // in every state.
            mServiceState.setBGMode(background);
        }

        @Override
        public void ignoreRdsEvent(boolean isIgnoreRds) {
            mServiceState.ignoreRdsEvent(isIgnoreRds);
        }

    };

    /**
     * Initial state: only powerOn is implemented, by binding to the radio service; the object is
     * not replaced here, because READY is installed only after the power-up callbacks.
     */
    private class FMStateUNInit extends FMServiceStateBase {

        public FMStateUNInit() {
            curState = SERVICE_UNINIT;
        }

        @Override
        protected boolean isPowerOn() {
            Logger.d(TAG, "FMStateUNInit:isPowerOn(), return misPowerOn value to UI");
            return misPowerOn;
        }

        /**
         * bindService returns true when the binding request was accepted; the connection itself
         * arrives in mConnection. When misPowerOn is already true no binding is attempted and
         * false is returned.
         */
        @Override
        protected boolean powerOn() {
            boolean ret = false;
            Logger.d(TAG, "FMStateUNInit:powerOn(): Power on fmradio device, misPowerOn = " +
                    misPowerOn);
            if (!misPowerOn) {
                ret = bindService(
                        new Intent("com.motorola.android.fmradio.FMRADIO_SERVICE"),
                        mConnection, Context.BIND_AUTO_CREATE);
            }
            if (!ret) {
                // state stays unchanged
                Logger.e(TAG, "FMStateUNInit:powerOn(): failed to bind to the FM Radio service");
            }
            return ret;
        }
    }

    /**
     * Transient state used only while FM_CMD_ENABLE_RDS_DONE switches to READY.
     */
    private class FMStateInitED extends FMServiceStateBase {

        public FMStateInitED() {
            curState = SERVICE_INITED;
        }

        @Override
        protected boolean isPowerOn() {
            Logger.d(TAG, "FMStateInitED:isPowerOn(), return misPowerOn value to UI");
            return misPowerOn;
        }

        /**
         * Only logs and returns true; it calls nothing on the radio service.
         */
        @Override
        protected boolean prepare() {
            Logger.d(TAG,
                    "FMStateInitED:prepare(), setBand and setDemphersize for fmradio BT device");
            return true;
        }

        /**
         * Unbinds without resetting the power flags or the state object.
         */
        @Override
        protected boolean powerOff() {
            Logger.d(TAG,
                    "FMStateInitED:close(), close fmradio server stack first");
            unbindService(mConnection);
            return true;
        }

    }

    /**
     * Running state: commands reach the radio either directly on the caller's thread (tune, stop
     * seek, scan, stop scan) or queued on mHandler (seek, volume, mute).
     */
    private class FMStateReady extends FMServiceStateBase {

        public FMStateReady() {
            curState = SERVICE_READY;
        }

        @Override
        protected boolean isPowerOn() {
            Logger.d(TAG, "FMStateReady:isPowerOn(), return misPowerOn value to UI");
            return misPowerOn;
        }

        @Override
        protected boolean powerOn() {
            Logger.d(TAG, "FMStateReady:powerOn(), Already opened, just return OK");
            // already on, do nothing
            return true;
        }

        /**
         * Unbinding does not trigger onServiceDisconnected, which is only called when the bound
         * service's process dies, so the binding, flags and state are reset here by hand.
         */
        @Override
        protected boolean powerOff() {
            Logger.d(TAG, "FMStateReady:close(), close fmradio server stack first");
            unbindService(mConnection);
            // back to the power-on state, so a later powerOn runs the sequence again
            mIFMRadioService = null;
            misPowerOn = false;
            mTuneFirst = false;
            mServiceState = new FMStateUNInit();
            return true;
        }

        @Override
        protected boolean tune(int freq) {
            boolean result = false;
            if (mIFMRadioService != null) {
                try {
                    result = mIFMRadioService.tune(freq);
                } catch (RemoteException e) {
                    Logger.e(TAG, "tune Failed: ", e.getMessage());
                    result = false;
                }
            }

            return result;
        }

        /**
         * Always returns true before the request is issued; a RemoteException later surfaces only
         * as FM_SEEK_FAILED from mHandler. Only the direction reaches the radio, and freq is just
         * stored in mSeekStartFreq.
         */
        @Override
        protected boolean seek(int freq, int direction) {
            Logger.d(TAG, "FMStateReady:seek(), seek start = " + freq + " + seek direction = " +
                    direction);
            Message msg = Message.obtain(mHandler, ACTION_SEEK_CHANNEL, Integer.valueOf(direction));
            mSeekStartFreq = freq;
            mHandler.sendMessage(msg);
            return true;
        }

        @Override
        protected boolean stopSeek() {
            Logger.d(TAG, "FMStateReady:stopSeek(), Abort seek");

            boolean result = false;
            if (mIFMRadioService != null) {
                try {
                    result = mIFMRadioService.stopSeek();
                } catch (RemoteException e) {
                    Logger.e(TAG, "stopSeek Failed: ", e.getMessage());
                    result = false;
                }
            }

            return result;
        }

        /**
         * Each station found is reported through FM_CMD_SCANNING and the end through
         * FM_CMD_SCAN_COMPLETE.
         */
        @Override
        protected boolean scan() {
            boolean result = false;
            if (mIFMRadioService != null) {
                try {
                    result = mIFMRadioService.scan();
                } catch (RemoteException e) {
                    Logger.e(TAG, "tune Failed: ", e.getMessage());
                    result = false;
                }
            }

            return result;
        }

        @Override
        protected boolean stopScan() {
            Logger.d(TAG, "FMStateReady:stopScan(), Abort can");

            boolean result = false;
            if (mIFMRadioService != null) {
                try {
                    result = mIFMRadioService.stopScan();
                } catch (RemoteException e) {
                    Logger.e(TAG, "stopScan Failed: ", e.getMessage());
                    result = false;
                }
            }

            return result;
        }

        /**
         * The cache is updated before the radio applies the volume, and the value is not written
         * to the volume preference, so resetVolume and volume keys may use a different number.
         */
        @Override
        protected boolean setVolume(int volume) {
            Logger.d(TAG, "FMStateReady:setVolume(), setVolume looped = " + volume);
            Message msg = Message.obtain(mHandler, ACTION_SET_VOLUME, Integer.valueOf(volume));
            // store the current volume for getVolume()
            mCurVolume = volume;
            mHandler.sendMessage(msg);
            return true;
        }

        /**
         * Mode 1 records muted; any other value records unmuted.
         */
        @Override
        protected boolean setMute(int mode) {
            Logger.d(TAG, "FMStateReady:setMute(): mode = " + mode);

            Message msg = Message.obtain(mHandler, ACTION_SET_MUTE, Integer.valueOf(mode));
            //store current mute mode for isMute()
            misMuted = mode == 1;
            mHandler.sendMessage(msg);
            return true;
        }

        /**
         * Applied at once on the calling thread through AudioManager parameters, so it takes
         * effect even before the radio reports anything.
         */
        @Override
        protected boolean setAudioRouting(int routing) {
            Logger.d(TAG, "FMStateReady:setAudioRouting(" + routing + ")");
            mAudioRouting = routing;
            audioPrepare(routing);
            return true;
        }

        @Override
        protected int getAudioRouting() {
            Logger.d(TAG, "FMStateReady:getAudioRouting()");
            return mAudioRouting;
        }

        @Override
        protected int getAudioMode() {
            Logger.d(TAG, "FMStateReady:getAudioMode()");
            return mAudioMode;
        }

        @Override
        protected int getBand() {
            Logger.d(TAG, "FMStateReady:getBand()");
            return mBand;
        }

        @Override
        protected String getRdsText(int id) {
            Logger.d(TAG, "FMStateReady:getRdsText(): id = " + id);
            // The lock is taken before the request is posted, so the handler cannot reach
            // notifyAll before this thread is waiting: the handler needs mLock, which wait
            // releases. Calling this on mHandler's own thread would wait forever, since nobody
            // else answers.
            synchronized(mLock) {
                Message msg = Message.obtain(mHandler, ACTION_GET_RDS_TEXT, Integer.valueOf(id));
                mHandler.sendMessage(msg);
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "wait Failed: ", e.getMessage());
                    Logger.d(TAG, "FMStateReady:getRdsText() interrupted while trying to read RDS data");
                }
            }
            // Returned after leaving the lock; the value is whatever the most recently answered
            // request stored in the shared static slot, and after an interrupt it is the previous
            // answer.
            return mRdsText;
        }

        @Override
        protected int getRdsValue(int id) {
            Logger.d(TAG, "FMStateReady:getRdsValue(): id = " + id);
            // Same handshake as getRdsText: id 7 returns the cached PTY code and every other id
            // returns 0.
            synchronized(mLock) {
                Message msg = Message.obtain(mHandler, ACTION_GET_RDS_VALUE, Integer.valueOf(id));
                mHandler.sendMessage(msg);
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "wait Failed: ", e.getMessage());
                    Logger.d(TAG, "FMStateReady:getRdsValue() interrupted while trying to red RDS data");
                }
            }
            return mRdsValue;
        }

    }

    /**
     * Defaults shared by all states: commands log a rejection and return false, getters return the
     * cached fields, and setBGMode and ignoreRdsEvent always write their flags.
     */
    private class FMServiceStateBase {

        protected int curState = SERVICE_UNINIT;

        public FMServiceStateBase() {
            curState = SERVICE_UNINIT;
        }

        protected boolean powerOn() {
            Logger.d(TAG, "FMServiceStateBase:powerOn() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean powerOff() {
            Logger.d(TAG, "FMServiceStateBase:close() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean prepare() {
            Logger.d(TAG, "FMServiceStateBase:prepare() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean tune(int freq) {
            Logger.d(TAG, "FMServiceStateBase:tune() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean seek(int freq, int direction) {
            Logger.d(TAG, "FMServiceStateBase:seek() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean stopSeek() {
            Logger.d(TAG, "FMServiceStateBase:stopSeek() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean scan() {
            Logger.d(TAG, "FMServiceStateBase:scan() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean stopScan() {
            Logger.d(TAG, "FMServiceStateBase:stopScan() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean setVolume(int volume) {
            Logger.d(TAG, "FMServiceStateBase:setVolume() rejected ... SM State is : " + curState);
            return false;
        }

        /**
         * Returns the cached value, 0 until setVolume is called in READY; volumes set from
         * preferences, keys or alarms are not reflected.
         */
        protected int getVolume() {
            Logger.d(TAG,
                    "FMServiceStateBase:getVolume() volume is : " + mCurVolume);
            return mCurVolume;
        }

        protected boolean setMute(int mode) {
            Logger.d(TAG, "FMServiceStateBase:setMute() rejected ... SM State is : " + curState);
            return false;
        }

        protected boolean isMute() {
            Logger.d(TAG, "FMServiceStateBase:isMute() ... Mute is : " + misMuted);
            return misMuted;
        }

        protected boolean isPowerOn() {
            Logger.d(TAG, "FMServiceStateBase:FM chip power state... Power is : " + misPowerOn);
            return misPowerOn;
        }

        protected int curServiceState() {
            return curState;
        }

        protected boolean setAudioRouting(int routing) {
            Logger.d(TAG, "FMServiceStateBase:setAudioRouting(" + routing + ")");
            return false;
        }

        protected int getAudioRouting() {
            Logger.d(TAG, "FMServiceStateBase:getAudioRouting()");
            return mAudioRouting;
        }

        protected int getAudioMode() {
            Logger.d(TAG, "FMServiceStateBase:getAudioMode()");
            return mAudioMode;
        }

        protected int getBand() {
            Logger.d(TAG, "FMServiceStateBase:getBand()");
            return mBand;
        }
        
        /**
         * Outside READY there is no handler round trip; callers get an empty string and
         * getRdsValue gets 0.
         */
        protected String getRdsText(int id) {
            return "";
        }

        protected int getRdsValue(int id) {
            return 0;
        }

        public void setBGMode(boolean background) {
            mIsBGMode = background;
        }

        public void ignoreRdsEvent(boolean isIgnoreRds) {
            mIgnoreRdsEvent = isIgnoreRds;
        }

    }

    private static final boolean DEBUG = true;

    /** Audio parameter keys and values for FM launch and routing */
    public static final String LAUNCH_KEY = "FM_launch";
    /**
     * Audio parameter keys passed to AudioManager.setParameters as key=value, for example
     * FM_routing=DEVICE_OUT_SPEAKER.
     */
    public static final String ROUTING_KEY = "FM_routing";
    public static final String LAUNCH_VALUE_ON = "on";
    public static final String LAUNCH_VALUE_OFF = "off";
    public static final String ROUTING_VALUE_SPEAKER = "DEVICE_OUT_SPEAKER";
    public static final String ROUTING_VALUE_HEADSET = "DEVICE_OUT_WIRED_HEADPHONE";

    /** Intent actions e.g. call switched complete broadcast */
    private static final String ACTION_FMRADIO_COMMAND = "com.motorola.fmradio.command";
    /**
     * Play-state changes of other music lead to an FM quit when music is active at that moment.
     */
    public static final String ACTION_MUSIC_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    /**
     * Audio path events: FREE unmutes the radio and BUSY mutes it, both through mHandler.
     */
    public static final String ACTION_AUDIOPATH_FREE = "android.intent.action.AudioPathFree";
    public static final String ACTION_AUDIOPATH_BUSY = "android.intent.action.AudioPathBusy";

    /**
     * Creates the receiver once, guarded by mReceiver, and registers the same instance under many
     * filters; onDestroy's single unregisterReceiver call removes all of those registrations.
     */
    private void registerBroadcastListener() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    Logger.d(TAG, "Received intent: " + action);

                    // Unless FM is allowed in airplane mode, binding while airplane mode is on
                    // shows a notice and quits; the notification is posted in either case.
                    if (action.equals("com.motorola.fmradio.bindservice.succeed")) {
                        Logger.d(TAG, "bind service succeed");
                        if (isAirplaneModeOn()) {
                            Logger.w(TAG,
                                    "Notice home to show update current preset name on the notice bar.");
                            showNoticeDialog(R.string.fm_airplane_mode);
                            // quit FMPlay when a non-critical error comes
                            notifyCmdResults(FM_QUIT, null);
                        }
                        FMUtil.showNotification(mNM, MotoFMPlayerService.this, FMUtil.getStationStr(mCurFreq), mRdsSname);
                    } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                        Logger.d(TAG, "HEADSET is pluged in/out.");
                        // The state extra goes to arg1, and the handler decides from it whether a
                        // headset is present.
                        Message message = Message.obtain(mHandler,
                                HEADSET_PLUG_STATE_CHANGED_MSG,
                                intent.getIntExtra("state", 0), 0);
                        mHandler.sendMessage(message);
                    } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                        Logger.d(TAG, "Aireplane mode changed. "
                                + intent.getIntExtra("state", 0));
                        // Only switching airplane mode on acts; switching it off does nothing.
                        boolean enabled = isAirplaneModeOn();
                        if (enabled) {
                            Logger.d(TAG, "Aireplane mode is enabled.");
                            mHandler.sendEmptyMessage(ACTION_AIRPLANE_MODE_CHANGED_MSG);
                        }
                    } else if (action.equals(ACTION_AUDIOPATH_FREE)) {
                        Logger.d(TAG,
                                "Audio Path is availabel. "
                                        + intent.getIntExtra("state", 0));
                        mHandler.sendEmptyMessage(AUDIO_PATH_FREE);
                    } else if (action.equals(ACTION_AUDIOPATH_BUSY)) {
                        Logger.d(TAG,
                                "Audio Path is unavailabel. "
                                        + intent.getIntExtra("state", 0));
                        mHandler.sendEmptyMessage(AUDIO_PATH_BUSY);
                    } else if (action.equals(ACTION_MUSIC_PLAYSTATE_CHANGED)) {
                        mHandler.sendEmptyMessage(MUSIC_PLAYSTATE_CHANGED);
                    } else if (action.equals(ACTION_FMRADIO_COMMAND)) {
                        Logger.d(TAG, "receive fmradio command");
                        String cmd = intent.getStringExtra(COMMAND);
                        Logger.w(TAG, "receive ACTION_FMRADIO_COMMAND cmd=", cmd);
                        // These mute changes go straight to the radio and leave misMuted as set
                        // through the binder, so ending a call later restores the binder's value.
                        if (MUTE.equals(cmd)) {
                            Logger.d(TAG, "set fmradio to mute");
                            if (mIFMRadioService != null) {
                                try {
                                    mIFMRadioService.setMute(1);  
                                } catch (RemoteException e) {
                                    Logger.e(TAG, "setMute Failed: ", e.getMessage());
                                }
                            }
                        } else if (UNMUTE.equals(cmd)) {
                            Logger.d(TAG, "set fmradio to unmute");
                            if (mIFMRadioService != null) {
                                try {
                                    mIFMRadioService.setMute(0); 
                                } catch (RemoteException e) {
                                    Logger.e(TAG, "setMute Failed: ", e.getMessage());
                                }
                            }
                        } else if (STOP.equals(cmd)) {
                            Logger.d(TAG, "FM will exit for Video/audio player");
                            notifyCmdResults(FM_QUIT, null);
                        }
                    } else if (action.equals("com.motorola.fmradio.service.stop")) {
                        mHandler.sendEmptyMessage(SERVICE_SELFSTOP);
                    } else if (action.equals(WIDGET_FM_INIT_UPDATE)) {
                        Logger.d(TAG, "received WIDGET_FM_INIT_UPDATE intent from widget provider");
                        mHandler.sendEmptyMessage(ACTION_WIDGET_INIT_UPDATE);
                    } else if (action.equals(FM_RADIO_CHECK_STATUS)) {
                        Logger.d(TAG, "received FM_RADIO_CHECK_STATUS intent from lockscreen player");
                        mHandler.sendEmptyMessage(ACTION_LOCKSCREEN_PLAYER_CHECK_STATUS);
                    } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                        // Ringing and off-hook both mute the radio; returning to idle relaunches
                        // FM audio, reapplies routing and restores mute and volume.
                        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                        if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                            Logger.d(TAG, "ACTION_PHONE_STATE_CHANGED CALL_STATE_RINGING");

                            // Set FM mute status
                            if (mIFMRadioService != null) {
                                try {
                                    mIFMRadioService.setMute(1);
                                } catch (RemoteException e) {
                                    Logger.e(TAG, "setMute Failed: ", e.getMessage());
                                }
                            }

                        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                            Logger.d(TAG, "ACTION_PHONE_STATE_CHANGED CALL_STATE_OFFHOOK");

                            // Set FM mute status
                            if (mIFMRadioService != null) {
                                try {
                                    mIFMRadioService.setMute(1);
                                } catch (RemoteException e) {
                                    Logger.e(TAG, "setMute Failed: ", e.getMessage());
                                }
                            }

                        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                            Logger.d(TAG, "ACTION_PHONE_STATE_CHANGED CALL_STATE_IDLE");

                            // The launch parameter is reasserted because the call may have taken
                            // the audio path away from FM.
                            String keyValuePairs = LAUNCH_KEY + "=" + LAUNCH_VALUE_ON;
                            am.setParameters(keyValuePairs);

                            // mute while the routing is reapplied
                            if (mIFMRadioService != null) {
                                try {
                                    mIFMRadioService.setMute(1);
                                } catch (RemoteException e) {
                                    Logger.e(TAG, "setMute Failed: ", e.getMessage());
                                }
                            }

                            // The route is switched to the other device and back so the audio
                            // system sees a real change; the second call leaves the wanted route
                            // in place, for example speaker then headset when mAudioRouting is the
                            // headset.
                            if (mAudioRouting ==  AudioManager_ROUTE_FM_HEADSET) {
                                // routing to Speaker
                                audioPrepare(AudioManager_ROUTE_FM_SPEAKER);

                                // routing headset
                                audioPrepare(AudioManager_ROUTE_FM_HEADSET);
                            } else {
                                audioPrepare(AudioManager_ROUTE_FM_HEADSET);

                                // routing speaker
                                audioPrepare(AudioManager_ROUTE_FM_SPEAKER);
                            }

                            // restore the previous mute state
                            if (misMuted) {
                                if (mIFMRadioService != null) {
                                    try {
                                        mIFMRadioService.setMute(1);
                                    } catch (RemoteException e) {
                                        Logger.e(TAG, "setMute Failed: ", e.getMessage());
                                    }
                                }
                            } else {
                                if (mIFMRadioService != null) {
                                    try {
                                        mIFMRadioService.setMute(0);
                                    } catch (RemoteException e) {
                                        Logger.e(TAG, "setMute Failed: ", e.getMessage());
                                    }
                                }
                            }

                            // Set the routing again
                            if (mAudioRouting ==  AudioManager_ROUTE_FM_HEADSET) {
                                keyValuePairs = ROUTING_KEY + "=" + ROUTING_VALUE_HEADSET;
                            } else if (mAudioRouting ==  AudioManager_ROUTE_FM_SPEAKER) {
                                keyValuePairs = ROUTING_KEY + "=" + ROUTING_VALUE_SPEAKER;
                            }
                            am.setParameters(keyValuePairs);

                            // restore the volume
                            resetVolume();
                        }
                    } else if (action.equals(FM_VOLUME_CHANGE)) {
                        int iType = intent.getIntExtra("type", 0);
                        // The lockscreen flag travels as 1 or 0 in arg2 because Message arguments
                        // are ints.
                        int iLockScreen = intent.getBooleanExtra("keyguard",
                                false) ? 1 : 0;

                        Logger.d(TAG, "Receive intent : FM Radio volume change!, type =" + iType
                                + "iLockScreen = " + iLockScreen);
                        Message message = Message.obtain(mHandler,
                                ACTION_FM_VOLUME_KEY_PRESSED, iType, iLockScreen);
                        mHandler.sendMessage(message);
                    } else if (action.equals(FM_ALARM_EVENT)) {
                        int alarmEvent = intent.getIntExtra("alarm_event", -1);

                        Logger.d(TAG, "Receive intent : FM_ALARM_EVENT!, alarmEvent =" + alarmEvent);
                        Message message = Message.obtain(mHandler,
                                ACTION_FM_ALARM_EVENT, alarmEvent, 0);
                        mHandler.sendMessage(message);
                     } else if (action.equals(SERVICECMD)) {
                         // A pause from any other sender stops FM; the service's own pause carries
                         // FM_MUSIC_STOP_KEY true and is only logged.
                         String cmd = intent.getStringExtra(CMDNAME);
                         Logger.d(TAG, "Receive intent : SERVICECMD, cmd =" + cmd);

                         if (CMDPAUSE.equals(cmd)) {
                             boolean sendByFm = intent.getBooleanExtra(FM_MUSIC_STOP_KEY, false);
                             if (!sendByFm) {
                                 notifyCmdResults(FM_QUIT, null);
                             } else {
                                 Logger.d(TAG, "FM received MUSIC PAUSE command byitself");
                             }
                         }
                    }
                }
            };

            // The first filter gathers the system actions, then each app action gets its own
            // filter on the same receiver.
            IntentFilter iFilter = new IntentFilter();
            Logger.d(TAG, "register airplane on/off broadcasts");
            iFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            Logger.d(TAG, "register headset plug in/out broadcasts");
            iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            iFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(mReceiver, iFilter);

            /** Register audio path change broadcasts */
            Logger.d(TAG, "register the audio path change message");
            registerReceiver(mReceiver, new IntentFilter(
                    ACTION_AUDIOPATH_FREE));
            registerReceiver(mReceiver, new IntentFilter(
                    ACTION_AUDIOPATH_BUSY));
            registerReceiver(mReceiver, new IntentFilter(
                    ACTION_MUSIC_PLAYSTATE_CHANGED));

            registerReceiver(mReceiver, new IntentFilter(
                    "com.motorola.fmradio.bindservice.succeed"));
            registerReceiver(mReceiver, new IntentFilter("com.motorola.fmradio.service.stop"));

            registerReceiver(mReceiver, new IntentFilter(WIDGET_FM_PLAY_STOP));
            registerReceiver(mReceiver, new IntentFilter(WIDGET_FM_PLAY_PREV));
            registerReceiver(mReceiver, new IntentFilter(WIDGET_FM_PLAY_NEXT));
            registerReceiver(mReceiver, new IntentFilter(WIDGET_FM_INIT_UPDATE));

            Logger.d(TAG, "register fmradio command");
            registerReceiver(mReceiver, new IntentFilter(ACTION_FMRADIO_COMMAND));

            registerReceiver(mReceiver, new IntentFilter(FM_VOLUME_CHANGE));

            registerReceiver(mReceiver, new IntentFilter(FM_ALARM_EVENT));

            registerReceiver(mReceiver, new IntentFilter(SERVICECMD));
        }
    }

    /**
     * Whether the favorites table has any rows; set in onCreate and flipped by favContentObserver
     * when emptiness changes.
     */
    boolean favStationSaved = false;

    public boolean mWidgetInitTune = false;

    /**
     * Station name shown in the notification and saved as current_rdspi: the favorite's name for
     * the frequency, replaced by an RDS station name when one arrives, or empty when neither
     * exists.
     */
    public String mRdsSname = "";

    /** Observes changes to the favorite stations */
    private class favContentObserver extends ContentObserver {

        public favContentObserver(Handler h) {
            super(h);
        }

        /**
         * Recounts the favorites on any change and flips favStationSaved only when the table went
         * from empty to non-empty or back.
         */
        @Override
        public void onChange(boolean selfChange) {
            Logger.d(TAG, "favContentObserver.onChange() called, selfChange = " + selfChange);
            if (isFavStationsSaved() != favStationSaved) {
                Logger.d(TAG, "favContentObserver.onChange(): favStationSaved = " + favStationSaved);
                favStationSaved = !favStationSaved;
            }
        }
    }

    private favContentObserver favObserver = null;

    /**
     * Created during construction on the main thread, so every message, including requests posted
     * from binder threads, runs there in order.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HEADSET_PLUG_STATE_CHANGED_MSG:
                Logger.v(TAG, "handleMessage headset plug begin");

                // Values 1, 2 and 3 are treated as a plugged headset; 0 or any other value is
                // unplugged.
                mHeadset = msg.arg1;
                Logger.v(TAG, "mHeadset = " + mHeadset);
                mIsHeadsetPlugged = (mHeadset == STEREO_HEADSET ||
                        mHeadset == OMTP_HEADSET || mHeadset == STEREO_HEADSET2);
                Logger.v(TAG, "mIsHeadsetPlugged = " + mIsHeadsetPlugged);
                // Without a headset FM quits; the first message after start, which comes from the
                // sticky broadcast, uses the notice for starting without headphones.
                if (!mIsHeadsetPlugged) {
                    if (!isInitial) {
                        Logger.d(TAG, "Headset is pluged out while listening!");
                        showNoticeDialog(R.string.headphones_required_msg);
                    } else {
                        isInitial = false;
                        showNoticeDialog(R.string.headphones_unplugged);
                    }
                    // quit FMPlay when a non-critical error comes
                    notifyCmdResults(FM_QUIT, null);
                } else {
                    // With a headset, other music is paused with FM_MUSIC_STOP_KEY set, so this
                    // service's receiver does not quit FM in response.
                    if (isMusicPlaying()) {
                        Intent i = new Intent(SERVICECMD);
                        i.putExtra(CMDNAME, CMDPAUSE);
                        i.putExtra(FM_MUSIC_STOP_KEY, true);
                        sendBroadcast(i);
                    }
                    isInitial = false;
                    Logger.d(TAG, "Headset is pluged in!");
                }

                break;
            // Unmutes unconditionally, even when the user had muted through the binder.
            case AUDIO_PATH_FREE:
                Logger.d(TAG, "Serv-mHandler: AUDIO_PATH_FREE");
                if (mIFMRadioService != null) {
                    try {
                        mIFMRadioService.setMute(0);
                    } catch (RemoteException e) {
                        Logger.e(TAG, "setMute Failed: ", e.getMessage());
                    }
                }
                break;
            case AUDIO_PATH_BUSY:
                Logger.d(TAG, "Serv-mHandler: AUDIO_PATH_BUSY");
                if (mIFMRadioService != null) {
                    try {
                        //mute the FM
                        mIFMRadioService.setMute(1);
                    } catch (RemoteException e) {
                        Logger.e(TAG, "setMute Failed: ", e.getMessage());
                    }
                }
                break;
                
            // Only posted when airplane mode turned on; shows a notice and quits regardless of
            // ENABLE_FM_IN_AIRPLANE_MODE.
            case ACTION_AIRPLANE_MODE_CHANGED_MSG:
                Logger.d(TAG, "Send message to UI for airplane mode is true");
                showNoticeDialog(R.string.airplane_mode_enabled);
                notifyCmdResults(FM_QUIT, null);
                break;

            case MUSIC_PLAYSTATE_CHANGED:
                if (isMusicPlaying()) {
                    showNoticeDialog(R.string.music_playing);
                    // quit FMPlay when a non-critical error comes
                    notifyCmdResults(FM_QUIT, null);
                }
                break;

            // Both power-on codes bind the radio service when the power flag is clear, like
            // FMStateUNInit.powerOn, but without touching the state object.
            case ACTION_POWERON_FMBT:
                Logger.d(TAG, "Serv-mHandler: ACTION_POWERON_FMBT");
                if (!misPowerOn) {
                    // Power on fmradio device
                    bindService(
                            new Intent("com.motorola.android.fmradio.FMRADIO_SERVICE"),
                            mConnection, Context.BIND_AUTO_CREATE);
                }
                break;
                
            case ACTION_INIT_FIRMWARE:
                Logger.d(TAG, "Serv-mHandler: ACTION_INIT_FIRMWARE");
                if (!misPowerOn) {
                    // Power on fmradio device
                    bindService(
                            new Intent("com.motorola.android.fmradio.FMRADIO_SERVICE"),
                            mConnection, Context.BIND_AUTO_CREATE);
                }
                break;

            // Both power-off codes only unbind; flags and state object stay as they were.
            case ACTION_DEINIT_FIRMWARE:
                Logger.d(TAG, "Serv-mHandler: ACTION_DEINIT_FIRMWARE");
                // Power off fmradio device
                unbindService(mConnection);
                break;

            case ACTION_POWEROFF_FMBT:
                Logger.d(TAG, "Serv-mHandler: ACTION_POWEROFF_FMBT");
                // Power off fmradio device
                unbindService(mConnection);
                break;

            // obj is the Integer frequency; a RemoteException makes the UI exit through
            // FM_HW_ERROR_FRQ, while success is reported later by the tune callback.
            case ACTION_TUNE_CHANNEL:
                Logger.d(TAG, "Serv-mHandler: ACTION_TUNE_CHANNEL");
                // tune channel
                if (mIFMRadioService != null) {
                    try {
                        mIFMRadioService.tune((Integer) msg.obj);

                    } catch (RemoteException e) {
                        Logger.e(TAG, "tune Failed: ", e.getMessage());
                        // notify UI to exit
                        notifyCmdResults(FM_HW_ERROR_FRQ, null);
                    }
                }
                break;

            // obj is the Integer direction from FMStateReady.seek; the radio seeks from its
            // current frequency.
            case ACTION_SEEK_CHANNEL:
                Logger.d(TAG, "Serv-mHandler: ACTION_SEEK_CHANNEL");
                // seek channel
                if (mIFMRadioService != null) {
                    try {
                        mIFMRadioService.seek((Integer) msg.obj);
                    } catch (RemoteException e) {
                        Logger.e(TAG, "seek Failed: ", e.getMessage());
                        notifyCmdResults(FM_SEEK_FAILED, null);
                    }
                }
                break;

            case ACTION_SET_VOLUME:
                Logger.d(TAG, "Serv-mHandler: ACTION_SET_VOLUME to " + msg.obj);
                // set channel volume
                if (mIFMRadioService != null) {
                    try {
                        mIFMRadioService.setVolume((Integer) msg.obj);

                    } catch (RemoteException e) {
                        Logger.e(TAG, "setVolume Failed: ", e.getMessage());
                    }
                }
                break;

            case ACTION_SET_MUTE:
                Logger.d(TAG, "Serv-mHandler: ACTION_SET_MUTE");
                // set channel mute/unmute
                if (mIFMRadioService != null) {
                    try {
                        mIFMRadioService.setMute((Integer) msg.obj);

                    } catch (RemoteException e) {
                        Logger.e(TAG, "setMute Failed: ", e.getMessage());
                    }
                }
                break;

            // Routing is reapplied before the band changes: without a headset the speaker is
            // forced, otherwise mAudioRouting decides. mBand is not updated here but when
            // FM_CMD_SET_BAND_DONE reads the band back.
            case ACTION_SET_BAND:
				Logger.d(TAG, "Serv-mHandler: ACTION_SET_BAND, mAudioRouting = " + mAudioRouting);
				if (mIsHeadsetPlugged) {
					if (mAudioRouting ==  AudioManager_ROUTE_FM_HEADSET) {
                        //FM via headset
                        audioPrepare(AudioManager_ROUTE_FM_HEADSET);
					} else {
                        audioPrepare(AudioManager_ROUTE_FM_SPEAKER);
                    }
				} else {
					audioPrepare(AudioManager_ROUTE_FM_SPEAKER);
				}
				// set band
				if (mIFMRadioService != null) {
					try {
						mIFMRadioService.setBand(((Integer) msg.obj).intValue());
					} catch (RemoteException e) {
						Logger.e(TAG, "setBand Failed: ", e.getMessage());
					}
				}
                break;

            case ACTION_GET_RDS_TEXT:
                Logger.d(TAG, "Serv-mHandler: ACTION_GET_RDS_TEXT");
                // set the text asked for by its command code (4 PS, 5 RT, 6 PI), then wake up the reader
                synchronized(mLock) {
                    int textId = (Integer) msg.obj;
                    mRdsText = textId == 4 ? mRdsPS : textId == 5 ? mRdsTextDisplay : textId == 6 ? mRdsTextID : "";
                    // Waiters all read the single static mRdsText, so each returns whatever the
                    // most recently answered request stored.
                    mLock.notifyAll();
                }
                break;

            case ACTION_GET_RDS_VALUE:
                Logger.d(TAG, "Serv-mHandler: ACTION_GET_RDS_VALUE");
                // set the value asked for by its command code (7 PTY), then wake up the reader
                synchronized(mLock) {
                    mRdsValue = (Integer) msg.obj == 7 ? mRdsValuePTY : 0;
                    mLock.notifyAll();
                }
                break;

            // Posted by notifyCmdResults when quitting in background mode and by the service.stop
            // broadcast.
            case SERVICE_SELFSTOP:
                Logger.d(TAG, "calling stopSelf()");
                stopSelf();
                break;

            case ACTION_WIDGET_PLAY_PREV:
                Logger.v(TAG, "ACTION_WIDGET_PLAY_PREV");
                // false steps to the previous favorite and true to the next; the tune result
                // arrives through the tune callback like any other tune.
                tuneToNextFavStation(false);
                break;

            case ACTION_WIDGET_PLAY_NEXT:
                Logger.v(TAG, "ACTION_WIDGET_PLAY_NEXT");
                tuneToNextFavStation(true);
                break;

            case ACTION_WIDGET_INIT_UPDATE:
                Logger.v(TAG, "ACTION_WIDGET_INIT_UPDATE");
                // These three codes are only logged.
                break;

            case ACTION_LOCKSCREEN_PLAYER_CHECK_STATUS:
                Logger.v(TAG, "ACTION_LOCKSCREEN_PLAYER_CHECK_STATUS");
                break;

            case ACTION_LOCKSCREEN_PLAYER_START:
                Logger.v(TAG, "ACTION_LOCKSCREEN_PLAYER_START");
                break;

            case ACTION_FM_VOLUME_KEY_PRESSED:
                {
                    // The volume step is computed from the saved preference, not from mCurVolume.
                    int iType = msg.arg1;
                    int iLockScreen = msg.arg2;

                    Logger.v(TAG, "ACTION_FM_VOLUME_KEY_PRESSED, iType = " +
                            iType + " iLockScreen = " + iLockScreen);

                    switch (iType) {
                    case FM_VOLUME_DOWN_KEY_DOWN:
                        processVolumeKeyPress(false, iLockScreen);
                        break;
                    case FM_VOLUME_UP_KEY_DOWN:
                        processVolumeKeyPress(true, iLockScreen);
                        break;
                    case FM_VOLUME_DOWN_KEY_UP:
                        Logger.d(TAG, "iType is FM_VOLUME_DOWN_KEY_UP!");
                        break;
                    case FM_VOLUME_UP_KEY_UP:
                        Logger.d(TAG, "iType is FM_VOLUME_UP_KEY_UP!");
                        break;
                    default:
                        Logger.d(TAG, "iType is not supported!");
                        break;
                    }
                }
                break;

            case ACTION_FM_ALARM_EVENT:
                {
                    int alarmEvent = msg.arg1;

                    Logger.v(TAG, "ACTION_FM_ALARM_EVENT, alarmEvent = " + alarmEvent);

                    switch (alarmEvent) {
                    case FM_ALARM_EVENT_START:
                        {
                        Logger.d(TAG, "alarmEvent is FM_ALARM_EVENT_START, reduce FM Volume" +
                                ", mAudioRouting = " + mAudioRouting);

                        // mute the FM volume while the alarm plays
                        SharedPreferences shPref = getSharedPreferences(
                                "motofmradio.FMPlayer", Context.MODE_PRIVATE);
                        int vol = FMPlayer.DEFAULT_VOICE_VOLUME; // take default volume if
                                                                 // shared pref are not available
                        int newVol = 0;
                        if (shPref != null && mReceiver != null) {
                            vol = shPref.getInt("volume", FMPlayer.DEFAULT_VOICE_VOLUME);
                            Logger.d(TAG, "ACTION_FM_ALARM_EVENT(): reduce volume. Current vol = " +
                                    vol +" newVol = " + newVol);

                            if (mIFMRadioService != null) {
                                try {
                                    mIFMRadioService.setVolume(newVol);
                                    mFMRadioMuteByInteraction |= FM_RADIO_MUTE_BY_ALARM;
                                    Logger.d(TAG, "ACTION_FM_ALARM_EVENT(): mFMRadioMuteByInteraction = " +
                                            mFMRadioMuteByInteraction);
                                } catch (RemoteException e) {
                                    Logger.e(TAG, "setVolume Failed: ", e.getMessage());
                                }
                            }
                        }
                        }
                        break;
                    case FM_ALARM_EVENT_END:
                        // Only the alarm bit is cleared; the saved volume comes back only when no
                        // music preview still holds the radio silent.
                        mFMRadioMuteByInteraction &= ~FM_RADIO_MUTE_BY_ALARM;

                        if (mFMRadioMuteByInteraction == 0) {
                        Logger.d(TAG, "alarmEvent is FM_ALARM_EVENT_END, restore FM Volume");
                        resetVolume();
                        } else {
                            Logger.d(TAG, "alarmEvent is FM_ALARM_EVENT_END, keep FM muted" +
                                    ", mFMRadioMuteByInteraction = " + mFMRadioMuteByInteraction);
                        }
                        break;
                    default:
                        Logger.d(TAG, "ACTION_FM_ALARM_EVENT: not supported! alarmEvent = " +
                                alarmEvent);
                        break;
                    }
                }
                break;

            case ACTION_MUSIC_PREVIEW_EVENT:
                {
                    int previewEvent = msg.arg1;

                    Logger.v(TAG, "ACTION_MUSIC_PREVIEW_EVENT, previewEvent = " + previewEvent);

                    switch (previewEvent) {
                    case FM_MUSIC_PREVIEW_START:
                        Logger.d(TAG, "previewEvent is FM_MUSIC_PREVIEW_START");
                        if (mIFMRadioService != null) {
                            try {
                                mIFMRadioService.setVolume(0);
                                // The preview bit is set only after the radio accepted the zero
                                // volume, so a failed call leaves the mask unchanged.
                                mFMRadioMuteByInteraction |= FM_RADIO_MUTE_BY_MUSIC_PREVIEW;
                                Logger.d(TAG, "ACTION_MUSIC_PREVIEW_EVENT(): mFMRadioMuteByInteraction = " +
                                        mFMRadioMuteByInteraction);
                            } catch (RemoteException e) {
                                Logger.e(TAG, "setVolume Failed: ", e.getMessage());
                            }
                        }
                        break;
                    case FM_MUSIC_PREVIEW_END:
                        Logger.d(TAG, "previewEvent is FM_MUSIC_PREVIEW_END");
                        mFMRadioMuteByInteraction &= ~FM_RADIO_MUTE_BY_MUSIC_PREVIEW;
                        if (mFMRadioMuteByInteraction == 0) {
                            Logger.d(TAG, "alarmEvent is FM_ALARM_EVENT_END, restore FM Volume");
                            resetVolume();
                        } else {
                            Logger.d(TAG, "alarmEvent is FM_MUSIC_PREVIEW_END, keep FM muted" +
                                    ", mFMRadioMuteByInteraction = " + mFMRadioMuteByInteraction);
                        }
                        break;
                    default:
                        Logger.d(TAG, "ACTION_MUSIC_PREVIEW_EVENT: not supported!  previewEvent = " +
                                previewEvent);
                        break;
                    }
                }
                break;

            default:
                break;
            }
        }

    };

    /**
     * Walks all favorites in query order, finds the row matching mCurFreq and tunes to its
     * neighbour, wrapping around. Example with favorites A, B, C: from B next gives C, from C next
     * gives A, from A previous gives C; from a non-favorite, next gives A and previous gives C.
     */
    private void tuneToNextFavStation(boolean toNext) {
        Logger.v(TAG, "tuneToNextFavStation, toNext = " + toNext);
        Cursor dbListCursor = FMUtil.dbAllStations(getContentResolver());

        int columnCount = dbListCursor.getColumnCount();

        // Logs the cursor's column names; the lookup below depends on the column named frequency
        // existing.
        for (int ii = 0; ii < columnCount; ii++) {
            Logger.v(TAG, "tuneToNextFavStation: Column names: ii = " + ii + "Column name is " +
                    dbListCursor.getColumnName(ii));
        }

        int freqColumnIndex; // column index for "frequency"
        int dbCount = dbListCursor.getCount();

        int curStationIndex = -1;

        // traverse to find current freq station index
        if (dbCount > 0) {
            // move to the first
            dbListCursor.moveToFirst();

            // get frequency column index
            freqColumnIndex = dbListCursor.getColumnIndexOrThrow("frequency");

            // The loop stops with the cursor resting on the matching row, so the moves below are
            // relative to the current station.
            for (int i = 0; i < dbCount; i++) {
                String dFreqStr = dbListCursor.getString(freqColumnIndex);
                int dFreq = FMUtil.getFreqFromStr(dFreqStr);
                Logger.v(TAG, "tuneToNextFavStation: check each station: i = " + i,
                        "mCurFreq = " + mCurFreq + " dFreqStr =  " + dFreqStr + "dFreq = " + dFreq);

                if (mCurFreq == dFreq) {
                    // current station index found
                    curStationIndex = i;
                    break;
                }

                // move to next
                dbListCursor.moveToNext();
            }

            if (curStationIndex < 0) {
                Logger.v(TAG, "tuneToNextFavStation: current station is not a fav station, " +
                        "tunr to eitehr first or last on the list");
                if (toNext) {
                    Logger.v(TAG, "tuneToNextFavStation: tunre to first on the list");
                    dbListCursor.moveToFirst();
                } else {
                    Logger.v(TAG, "tuneToNextFavStation: tunre to last on the list");
                    dbListCursor.moveToLast();
                }

            } else {
                // A single favorite that is already playing leaves nothing to step to, so the
                // cursor is closed and nothing is tuned.
                if (dbCount == 1) {
                    Logger.v(TAG, "tuneToNextFavStation: current station is the only fav station, do nothing");
                    dbListCursor.close();
                    return;
                } else {
                    Logger.v(TAG, "tuneToNextFavStation: find next station on the list");
                    if (toNext) {
                        if (dbListCursor.isLast()) {
                            dbListCursor.moveToFirst();
                        } else {
                            dbListCursor.moveToNext();
                        }
                    } else {
                        if (dbListCursor.isFirst()) {
                            dbListCursor.moveToLast();
                        } else {
                            dbListCursor.moveToPrevious();
                        }
                    }

                }
            }

            // The cursor now sits on the target row; its frequency string is converted with
            // FMUtil.getFreqFromStr before tuning.
            String newFreqStr = dbListCursor.getString(freqColumnIndex);
            int newFreq = FMUtil.getFreqFromStr(newFreqStr);

            Logger.v(TAG, "tuneToNextFavStation: newFreq is ", newFreqStr);

            if (mIFMRadioService != null) {
                try {
                    mIFMRadioService.tune(newFreq);
                } catch (RemoteException e) {
                    Logger.e(TAG, "tune Failed: ", e.getMessage());
                    // notify UI to exit
                    notifyCmdResults(FM_HW_ERROR_FRQ, null);
                }
            }

        } else {
            // With no favorites the request is only logged and nothing is tuned.
            Logger.v(TAG,  "tuneToNextFavStation: No fav station saved");
        }

        // Clean up the cursor.
        if (dbListCursor != null) {
            dbListCursor.close();
        }

    }

    /**
     * Registers once, with descendant notifications, so changes under any favorite's URI also
     * reach the observer.
     */
    private void registerFavStationChanges() {
        if (favObserver == null) {
            ContentResolver cr = getContentResolver();

            // create the observers
            favObserver = new favContentObserver(handler);

            // register for favorite station changes
            cr.registerContentObserver(FMUtil.CONTENT_URI,
                    true, favObserver);
        }
    }

    /**
     * Unregister failures are logged rather than thrown, since this runs inside onDestroy.
     */
    private void deRegisterFavStationChanges() {
        if (favObserver != null) {
            try {
                this.getContentResolver().unregisterContentObserver(favObserver);
            } catch (Exception ex) {
                Logger.e(TAG, "deRegisterFavStationChanges failed due to ", ex.toString());
            }
        }
    }

    private boolean isFavStationsSaved() {
        Cursor dbListCursor = FMUtil.dbAllStations(getContentResolver());
        int dbCount = dbListCursor.getCount();
        // Only the row count matters; the cursor is closed right after.
        boolean favSaved = dbCount > 0;
        Logger.d(TAG, "isFavStationsSaved() returns: " +  favSaved);

        if (dbListCursor != null) {
            dbListCursor.close();
        }

        return favSaved;
    }

    /**
     * Restores the volume saved in preferences. It needs both the preferences and a registered
     * receiver, so after onDestroy cleared mReceiver it does nothing.
     */
    private void resetVolume() {
        // restore the saved volume
        SharedPreferences shPref = getSharedPreferences(
                "motofmradio.FMPlayer", Context.MODE_PRIVATE);
        int vol = FMPlayer.DEFAULT_VOICE_VOLUME; // take default volume if shared pref
                                                 // are not available
        if (shPref != null && mReceiver != null) {
            vol = shPref.getInt("volume",
                    FMPlayer.DEFAULT_VOICE_VOLUME);

            Logger.d(TAG, "resetVolume():  restore volume value is vol = " + vol +
                    " class name is motofmradio.FMPlayer");
            if (mIFMRadioService != null) {
                try {
                    mIFMRadioService.setVolume(vol);
                } catch (RemoteException e) {
                    Logger.e(TAG, "setVolume Failed: ", e.getMessage());
                }
            }
        }
    }

    /**
     * Registers mCallback as soon as the radio service connects, so all later command completions
     * flow into onCommandComplete; a failed registration is only logged and the binding is kept.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.v(TAG, "connect to service");
            mIFMRadioService = IFMRadioService.Stub.asInterface(service);
            if (null != mIFMRadioService) {
                try {
                    // register callback
                    mIFMRadioService.registerCallback(mCallback);
                    Logger.v(TAG, "register callback");
                } catch (RemoteException e) {
                    Logger.e(TAG, "registerCallback Failed: ", e.getMessage());
                }
            }
            Logger.d(TAG, "Open fmradio stack succeed!");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called only when the radio service's process dies; mServiceState is left as it was,
            // and READY commands then return false because the binding is null.
            Logger.d(TAG, "Entering PonServiceDisconnected()");
            mIFMRadioService = null;
        }
    };

    /**
     * Only the speaker code selects the speaker; every other value, including an unknown one,
     * routes to the wired headphone. FM_launch is not touched.
     */
    private void audioPrepare(int routing) {

        Logger.d(TAG, "setRouting to headset in java FMRadioPlayer service! = ");
        String keyValuePairs;

        if (routing == AudioManager_ROUTE_FM_SPEAKER) {
            keyValuePairs = ROUTING_KEY + "=" + ROUTING_VALUE_SPEAKER;
        } else {
            keyValuePairs = ROUTING_KEY + "=" + ROUTING_VALUE_HEADSET;
        }
        am.setParameters(keyValuePairs);
    }

    /**
     * When the resource allows FM in airplane mode this always reports false; otherwise the system
     * setting AIRPLANE_MODE_ON must equal 1.
     */
    private final boolean isAirplaneModeOn() {
        return ENABLE_FM_IN_AIRPLANE_MODE ? false : Settings.System.getInt(getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * The headset state is queried twice, once for the log and once for the result.
     */
    private boolean isWiredHeadsetOn() {
        AudioManager audioManager = (AudioManager)
                getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.isWiredHeadsetOn()) {
            Logger.d(TAG, "isWiredHeadsetOn() returning TRUE");
        } else {
            Logger.d(TAG, "isWiredHeadsetOn() returning FALSE");
        }

        return audioManager.isWiredHeadsetOn();
    }

    /**
     * AudioManager.isMusicActive reports whether any music stream is currently playing.
     */
    private final boolean isMusicPlaying() {
        AudioManager audioManager = (AudioManager)
                getSystemService(Context.AUDIO_SERVICE);

        return audioManager.isMusicActive();
    }

    /**
     * Steps the saved volume by one within 0 to 15, shows it on the panel unless on the
     * lockscreen, applies it and saves it. Examples: saved 15 plus one stays 15, saved 0 minus one
     * stays 0, saved 7 plus one gives 8. The preference is written only after the radio accepted
     * it.
     */
    void processVolumeKeyPress(boolean volInc, int iLockScreen) {
        Message message = Message.obtain();

        SharedPreferences shPref = getSharedPreferences(
            "motofmradio.FMPlayer", Context.MODE_PRIVATE);

        if (shPref != null && mReceiver != null) {
            int volume = shPref.getInt("volume", FMPlayer.DEFAULT_VOICE_VOLUME);
            // keep the volume within 0..15
            if (volInc) {
                volume++;
                if (volume >= 15) {
                    volume = 15;
                }
            } else {
                volume--;
                if (volume <= 0) {
                    volume = 0;
                }
            }

            // only show volume change notice when it is not lockscreen
            if (iLockScreen == 0) {
                // Message what 0 with the new volume in arg1 is the panel's update request.
                message.arg1 = volume;
                message.what = 0;
                if (mVolumePanel != null) {
                    mVolumePanel.sendMessage(message);
                }
            }

            if (mIFMRadioService != null) {
                try {
                    mIFMRadioService.setVolume(volume);
                    SharedPreferences.Editor editor = shPref.edit();
                    editor.putInt("volume", volume);
                    editor.commit();
                } catch (RemoteException e) {
                    Logger.e(TAG, "setVolume Failed: ", e.getMessage());
                }
            }
        }
    }

    private void showNoticeDialog(int id) {
        // Notices are centered long toasts, shown from main-thread paths such as the handler, the
        // receiver and onStart.
        Toast ts = Toast.makeText(this, id, Toast.LENGTH_LONG);
        ts.setGravity(Gravity.CENTER, 0, 0);
        ts.show();
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate() called");
        super.onCreate();
        isInitial = true;
        // Static, so the airplane-mode check uses the resource value read by the latest onCreate.
        ENABLE_FM_IN_AIRPLANE_MODE = getResources().getBoolean(R.bool.enable_fm_in_airplane_mode);

        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Get an instance of the PowerManager
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Create a partial wake lock
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // ensure we don't take more than one wakelock from the service
        mWakeLock.setReferenceCounted(false);

        // The state object must exist before the receiver is registered, since receiver and
        // handler paths read mServiceState.
        mServiceState = new FMStateUNInit();

        // Determine if there are any fav stations saved
        favStationSaved = isFavStationsSaved();

        registerBroadcastListener();

        registerFavStationChanges();

        // getFMBand initialises dftSharedPref, which registerPrefsChangeListener needs, so the
        // band must be computed first.
        mBand = getFMBand();
        registerPrefsChangeListener();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.d(TAG, "onStart() called");
        Logger.d(TAG, "mServiceState.curServiceState() = " + mServiceState.curServiceState());

        String action = null;

        if (intent != null) {
            action = intent.getAction();
        }

        // A new panel is created on every start, replacing the previous one.
        mVolumePanel = new VolumePanel(this);

        if (action != null) {
            Logger.v(TAG, "onStart() called by the FM Radio Widget/Lockscreen Player");
            if ((action.equals(WIDGET_FM_PLAY_STOP) || action.equals(LOCKSCREEN_FM_PLAY_STOP))) {
                Logger.d(TAG, "received FM_PLAY_STOP intent action in onStart(): ", action);
                if (mIFMRadioService == null) {
                    Logger.d(TAG, "received FM_PLAY_STOP, need to start the FMRadio service");

                    poweronByWidget();

                    // The notification is shown with empty text until the first tune supplies
                    // frequency and name.
                    FMUtil.showNotification(mNM, MotoFMPlayerService.this, "", "");
                } else {
                    Logger.d(TAG, "received FM_PLAY_STOP while FM RAdio is on");
                    Logger.v(TAG, "received FM_PLAY_STOP while app is active, toggle mut/unmute");
                    // With FM running, FM_QUIT turns FM audio off and, in background mode, stops
                    // the service instead of broadcasting.
                    notifyCmdResults(FM_QUIT, null);
                }
            } else if (action.equals(WIDGET_FM_PLAY_PREV) || action.equals(LOCKSCREEN_FM_PLAY_PREV)) {
                Logger.d(TAG, "received PREV intent:action: ", action);
                if (mIFMRadioService == null) {
                    Logger.d(TAG, "received FM_PLAY_PREV, need to start the FMRadio service");
                    poweronByWidget();
                    FMUtil.showNotification(mNM, MotoFMPlayerService.this, "", "");
                } else {
                    Logger.d(TAG, "received FM_PLAY_PREV while FM RAdio is on");
                    mHandler.sendEmptyMessage(ACTION_WIDGET_PLAY_PREV);
                }
            } else if (action.equals(WIDGET_FM_PLAY_NEXT) || action.equals(LOCKSCREEN_FM_PLAY_NEXT)) {
                Logger.d(TAG, "received NEXT intent:action: ", action);
                if (mIFMRadioService == null) {
                    Logger.d(TAG, "received FM_PLAY_NEXT, need to start the FMRadio service");
                    poweronByWidget();
                    FMUtil.showNotification(mNM, MotoFMPlayerService.this, "", "");
                } else {
                    Logger.d(TAG, "received FM_PLAY_NEXT while FM RAdio is on");
                    mHandler.sendEmptyMessage(ACTION_WIDGET_PLAY_NEXT);
                }
            }
        } else {
            Logger.v(TAG, "onStart() called by the FM Radio app");
        }
    }

    /**
     * Checks in order: airplane mode, then a wired headset, each failing with a notice and
     * stopSelf; power-up starts only from UNINIT and sets background mode, so results are not
     * broadcast to a UI and a later quit stops the service.
     */
    private void poweronByWidget() {
        if (isAirplaneModeOn()) { // Airplane
            showNoticeDialog(R.string.fm_airplane_mode);
            stopSelf();
        } else if (!isWiredHeadsetOn()) { // Headset removed.
            showNoticeDialog(R.string.headphones_required_msg);
            stopSelf();
        } else if (mServiceState.curServiceState() == SERVICE_UNINIT) {
            Logger.d(TAG, "Before fm radio power on");
            boolean ret = mServiceState.powerOn();
            mWidgetInitTune = false;
            mIsBGMode = true;
            Logger.d(TAG, "After fm radio power on");
            if (ret) {
                Logger.d(TAG, "fm radio power on request sucessfully, wait for callback");
            } else {
                Logger.d(TAG, "fm radio power on fail");
            }
        }
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.d(TAG, "onRebind() called");
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        Logger.d(TAG, "onBind() called.  intent.getAction() = ", action);
        // Power on only when the service is not yet initialized
        if (!isAirplaneModeOn() && mServiceState.curServiceState() == SERVICE_UNINIT) {
            Logger.d(TAG, "Before fm radio power on");
            boolean ret = mServiceState.powerOn();
            Logger.d(TAG, "After fm radio power on");
            if (ret) {
                Logger.d(TAG, "fm radio power on request sucessfully, wait for callback");
            } else {
                Logger.d(TAG, "fm radio power on fail");
            }
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(TAG, "onUnbind() called");
        super.onUnbind(intent);
        if (mServiceState.curServiceState() != SERVICE_READY) {
            mNM.cancel(R.string.fmradio_service_label);
            if (mReceiver != null) {
                Logger.d(TAG, " unregister Receiver.");
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Tears down in order: stop receiving events, turn FM audio off if it was running, release
        // the wake lock, detach the callback before unbinding, then unregister the preference and
        // content listeners.
        Logger.d(TAG, "onDestroy() called, curState = " + mServiceState.curServiceState());
        mNM.cancel(R.string.fmradio_service_label);

        if (mReceiver != null) {
            Logger.d(TAG, " unregister Receiver.");
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mServiceState.curServiceState() == SERVICE_READY) {
            restoreAudioRoute();
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mIFMRadioService != null) {
            try {
                // un-register callback
                mIFMRadioService.unregisterCallback(mCallback);
                Logger.v(TAG, "unregister callback");
            } catch (RemoteException e) {
                Logger.e(TAG, "unregisterCallback Failed: ", e.getMessage());
            }
            Logger.d(TAG, " calling unbindService().");
            unbindService(mConnection);
        }

        SharedPreferences shPref = getSharedPreferences(
                "motofmradio.FMPlayer", Context.MODE_PRIVATE);
        int savedFreq = shPref.getInt("current_freq",
                FMPlayer.MIN_FREQUENCY[0]);
        String savedSname = shPref.getString("current_rdspi", "");

        // The station name is reloaded from the favorites for the saved frequency, falling back to
        // the saved current_rdspi when that frequency is not a favorite.
        mRdsSname = FMUtil.dbQueryFreq(getContentResolver(), savedFreq);
        if (mRdsSname == null) {
            // station not in the Favs db, use the saved station name
            mRdsSname = savedSname;
        }

        unRegisterPrefsChangeListener();

        mTuneFirst = false;

        deRegisterFavStationChanges();

        super.onDestroy();
    }

    /**
     * A band the user chose, flagged by freq_band_selected, comes from the region preference;
     * otherwise the region is derived from the device location, and band 0 is used when no region
     * matches.
     */
    private int getFMBand() {
        int fmBand = -1;
        int regionIndex;
        if (dftSharedPref == null) {
            dftSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        }

        SharedPreferences shPref = getSharedPreferences(
                "motofmradio.FMPlayer", Context.MODE_PRIVATE);
        int bandSelected = shPref.getInt("freq_band_selected", 0);
        if (bandSelected == FMPlayer.FM_FREQ_BAND_SELECTED) {
            Logger.d(TAG, "getFMFreqBand(): freq band already selected by user.");

            fmBand = checkFMBandByRegion();            
        } else {
            regionIndex = FMRegion.getRegionIndexByLocation(this);
            if (regionIndex != -1) {
                fmBand = FMRegion.getRegionBand(regionIndex);
            } else {
                Logger.w(TAG, "getFMFreqBand():Select band by country. regionIndex = -1 ");
                fmBand = 0;
            }

            Logger.d(TAG, "getFMFreqBand():Select band by country. regionIndex = " + " " +
                    regionIndex + " fmBand = " + fmBand);
        }
        return fmBand;
    }

    /**
     * Reads the region index stored as a string under fm_key, defaulting to "16"; Integer.valueOf
     * throws if the stored string is not a number.
     */
    private int checkFMBandByRegion() {
        int bandByRegion = -1;

        String fmRegion = "16";
        if (dftSharedPref != null) {
            fmRegion = dftSharedPref.getString(getString(R.string.fm_key), "16");
            Logger.d(TAG, "getFMFreqBand(): dftSharedPref is NOT null. fmRegion = " + fmRegion);
        }

        int regionIndex = Integer.valueOf(fmRegion);
        Logger.d(TAG, "getFMFreqBand(): regionIndex = " + regionIndex);
        bandByRegion =
            FMRegion.getRegionBand(regionIndex);

        Logger.d(TAG, "checkFMBandByRegion(): selected FM Region is " + fmRegion
                + " bandByRegion = " + bandByRegion);
        return bandByRegion;
    }

    /**
     * When the region preference changes to one with a different band, any seek is stopped, which
     * only acts in READY, and ACTION_SET_BAND is posted. The field keeps a strong reference,
     * because SharedPreferences holds its listeners only weakly.
     */
    private void registerPrefsChangeListener() {
        mPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Logger.d(TAG, "onSharedPreferenceChanged(): = sharedPreferences " + sharedPreferences
                        + " key = " + key);

                SharedPreferences shPref = getSharedPreferences(
                        "motofmradio.FMPlayer", Context.MODE_PRIVATE);
                if (key.equals(getString(R.string.fm_key))) {
                    Logger.w(TAG, "onSharedPreferenceChanged():fm region changed");

                    int fmBandByRegion = checkFMBandByRegion();
                    // mBand is compared but not changed here; it is updated when
                    // FM_CMD_SET_BAND_DONE reports the band the radio actually set.
                    if (fmBandByRegion != mBand) {
                        Logger.d(TAG, "onSharedPreferenceChanged(): Change band. mBand = " + mBand +
                                " fmBandByRegion = " + fmBandByRegion);

                        mServiceState.stopSeek();

                        Message msg = Message.obtain(mHandler, ACTION_SET_BAND,
                            Integer.valueOf(fmBandByRegion));
                        mHandler.sendMessage(msg);
                    }
                }
            }
        };

        if (dftSharedPref != null && mPrefsChangeListener != null) {
            Logger.d(TAG, "registerPrefsChangeListener(): Done successfuly!");
            dftSharedPref.registerOnSharedPreferenceChangeListener(mPrefsChangeListener);
        }
    }

    private void unRegisterPrefsChangeListener() {
        if (dftSharedPref != null && mPrefsChangeListener != null) {
            Logger.d(TAG, "unRegisterPrefsChangeListener() in onDestroy()");
            dftSharedPref.unregisterOnSharedPreferenceChangeListener(mPrefsChangeListener);
        }
    }

    /**
     * Turns a result into a broadcast named by what, adding extras for some actions. FM_QUIT
     * always turns FM audio off first and, in background mode, stops the service instead of
     * broadcasting. Example: FM_SEEK_SUCCEED with value "98100" sends FM_FREQ_KEY 98100.
     */
    private void notifyCmdResults(String what, Object value) {
        Intent i = new Intent(what);
        if (FM_QUIT.equals(what)) {
            restoreAudioRoute();
        }

        if (FM_QUIT.equals(what) && mIsBGMode) {
            // stop the service when running in background
            mHandler.sendEmptyMessage(SERVICE_SELFSTOP);
            mIsBGMode = false;
        } else {
            // For these actions value must be non-null and numeric; a null or a non-number throws
            // before anything is sent.
            if (FM_SEEK_SUCCEED.equals(what) || FM_SEEK_SUCCEED_AND_REACHLIMIT.equals(what) ||
                    FM_SCANNING.equals(what) || FM_SCAN_SUCCEED.equals(what)) {
                Logger.d(TAG, "in notifyCmdResults adding frequency value = " +
                        Integer.parseInt(value.toString()));
                i.putExtra(FM_FREQ_KEY, Integer.parseInt(value.toString()));
            } else if (FM_RDS_DATA_AVAILABLE.equals(what)) {
                i.putExtra(FM_FREQ_KEY, Integer.parseInt(value.toString()));
                // The RDS broadcast carries every cached RDS field, so the UI receives the full
                // current set with each update.
                i.putExtra("rds_status", mRdsStatus);
                i.putExtra("rds_text_display", mRdsTextDisplay);
                i.putExtra("rds_ps", mRdsPS);
                i.putExtra("rds_text_id", mRdsTextID);
                i.putExtra("rds_value_pty", mRdsValuePTY);
            } else if (FM_TUNE_SUCCEED.equals(what)) {
                i.putExtra(FM_FREQ_KEY, Integer.parseInt(value.toString()));
            } else if (FM_RADIO_INFO_START_PROMPT.equals(what)) {
                i.putExtra(FM_FREQ_KEY, FMUtil.getStrPreset(((Integer) value).intValue()));
                i.putExtra(FM_STATION_PI_KEY, getString(R.string.fm_start_prompt));
            } else if (FM_BAND_CHANGE.equals(what)) {
                i.putExtra(FM_BAND_KEY, Integer.parseInt(value.toString()));
            }
            sendBroadcast(i);
        }
    }

    /**
     * Clears the RDS cache but leaves mRdsSname, which updateStationNameForNewFreq or an RDS event
     * sets separately.
     */
    private void resetRDSData() {
        mRdsStatus = 0;
        mRdsTextID = "";
        mRdsValuePTY = 0;
        mRdsTextDisplay = "";
        mRdsPS = "";
    }

    /**
     * commit writes synchronously, so the saved station is on disk before the callback continues.
     */
    private void saveStationInfo() {
        SharedPreferences shPref = getSharedPreferences(
                "motofmradio.FMPlayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPref.edit();
        editor.putInt("current_freq", mCurFreq);
        editor.putString("current_rdspi", mRdsSname);
        editor.commit();
    }

    /**
     * The favorite's name for the current frequency, or empty when it is not a favorite, so the
     * notification never gets null.
     */
    private void updateStationNameForNewFreq() {
        mRdsSname = FMUtil.dbQueryFreq(getContentResolver(), mCurFreq);
        if (mRdsSname == null) {
            mRdsSname = "";
        }
    }

    /**
     * Turns FM audio off with FM_launch=off; the routing parameter is left as it was. Does nothing
     * before onCreate has fetched the AudioManager.
     */
    private void restoreAudioRoute() {
        if (null != am) {
            String keyValuePairs = LAUNCH_KEY + "=" + LAUNCH_VALUE_OFF;
            am.setParameters(keyValuePairs);
        }
    }

    /**
     * The second argument is 1 in band 0 and 0 in every other band; completion arrives as
     * FM_CMD_ENABLE_RDS_DONE. A false result, including when there is no binding, makes the UI
     * exit through FM_HW_ERROR_FRQ.
     */
    private void enableRdsByBand() {
        boolean result = false;
        // band 0 uses RBDS, all other bands use RDS
        if (mBand == 0) {
            Logger.d(TAG, "enabling RDS in RBDS mode");
            if (mIFMRadioService != null) {
                try {
                    result = mIFMRadioService.setRdsEnable(true, 1);
                } catch (RemoteException e) {
                    Logger.e(TAG, "enableRDS Failed: ", e.getMessage());
                    result = false;
                }
            }
        } else {
            Logger.d(TAG, "enabling RDS in RDS mode");
            if (mIFMRadioService != null) {
                try {
                    result = mIFMRadioService.setRdsEnable(true, 0);
                } catch (RemoteException e) {
                    Logger.e(TAG, "enableRDS Failed: ", e.getMessage());
                    result = false;
                }
            }
        }
        if (!result) {
            // if the RDS enabling failed, notify the UI to exit
            notifyCmdResults(FM_HW_ERROR_FRQ, null);
        }
    }

}

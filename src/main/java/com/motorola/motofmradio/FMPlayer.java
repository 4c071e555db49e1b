/*
 * Runs the radio's main screen. It shows the tuned station on a card, on a scrollable dial and on
 * a small dial, with a favourites flow beside them, and forwards seek, tune, mute, scan, routing
 * and volume-key actions to a player service. onCreate builds the views, shows the saved
 * frequency, registers mReceiver, then starts and binds the service. mService stays null until
 * onServiceConnected, so the action paths check it before calling. The service answers with
 * broadcasts that mReceiver turns into showStation and showFavorites calls, and these keep
 * mTunedStation and the views in step. exit unbinds and stops the service before finishing.
 */
package com.motorola.motofmradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

import com.motorola.blur.util.Logger;

/**
 * The player screen: the tuned station's card over the tuning dial or the favourites view. It
 * starts and binds MotoFMPlayerService, drives it and follows its broadcasts.
 */
public class FMPlayer extends Activity implements Ui3dClickListener {

    private static final String TAG = "FMPlayer";

    /** Stored as "freq_band_selected" once the user has chosen a region; 0 reads as not chosen. */
    public static final int FM_FREQ_BAND_SELECTED = 1;

    /** Volume (0 to 15) until the user sets one. */
    public static final int DEFAULT_VOICE_VOLUME = 8;

    /** Band limits and grid step in kHz, by band: 0 USA, Korea and Latin America; 1 most regions; 2 50 kHz grid; 3 Japan. */
    public static final int[] MIN_FREQUENCY = { 87500, 87500, 87500, 76000 };

    /**
     * Indexed by band like MIN_FREQUENCY and STEP; setBand passes the entries at one index
     * together to FMSettings, so the three arrays must keep the same length and band order.
     */
    public static final int[] MAX_FREQUENCY = { 107900, 108000, 108000, 90000 };

    private static final int[] STEP = { 200, 100, 50, 100 };

    /**
     * SEEK_DOWN and SEEK_UP are the direction argument of mService.seek, picked by which seek
     * button was pressed.
     */
    private static final int SEEK_DOWN = 0;

    private static final int SEEK_UP = 1;

    /**
     * Menu ids are consecutive offsets from Menu.FIRST; onPrepareOptionsMenu finds the routing
     * item again by MENU_ROUTING, so the ids must stay distinct.
     */
    private static final int MENU_SCAN = Menu.FIRST;

    private static final int MENU_ROUTING = Menu.FIRST + 1;

    private static final int MENU_EDIT_FAVORITES = Menu.FIRST + 2;

    private static final int MENU_SETTINGS = Menu.FIRST + 3;

    private static final int MENU_EXIT = Menu.FIRST + 4;

    /**
     * Request code for the favourites editor; onActivityResult does not test for it, since every
     * result refreshes the card and the favourites.
     */
    private static final int EDIT_FAVORITES = 101;

    /**
     * Null until onServiceConnected and again after a disconnect or exit; onDestroy unbinds only
     * while it is set.
     */
    private IMotoFMPlayerService mService;

    private Intent mServiceIntent;

    private FMPresets mPresets;

    /**
     * Either the FMStation held by mPresets for this frequency or a standalone one, so name or RDS
     * edits made here change the preset itself when there is one.
     */
    private FMStation mTunedStation;

    private TunedStationView mTunedCard;

    private View mTuner;

    private ScrollableDialView mDial;

    private View mFavorites;

    private FMMotoFlowView mFlowView;

    private SmallAnalogDial mSmallDial;

    private Button mMuteButton;

    /**
     * Set only while a scan started from the menu runs; the scan-end broadcast shows the result
     * toast only when it is present.
     */
    private ProgressDialog mScanDialog;

    /**
     * Reset to 0 when a scan starts and raised once per FM_SCANNING broadcast.
     */
    private int mScanCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_player);
        mPresets = FMPresets.getInstance(this);

        mTunedCard = (TunedStationView) findViewById(R.id.card_tuned);
        // The long click opens the name editor with the current nickname; the answer comes back
        // through onActivityResult under EDIT_STATION_NAME.
        mTunedCard.setContentOnLongClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FMPlayer.this, FMEditStationNameActivity.class);
                intent.putExtra(FMFavEditActivity.CURRENT_USER_STATION_NAME, mTunedStation.nickName);
                startActivityForResult(intent, FMFavEditActivity.EDIT_STATION_NAME);
            }
        });
        // Inflating replaces the stub, so mTuner holds the inflated layout that the mode switch
        // later shows or hides against mFavorites.
        mTuner = ((ViewStub) findViewById(R.id.stub_fm_tuner)).inflate();
        mDial = (ScrollableDialView) mTuner.findViewById(R.id.dial_tuner);
        // Only a settled dial (isTuned) at a new frequency sends a tune, so a report of the
        // frequency already tuned sends nothing to the service.
        mDial.setOnTuneChangedListener(new ScrollableDialView.OnTuneChangedListener() {
            public void onTuneChanged(boolean isTuned, int freq) {
                if (isTuned && freq != mTunedStation.freq) {
                    tune(freq);
                }
            }
        });
        mFavorites = findViewById(R.id.fm_favorites_container);
        mFlowView = (FMMotoFlowView) findViewById(R.id.fm_motoflowview);
        mSmallDial = (SmallAnalogDial) findViewById(R.id.dial_small);
        mMuteButton = (Button) findViewById(R.id.fm_mute_unmute);

        // A single listener serves all five buttons and dispatches on the view id; a
        // RemoteException from any branch is only logged.
        View.OnClickListener buttons = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                    case R.id.button_seek_minus:
                    case R.id.button_seek_plus:
                        // Seeks from the tuned frequency. The seek indication is shown only when
                        // the service accepts, and a tune or seek result, or the end of a scan,
                        // clears it.
                        if (mService != null && mService.seek(mTunedStation.freq,
                                v.getId() == R.id.button_seek_plus ? SEEK_UP : SEEK_DOWN)) {
                            mTunedCard.setSeekIndication(true);
                        }
                        break;
                    case R.id.fm_mute_unmute:
                        if (mService != null) {
                            // Passes 1 to mute and 0 to unmute, chosen from the current state; the
                            // label is updated later, when FM_SETMUTE_DONE arrives.
                            mService.setMute(mService.isMute() ? 0 : 1);
                        }
                        break;
                    case R.id.touch_switch_mode:
                        // Exactly one of the two panes stays visible: for example, with favourites
                        // visible, favorites is false, so favourites turns GONE and the tuner
                        // VISIBLE.
                        boolean favorites = mFavorites.getVisibility() != View.VISIBLE;
                        mFavorites.setVisibility(favorites ? View.VISIBLE : View.GONE);
                        mTuner.setVisibility(favorites ? View.GONE : View.VISIBLE);
                        break;
                    // Of the five registered ids, only fm_on_off reaches this branch.
                    default:
                        exit();
                    }
                } catch (RemoteException e) {
                    Logger.e(TAG, "button failed: ", e);
                }
            }
        };
        for (int id : new int[] { R.id.button_seek_minus, R.id.button_seek_plus, R.id.fm_mute_unmute,
                R.id.touch_switch_mode, R.id.fm_on_off }) {
            findViewById(id).setOnClickListener(buttons);
        }

        // Shows the last stored frequency before the service connects, defaulting to 87500 kHz,
        // band 0's minimum, when none is stored.
        showStation(getSharedPreferences("motofmradio.FMPlayer", Context.MODE_PRIVATE).getInt(
                "current_freq", MIN_FREQUENCY[0]));
        showFavorites();

        // The receiver is registered before the service is started and bound, so the service's
        // first broadcasts find it in place.
        IntentFilter filter = new IntentFilter();
        // FM_OPEN_FAILED and FM_HW_ERROR_FRQ have no branch of their own in mReceiver and end in
        // its error dialog.
        for (String action : new String[] { MotoFMPlayerService.FM_POWERON_SUCCESS,
                MotoFMPlayerService.FM_TUNE_SUCCEED, MotoFMPlayerService.FM_SEEK_SUCCEED,
                MotoFMPlayerService.FM_SEEK_SUCCEED_AND_REACHLIMIT, MotoFMPlayerService.FM_SCANNING,
                MotoFMPlayerService.FM_SCAN_SUCCEED, MotoFMPlayerService.FM_ABORT_COMPLETE,
                MotoFMPlayerService.FM_RDS_DATA_AVAILABLE, MotoFMPlayerService.FM_BAND_CHANGE,
                MotoFMPlayerService.FM_SETMUTE_DONE, MotoFMPlayerService.FM_QUIT,
                MotoFMPlayerService.FM_OPEN_FAILED, MotoFMPlayerService.FM_HW_ERROR_FRQ }) {
            filter.addAction(action);
        }
        registerReceiver(mReceiver, filter);

        mServiceIntent = new Intent(this, MotoFMPlayerService.class);
        // Starting keeps the service running on its own; binding supplies the interface. exit
        // undoes both.
        startService(mServiceIntent);
        bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IMotoFMPlayerService.Stub.asInterface(binder);
            try {
                // The band goes to FMSettings first, so the limits and step are in place before
                // the station is shown again below.
                setBand(mService.getBand());
            } catch (RemoteException e) {
                Logger.e(TAG, "getBand failed: ", e);
            }
            // onResume ran before the connection while mService was null, so the foreground state
            // is sent again here.
            setBGMode(false);
            sendBroadcast(new Intent("com.motorola.fmradio.bindservice.succeed"));
            // Redraws the card and both dials for the tuned frequency now that the service's band
            // is applied.
            showStation(mTunedStation.freq);
            updateMuteButton();
        }

        public void onServiceDisconnected(ComponentName name) {
            // Later calls are skipped until the service connects again.
            mService = null;
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Falls back to the tuned frequency when the extra is absent, so broadcasts without a
            // frequency redraw the current station.
            int freq = intent.getIntExtra(MotoFMPlayerService.FM_FREQ_KEY, mTunedStation.freq);
            Logger.d(TAG, "received ", action, " freq = ", freq);
            if (action.equals(MotoFMPlayerService.FM_TUNE_SUCCEED)
                    || action.equals(MotoFMPlayerService.FM_SEEK_SUCCEED)
                    || action.equals(MotoFMPlayerService.FM_SEEK_SUCCEED_AND_REACHLIMIT)) {
                mTunedCard.setSeekIndication(false);
                showStation(freq);
            } else if (action.equals(MotoFMPlayerService.FM_SCANNING)) {
                // Each FM_SCANNING broadcast stands for one station found: it is counted, added to
                // the presets with the flag false (the favourite toggle passes true), shown and
                // put into the flow.
                mScanCount++;
                mPresets.addStation(new FMStation(freq), false);
                showStation(freq);
                showFavorites();
            } else if (action.equals(MotoFMPlayerService.FM_SCAN_SUCCEED)
                    || action.equals(MotoFMPlayerService.FM_ABORT_COMPLETE)) {
                mTunedCard.setSeekIndication(false);
                // The toast appears only for a menu-started scan. With mScanCount 0 it is the
                // no-station message; with 1 it uses the singular word and with 3 the plural.
                if (mScanDialog != null) {
                    mScanDialog.dismiss();
                    mScanDialog = null;
                    Toast.makeText(FMPlayer.this, mScanCount == 0
                            ? getString(R.string.fmradio_no_station_found_msg)
                            : getString(R.string.fmradio_found, mScanCount, getString(mScanCount == 1
                                    ? R.string.fmradio_station : R.string.fmradio_stations)),
                            Toast.LENGTH_LONG).show();
                }
            } else if (action.equals(MotoFMPlayerService.FM_RDS_DATA_AVAILABLE)) {
                // RDS data for any other frequency is dropped.
                if (freq == mTunedStation.freq) {
                    mTunedStation.ps = intent.getStringExtra("rds_ps");
                    mTunedStation.rt = intent.getStringExtra("rds_text_display");
                    String callSign = intent.getStringExtra("rds_text_id");
                    // An empty call sign keeps the name the station already had.
                    if (!FMUtil.isEmptyStr(callSign)) {
                        mTunedStation.sName = callSign;
                    }
                    mTunedStation.pty = intent.getIntExtra("rds_value_pty", 0);
                    // The PTY text is found by offset from fm_pty_list_00, so those string ids
                    // must run in PTY order; PTY 5 reads fm_pty_list_00 + 5.
                    mTunedStation.ptyString = getString(R.string.fm_pty_list_00 + mTunedStation.pty);
                    showStation(freq);
                }
            } else if (action.equals(MotoFMPlayerService.FM_BAND_CHANGE)) {
                // Applies the new band's limits, redraws the small dial's labels and retunes to
                // the valid frequency nearest the old one.
                setBand(intent.getIntExtra(MotoFMPlayerService.FM_BAND_KEY, 0));
                mSmallDial.updateFreqText(FMPlayer.this);
                tune(FMUtils.nearestValidFreq(mTunedStation.freq));
            } else if (action.equals(MotoFMPlayerService.FM_SETMUTE_DONE)
                    || action.equals(MotoFMPlayerService.FM_POWERON_SUCCESS)) {
                // Both power-on and a finished mute change refresh the mute label.
                updateMuteButton();
            } else if (action.equals(MotoFMPlayerService.FM_QUIT)) {
                exit();
            } else {
                // The dialog cannot be cancelled, so its button, which calls exit, is the only way
                // out.
                new AlertDialog.Builder(FMPlayer.this)
                        .setTitle(R.string.fm_service_start_error_title)
                        .setMessage(R.string.fm_service_start_error_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.fm_service_start_error_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        exit();
                                    }
                                }).show();
            }
        }
    };

    /** Favourite on or off, from the tuned card or a preset card, in FMPresets and the table. */
    private final View.OnClickListener mFavListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Climbs from the clicked view to the card that holds it; the loop needs an
            // AbsCardView among its ancestors.
            View card = v;
            while (!(card instanceof AbsCardView)) {
                card = (View) card.getParent();
            }
            // A preset card's position among its siblings is used as its preset index, so the flow
            // must lay cards out in mPresets order.
            FMStation station = card == mTunedCard ? mTunedStation
                    : mPresets.get(((ViewGroup) card.getParent()).indexOfChild(card));
            // A favourite is cleared, saved and deleted from the provider, which gets the
            // remaining favourites; any other station is added as a favourite and inserted.
            if (station.getFavStationFlag()) {
                station.setFavStationFlag(false);
                mPresets.saveFavStations();
                FMUtil.dbDeleteOneStation(getContentResolver(), station, mPresets.getFavStations());
            } else {
                mPresets.addStation(station, true);
                FMUtil.dbAddOneStation(getContentResolver(), station);
            }
            // Reads the flag after the change, so the toast names the new state.
            Toast.makeText(FMPlayer.this, station.getFavStationFlag() ? R.string.fm_fav_added
                    : R.string.fm_fav_removed, Toast.LENGTH_SHORT).show();
            showStation(mTunedStation.freq);
            showFavorites();
        }
    };

    /** Shows freq on the card and the dials, as the preset of that frequency when there is one. */
    private void showStation(int freq) {
        // A preset with this frequency wins. Otherwise the current station object is kept when the
        // frequency matches, which keeps its RDS fields; only a new frequency gets a fresh
        // FMStation.
        FMStation station = new FMStation(freq);
        int index = mPresets.findFavStation(station);
        if (index != FMPresets.NOT_IN_FAV_LIST) {
            station = mPresets.get(index);
        } else if (mTunedStation != null && mTunedStation.freq == freq) {
            station = mTunedStation;
        }
        mTunedStation = station;
        mTunedCard.setStation(station, station.getFavStationFlag(), mFavListener);
        // The card, the scrolling dial and the small dial are all moved to freq, so the three stay
        // in step.
        mDial.setFrequency(freq, ScrollableDialView.ANIMATION_DURATION_STICK);
        mSmallDial.setCurrentFreq(freq);
    }

    private void showFavorites() {
        // Builds a new adapter each time from the current favourites list rather than updating the
        // old one.
        mFlowView.setAdapter(new MotoFlowViewListAdapter(this, new FMPresetsCardAdapter(this,
                mPresets.getFavStations(), mFavListener), new Ui3dEventNotifier(this)));
    }

    private void setBand(int band) {
        // band must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        FMSettings.getInstance().setValues(band, MAX_FREQUENCY[band], MIN_FREQUENCY[band], STEP[band]);
    }

    private void tune(int freq) {
        try {
            if (mService != null) {
                // Only asks the service; the card changes when FM_TUNE_SUCCEED comes back.
                mService.tune(freq);
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "tune failed: ", e);
        }
    }

    private void updateMuteButton() {
        try {
            if (mService != null) {
                // The label names the action, not the state: unmute while muted, mute otherwise.
                mMuteButton.setText(mService.isMute() ? R.string.fm_unmute : R.string.fm_mute);
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "isMute failed: ", e);
        }
    }

    /** Powers the tuner down with the service and closes. */
    private void exit() {
        if (mService != null) {
            // Clearing mService here makes onDestroy skip a second unbind; the service is stopped
            // even when it never connected.
            unbindService(mConnection);
            mService = null;
        }
        stopService(mServiceIntent);
        finish();
    }

    public void onUi3dClick(int freq) {
        // A click on a card in the 3D flow tunes to that card's frequency.
        tune(freq);
    }

    /**
     * Filename updates from the flow view are ignored.
     */
    public void onUi3dUpdateFilename(String filename) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a new name on a station that is not a preset, the station is appended, so with 4
        // presets the index becomes 4; an existing preset is saved in place, and the provider row
        // at that index is updated.
        if (requestCode == FMFavEditActivity.EDIT_STATION_NAME && resultCode == RESULT_OK) {
            mTunedStation.setStationName(data.getStringExtra(FMFavEditActivity.CURRENT_USER_STATION_NAME));
            int index = mPresets.findFavStation(mTunedStation);
            if (index == FMPresets.NOT_IN_FAV_LIST) {
                mPresets.addStation(mTunedStation, false);
                index = mPresets.getCount() - 1;
            } else {
                mPresets.saveFavStations();
            }
            FMUtil.dbUpdateOneStation(getContentResolver(), mPresets.getFavStations(), index);
        }
        // Runs for every result, cancelled or not, including the favourites editor, so edits made
        // there show at once.
        showStation(mTunedStation.freq);
        showFavorites();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_SCAN, Menu.NONE, R.string.scan).setIcon(R.drawable.ic_menu_scan);
        menu.add(Menu.NONE, MENU_ROUTING, Menu.NONE, R.string.switch_to_speaker)
                .setIcon(R.drawable.ic_menu_switch_to_speaker);
        menu.add(Menu.NONE, MENU_EDIT_FAVORITES, Menu.NONE, R.string.edit_favorites)
                .setIcon(R.drawable.ic_fm_radio_preset_list);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings)
                .setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.exit)
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stays false when unbound or when the call fails, so the item then offers the speaker.
        boolean speaker = false;
        try {
            speaker = mService != null
                    && mService.getAudioRouting() == MotoFMPlayerService.AudioManager_ROUTE_FM_SPEAKER;
        } catch (RemoteException e) {
            Logger.e(TAG, "getAudioRouting failed: ", e);
        }
        menu.findItem(MENU_ROUTING)
                .setTitle(speaker ? R.string.switch_to_headset : R.string.switch_to_speaker)
                .setIcon(speaker ? R.drawable.ic_menu_switch_to_headset : R.drawable.ic_menu_switch_to_speaker);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
            case MENU_SCAN:
                // The progress dialog opens only if the service accepts the scan; if the service
                // is unbound or refuses, an error toast appears instead.
                if (mService != null && mService.scan()) {
                    mScanCount = 0;
                    mScanDialog = new ProgressDialog(this);
                    mScanDialog.setTitle(R.string.fmradio_scanning_title);
                    mScanDialog.setMessage(getString(R.string.fmradio_scan_begin_msg));
                    mScanDialog.setCancelable(false);
                    // Stop only asks the service to stop; the dialog closes when FM_ABORT_COMPLETE
                    // or FM_SCAN_SUCCEED arrives.
                    mScanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.stop),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        mService.stopScan();
                                    } catch (RemoteException e) {
                                        Logger.e(TAG, "stopScan failed: ", e);
                                    }
                                }
                            });
                    mScanDialog.show();
                } else {
                    Toast.makeText(this, R.string.error_start_scan, Toast.LENGTH_SHORT).show();
                }
                return true;
            case MENU_ROUTING:
                if (mService != null) {
                    // Switches speaker to headset and anything else to speaker.
                    mService.setAudioRouting(mService.getAudioRouting() == MotoFMPlayerService.AudioManager_ROUTE_FM_SPEAKER
                            ? MotoFMPlayerService.AudioManager_ROUTE_FM_HEADSET
                            : MotoFMPlayerService.AudioManager_ROUTE_FM_SPEAKER);
                }
                return true;
            case MENU_EDIT_FAVORITES:
                startActivityForResult(new Intent(this, FMFavEditActivity.class), EDIT_FAVORITES);
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, FMPrefSettings.class));
                return true;
            case MENU_EXIT:
                exit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
            }
        } catch (RemoteException e) {
            // A failed remote call still consumes the item.
            Logger.e(TAG, "menu failed: ", e);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are sent to the service and consumed, so super, and with it the default key
        // handling, does not run for them.
        return sendVolumeKey(keyCode, MotoFMPlayerService.FM_VOLUME_UP_KEY_DOWN,
                MotoFMPlayerService.FM_VOLUME_DOWN_KEY_DOWN) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return sendVolumeKey(keyCode, MotoFMPlayerService.FM_VOLUME_UP_KEY_UP,
                MotoFMPlayerService.FM_VOLUME_DOWN_KEY_UP) || super.onKeyUp(keyCode, event);
    }

    /** Sends a volume key to the service with its type; false for other keys. */
    private boolean sendVolumeKey(int keyCode, int upType, int downType) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        Intent intent = new Intent(MotoFMPlayerService.FM_VOLUME_CHANGE);
        // The type says both direction and press or release; for example, releasing volume up in
        // onKeyUp sends FM_VOLUME_UP_KEY_UP.
        intent.putExtra("type", keyCode == KeyEvent.KEYCODE_VOLUME_UP ? upType : downType);
        sendBroadcast(intent);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume tells the service the screen is in front, and onPause tells it the screen is
        // behind; both are no-ops while unbound.
        setBGMode(false);
    }

    @Override
    protected void onPause() {
        setBGMode(true);
        super.onPause();
    }

    private void setBGMode(boolean background) {
        try {
            if (mService != null) {
                mService.setBGMode(background);
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "setBGMode failed: ", e);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the service unbound, unless exit already did that; the
        // presets are released last.
        unregisterReceiver(mReceiver);
        if (mService != null) {
            unbindService(mConnection);
        }
        mPresets.onDestroy();
        super.onDestroy();
    }
}

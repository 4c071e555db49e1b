/*
 * Stand-in for the phone's FM tuner device behind the vendor's FM radio service (a device, not
 * rebuilt). It keeps the stations on air that its creator gives it, the band table, and its
 * frequency, band, volume and mute, and answers each request on the main thread through the
 * registered callback with the command codes of the vendor's service: 0 tune, 1 seek, 2 scan done,
 * 3 abort, 4 PS, 5 RT, 6 PI, 7 PTY, 9 enable, 10 disable, 15 audio mode, 18 mute, 19 band,
 * 20 RDS on, 25 scanning.
 */
package com.motorola.android.fmradio;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.TreeMap;

public class FMRadioDevice extends IFMRadioService.Stub {

    /** Lowest and highest frequency and the grid step, in kHz, of each band. */
    private static final int[][] BANDS = {
        { 87500, 107900, 200 }, { 87500, 108000, 100 }, { 87500, 108000, 50 }, { 76000, 90000, 100 } };

    private static final int SEEK_UP = 1;

    private static final int SCAN_STEP_MS = 300;

    /** A station on air; its RDS fields are null (PTY 0) when it sends none. */
    private static class Station {
        String ps;
        String rt;
        String callSign;
        int pty;
    }

    private final TreeMap<Integer, Station> mOnAir = new TreeMap<Integer, Station>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Queue<Integer> mScanQueue = new ArrayDeque<Integer>();

    private IFMRadioServiceCallback mCallback;

    private boolean mPowerOn;

    private int mBand = 0;

    private int mFreq = BANDS[0][0];

    private int mVolume;

    private boolean mMuted;

    private boolean mRdsOn;

    public void putStation(int freq, String ps, String rt, String callSign, int pty) {
        Station station = new Station();
        station.ps = ps;
        station.rt = rt;
        station.callSign = callSign;
        station.pty = pty;
        mOnAir.put(freq, station);
    }

    public boolean isPowerOn() {
        return mPowerOn;
    }

    public int getFrequency() {
        return mFreq;
    }

    public int getVolume() {
        return mVolume;
    }

    public boolean isMuted() {
        return mMuted;
    }

    /** Registering powers the device on; it reports its current frequency as tuned. */
    public void registerCallback(IFMRadioServiceCallback cb) {
        mCallback = cb;
        mPowerOn = true;
        answer(9, 1, mFreq);
        answer(0, 1, mFreq);
    }

    public void unregisterCallback(IFMRadioServiceCallback cb) {
        mHandler.removeCallbacks(mScanStep);
        mPowerOn = false;
        mRdsOn = false;
        answer(10, 1, mFreq);
        mCallback = null;
    }

    public boolean tune(int freq) {
        if (!receivable(freq)) {
            answer(0, 0, mFreq);
            return false;
        }
        mFreq = freq;
        answer(0, 1, mFreq);
        sendRds();
        return true;
    }

    /** Stops at the next station on air in that direction, or at the band's edge. */
    public boolean seek(int direction) {
        boolean up = direction == SEEK_UP;
        int next = BANDS[mBand][up ? 1 : 0];
        for (int freq : up ? mOnAir.tailMap(mFreq, false).keySet()
                : mOnAir.headMap(mFreq, false).descendingKeySet()) {
            if (receivable(freq)) {
                next = freq;
                break;
            }
        }
        mFreq = next;
        answer(1, 1, mFreq);
        sendRds();
        return true;
    }

    public boolean stopSeek() {
        answer(3, 1, mFreq);
        return true;
    }

    /** Reports each receivable station from the bottom of the band up, one a step, then done. */
    public boolean scan() {
        mScanQueue.clear();
        for (int freq : mOnAir.keySet()) {
            if (receivable(freq)) {
                mScanQueue.add(freq);
            }
        }
        mHandler.postDelayed(mScanStep, SCAN_STEP_MS);
        return true;
    }

    private final Runnable mScanStep = new Runnable() {
        public void run() {
            Integer freq = mScanQueue.poll();
            if (freq == null) {
                answer(2, 1, mFreq);
            } else {
                mFreq = freq;
                answer(25, 1, mFreq);
                mHandler.postDelayed(this, SCAN_STEP_MS);
            }
        }
    };

    public boolean stopScan() {
        mHandler.removeCallbacks(mScanStep);
        mScanQueue.clear();
        answer(3, 1, mFreq);
        return true;
    }

    public boolean setVolume(int volume) {
        mVolume = volume;
        return true;
    }

    public boolean setMute(int mode) {
        mMuted = mode == 1;
        answer(18, 1, mode);
        return true;
    }

    public int getBand() {
        return mBand;
    }

    /** A frequency outside the new band moves to the band's lowest. */
    public boolean setBand(int band) {
        mBand = band;
        if (!receivable(mFreq)) {
            mFreq = BANDS[band][0];
        }
        answer(19, 1, band);
        return true;
    }

    /** Answers 1 (stereo) on a station on air, 0 (mono) elsewhere. */
    public boolean getAudioMode() {
        answer(15, 1, mOnAir.containsKey(mFreq) ? 1 : 0);
        return true;
    }

    public String getRDSStationName() {
        Station station = mOnAir.get(mFreq);
        return station == null || station.callSign == null ? "" : station.callSign;
    }

    public boolean setRdsEnable(boolean enable, int mode) {
        mRdsOn = enable;
        answer(20, 1, mode);
        return true;
    }

    private boolean receivable(int freq) {
        int[] band = BANDS[mBand];
        return freq >= band[0] && freq <= band[1] && (freq - band[0]) % band[2] == 0;
    }

    /** With RDS on, the tuned station's PS, RT, PI (call sign) and PTY follow. */
    private void sendRds() {
        Station station = mOnAir.get(mFreq);
        if (!mRdsOn || station == null) {
            return;
        }
        if (station.ps != null) {
            answer(4, 1, station.ps);
        }
        if (station.rt != null) {
            answer(5, 1, station.rt);
        }
        if (station.callSign != null) {
            answer(6, 1, station.callSign);
        }
        if (station.pty != 0) {
            answer(7, 1, station.pty);
        }
    }

    private void answer(final int cmd, final int status, final Object value) {
        final IFMRadioServiceCallback callback = mCallback;
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (callback != null) {
                        callback.onCommandComplete(cmd, status, String.valueOf(value));
                    }
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}

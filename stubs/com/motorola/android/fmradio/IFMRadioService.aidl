/*
 * Stand-in for the phone vendor's FM radio service interface, with the calls the player service
 * makes. Results come back through IFMRadioServiceCallback.onCommandComplete.
 */
package com.motorola.android.fmradio;

import com.motorola.android.fmradio.IFMRadioServiceCallback;

interface IFMRadioService {
    void registerCallback(IFMRadioServiceCallback cb);
    void unregisterCallback(IFMRadioServiceCallback cb);
    boolean tune(int freq);
    boolean seek(int direction);
    boolean stopSeek();
    boolean scan();
    boolean stopScan();
    boolean setVolume(int volume);
    boolean setMute(int mode);
    int getBand();
    boolean setBand(int band);
    boolean getAudioMode();
    String getRDSStationName();
    boolean setRdsEnable(boolean enable, int mode);
}

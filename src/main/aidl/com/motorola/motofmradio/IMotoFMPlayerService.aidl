package com.motorola.motofmradio;

/**
 * What MotoFMPlayerService offers the player screen, the widget and the lockscreen player.
 */
interface IMotoFMPlayerService {
    int getServiceStatus();
    boolean powerOn();
    boolean powerOff();
    boolean tune(int freq);
    boolean seek(int freq, int direction);
    boolean stopSeek();
    boolean scan();
    boolean stopScan();
    boolean setVolume(int volume);
    int getVolume();
    boolean setMute(int mode);
    boolean isMute();
    boolean isPowerOn();
    boolean setAudioRouting(int routing);
    int getAudioRouting();
    int getAudioMode();
    int getBand();
    String getRdsText(int id);
    int getRdsValue(int id);
    void setBGMode(boolean background);
    void ignoreRdsEvent(boolean isIgnoreRds);
}

/*
 * Stand-in for the phone vendor's FM radio service callback: the service reports each finished
 * command (cmd), its status (1 done, 0 failed) and its value.
 */
package com.motorola.android.fmradio;

oneway interface IFMRadioServiceCallback {
    void onCommandComplete(int cmd, int status, String value);
}

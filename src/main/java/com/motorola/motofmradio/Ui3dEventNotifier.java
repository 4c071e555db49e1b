/*
 * Forwards each call to the listener given at construction; longPress passes its frequency to
 * onUi3dClick unchanged.
 */
package com.motorola.motofmradio;

public class Ui3dEventNotifier {
    private Ui3dClickListener mUiClick;

    Ui3dEventNotifier(Ui3dClickListener click){
        mUiClick = click;
    }

    public void doUpdateFilename(String name) {
        mUiClick.onUi3dUpdateFilename(name);
    }

    public void longPress(int freq){
        mUiClick.onUi3dClick(freq);
    }
}

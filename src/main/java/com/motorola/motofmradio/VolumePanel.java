/*
 * Shows the FM volume level as a short toast holding a progress bar. The toast and bar are made
 * once in the constructor and reused, and each message handled on the handler's thread sets the
 * bar and shows the toast again.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Shows the FM volume: a message with what 0 and arg1 the level (0 to 15) shows that level.
 */
public class VolumePanel extends Handler {

    private final ProgressBar mLevel;

    private final Toast mToast;

    public VolumePanel(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.volume_adjust, null);
        mLevel = (ProgressBar) view.findViewById(R.id.level);
        mToast = new Toast(context);
        mToast.setView(view);
        mToast.setDuration(Toast.LENGTH_SHORT);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages whose what is not 0 are ignored.
        if (msg.what == 0) {
            mLevel.setProgress(msg.arg1);
            mToast.show();
        }
    }
}

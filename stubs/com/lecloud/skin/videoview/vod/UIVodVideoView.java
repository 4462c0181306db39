/*
 * Stand-in for the LeCloud video SDK (com.lecloud): a plain view in the player's place. It keeps
 * the data source it is given, shows which video (vuid) it holds and whether it plays, and reports
 * event 208 (ready to play) to the listener once both are set; it decodes nothing.
 */
package com.lecloud.skin.videoview.vod;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

public class UIVodVideoView extends TextView implements IMediaDataVideoView {
    public static final int EVENT_PREPARED = 208;

    private Bundle source;
    private VideoViewListener listener;
    private boolean started;
    private boolean paused;

    public UIVodVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        source = bundle;
        started = false;
        show();
        reportPrepared();
    }

    @Override
    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
        reportPrepared();
    }

    private void reportPrepared() {
        final Bundle prepared = source;
        if (prepared != null && listener != null) {
            post(() -> {
                if (source == prepared && listener != null) {
                    listener.onStateResult(EVENT_PREPARED, new Bundle(prepared));
                }
            });
        }
    }

    @Override
    public void onStart() {
        started = source != null;
        show();
    }

    @Override
    public void onResume() {
        paused = false;
        show();
    }

    @Override
    public void onPause() {
        paused = true;
        show();
    }

    @Override
    public void onDestroy() {
        resetPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        requestLayout();
    }

    @Override
    public void resetPlayer() {
        source = null;
        started = false;
        listener = null;
        show();
    }

    private void show() {
        if (source == null) {
            setText("");
        } else {
            setText((started && !paused ? "▶ " : "❚❚ ") + source.getString("vuid"));
        }
    }
}

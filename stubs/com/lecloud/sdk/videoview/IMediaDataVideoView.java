/*
 * Stand-in for the LeCloud video SDK (com.lecloud): the player view's interface, with the members
 * the app calls.
 */
package com.lecloud.sdk.videoview;

import android.content.res.Configuration;
import android.os.Bundle;

public interface IMediaDataVideoView {
    void setDataSource(Bundle bundle);

    void setVideoViewListener(VideoViewListener listener);

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration config);

    void resetPlayer();
}

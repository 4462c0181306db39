/*
 * Stand-in for the LeCloud video SDK (com.lecloud): the listener the player reports its state
 * events to. onGetVideoRateList is a default method, so listeners written with and without it both
 * compile.
 */
package com.lecloud.sdk.videoview;

import android.os.Bundle;

import java.util.LinkedHashMap;

public interface VideoViewListener {
    void onStateResult(int event, Bundle bundle);

    default String onGetVideoRateList(LinkedHashMap<String, String> rates) {
        return null;
    }
}

package com.android.syxy.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Sizes the video player: the screen's width, and the height that keeps the given aspect ratio.
 */
public class VideoLayoutParams {

    public static ViewGroup.LayoutParams computeContainerSize(Context context, int mWidth, int mHeight) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return new ViewGroup.LayoutParams(width, width * mHeight / mWidth);
    }
}

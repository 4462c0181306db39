/*
 * Stand-in for AutoLayout (com.zhy.autolayout): views keep the sizes their layouts give.
 */
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {
    public static void autoSize(View view) {
    }

    public static void auto(View view) {
    }
}

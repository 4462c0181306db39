/*
 * Stand-in for the Mob tools (com.mob.tools): the screen width the old course list asks for.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

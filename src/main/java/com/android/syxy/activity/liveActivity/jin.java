/*
 * Declares the public class jin, with no fields, constructors or methods.
 */
package com.android.syxy.activity.liveActivity;

public class jin {
}

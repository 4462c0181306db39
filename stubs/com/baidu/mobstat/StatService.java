/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat): no statistics service here; binding a
 * WebView for page statistics does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;

public class StatService {
    public static void bindJSInterface(Context context, WebView webView) {
    }
}

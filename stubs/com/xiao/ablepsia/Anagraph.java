/*
 * Stand-in for the Ablepsia library (com.xiao.ablepsia): the requests held by the Doctor, opened
 * when their treatment is completed.
 */
package com.xiao.ablepsia;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Anagraph {
    private static final Map<String, List<Intent>> detained = new HashMap<>();
    private static Context appContext;

    static synchronized void detain(String treatment, Context context, Intent intent) {
        appContext = context;
        List<Intent> list = detained.get(treatment);
        if (list == null) {
            list = new ArrayList<>();
            detained.put(treatment, list);
        }
        list.add(intent);
    }

    public static synchronized void detainedCompleting(String treatment) {
        List<Intent> list = detained.remove(treatment);
        if (list == null) {
            return;
        }
        for (Intent intent : list) {
            Ablepsia.start(appContext, intent);
        }
    }
}

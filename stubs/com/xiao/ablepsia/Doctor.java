/*
 * Stand-in for the Ablepsia library (com.xiao.ablepsia): the check that the app supplies.
 */
package com.xiao.ablepsia;

import android.content.Context;

public interface Doctor {
    /**
     * @return null when the screen may open; otherwise the name of the treatment under which the
     * request is held until Anagraph.detainedCompleting(name).
     */
    String diagnose(Context context, String symptom);
}

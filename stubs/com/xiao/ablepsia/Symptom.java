/*
 * Stand-in for the Ablepsia library (com.xiao.ablepsia): a working login gate written from the
 * app's calls. A screen marked @Symptom opens only when the Doctor finds nothing wrong.
 */
package com.xiao.ablepsia;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Symptom {
    String value();
}

/*
 * Offers one public static call that forwards to Apptimize.
 */
package com.apptimize;

public class ApptimizeStarter {

    public static void initialize() {
        Apptimize.c();
    }
}

/*
 * Stand-in for the Telpo TPS550 SDK's fingerprint power switch, written from its callers in this
 * app (BiominiOps.kt), for running the app under Robolectric with no device. There is no module to
 * power, so switching does nothing: 1 (on) and 0 (off) are accepted (true), any other value is
 * refused (false).
 */
package com.telpo.tps550.api.fingerprint;

public final class FingerPrint {

    private FingerPrint() {
    }

    public static boolean fingerPrintPower(int on) {
        return on == 0 || on == 1;
    }

    /** The same switch as fingerPrintPower. */
    public static boolean fingerPower(int on) {
        return fingerPrintPower(on);
    }
}

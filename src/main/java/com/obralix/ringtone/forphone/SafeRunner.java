/*
 * Calls Logger.loadDelayConfig under a class lock so calls do not overlap, and drops any
 * exception.
 */
package com.obralix.ringtone.forphone;

public class SafeRunner {

    public static void runSafely() {
        try {
            synchronized (SafeRunner.class) {
                Logger.loadDelayConfig();
            }
        } catch (Exception ignored) {
        }
    }
}

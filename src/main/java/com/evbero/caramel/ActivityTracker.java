package com.evbero.caramel;

/**
 * Counts the screens launched from the home grids.
 */
public class ActivityTracker {
    private static int launchCount;

    /**
     * The count is static, so it starts at zero in each new process.
     */
    public static void onScreenLaunched() {
        launchCount++;
    }

    public static int getLaunchCount() {
        return launchCount;
    }
}

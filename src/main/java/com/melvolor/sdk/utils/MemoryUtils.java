package com.melvolor.sdk.utils;

public class MemoryUtils {

    private static Runtime runtime = Runtime.getRuntime();

    private static long getMaxJVMMemory() {
        return runtime.maxMemory();
    }

    private static long getTotalMemory() {
        // Returns the heap size currently reserved, not the bytes in use, so getFreeJVMMemory is
        // how far the heap can still grow.
        return runtime.totalMemory();
    }

    private static long getFreeJVMMemory() {
        return getMaxJVMMemory() - getTotalMemory();
    }

    private static long getFreeMemory() {
        return runtime.freeMemory();
    }

    /**
     * Checks whether if we have enough local memory. If not try to clean
     * Should be used only for big chunks of data
     *
     * @param requiredMemory memory we need
     * @return does we had enough memory
     */
    public static boolean checkMemory(long requiredMemory) {
        // Checks free space inside the current heap first. After requesting a gc, it also accepts
        // room the heap can still grow into.
        final long freeMemory = getFreeMemory();
        if (freeMemory > requiredMemory) {
            return true;
        } else {
            clearMemory();
            return getFreeMemory() + getFreeJVMMemory() > requiredMemory;
        }
    }

    private static void clearMemory() {
        runtime.gc();
    }
}

/*
 * Hands out one fixed pool of five threads, created when the class loads and shared by every
 * caller of getThreadPool.
 */
package com.mivator.jiujiugk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

    private static ExecutorService threadPool;

    static {
        threadPool = Executors.newFixedThreadPool(5);
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }
}

/*
 * Stand-in for the cn.alib.base library (an in-house base library that no registry serves): not the
 * vendor's code; written from the app's callers, with only the members they use.
 */
package cn.alib.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for background work of the screens (imports, loading system data).
 */
public class ThreadPool {

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }
}

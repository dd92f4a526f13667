/*
 * Keeps one shared HandlerThread for database work, creating and starting a new one whenever none
 * exists or the previous one has ended.
 */
package cn.drasalio.android.task;

import android.os.HandlerThread;

public class DBThread extends HandlerThread {
    private static DBThread sInstance;

    private DBThread() {
        super("SCFile DB Handle Thread", 1);
    }

    public static DBThread startThread() {
        if (sInstance == null || !sInstance.isAlive()) {
            sInstance = new DBThread();
        }
        if (!sInstance.isAlive()) {
            sInstance.start();
        }
        return sInstance;
    }
}

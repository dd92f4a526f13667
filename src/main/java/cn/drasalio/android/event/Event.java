/*
 * Base event that carries status text, a Bundle and a Context, plus flags and counters that
 * listeners can set while handling it.
 */
package cn.drasalio.android.event;

import android.content.Context;
import android.os.Bundle;

public abstract class Event {
    public String stat;
    public Bundle bundle;
    public Context context;

    //是否停止业务流程
    public boolean stopDispatch = false;
    public boolean isContinue = true;

    public String breakReason;
    public int iteration = 0;
    public Class<?> lastHandler;
}

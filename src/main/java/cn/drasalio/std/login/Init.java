/*
 * Registers a LoginListener for PRE_LOGIN events on the "login" event hub; the context and param
 * arguments are not read.
 */
package cn.drasalio.std.login;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;

public class Init {
    /**
     * Names the event hub that the listener is registered on.
     */
    private final static String StdType = "login";

    public static void init(Context context, String param) {
        EventHub.getInst(StdType).registListener(BasicType.PRE_LOGIN, new LoginListener());
    }
}

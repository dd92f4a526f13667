/*
 * Registers a SecurityListener on the "security" event hub for PRE_SECURITY events; the context
 * and arg parameters are unused.
 */
package cn.drasalio.std.security;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;

public class Init {
    private static final String StdType = "security";

    public static void init(Context context, String arg) {
        EventHub.getInst(StdType).registListener(BasicType.PRE_SECURITY,
                new SecurityListener());
    }

}

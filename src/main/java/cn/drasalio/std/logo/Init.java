/*
 * Registers a LogoListener on the "logo" event hub for PRE_LOGO events; the context and arg
 * parameters are unused.
 */
package cn.drasalio.std.logo;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;

public class Init {
    private static final String StdType = "logo";

    public static void init(Context context, String arg) {
        EventHub.getInst(StdType).registListener(BasicType.PRE_LOGO,
                new LogoListener());
    }

}

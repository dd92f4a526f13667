/*
 * Process-wide static slots: a shared Bundle, initially null, and a server-error flag, initially
 * true.
 */
package cn.drasalio.others;

import android.os.Bundle;

public class ExtraObjects {
    public static Bundle extras = null;
    public static Boolean settingServerError = true;
}

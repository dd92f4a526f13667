// Stand-in for MobSDK's application base class: not the vendor's code; a plain Application.
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}

/*
 * Stand-in for MobTech's MobApplication (com.mob, MobSDK): not the vendor's code. The app's
 * Application class extends it; it is a plain Application here.
 */
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}

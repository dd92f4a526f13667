/*
 * Declares the callbacks a service component receives on creation, destruction, login, account
 * switch, logout, network change and data clearing, plus queries that return long values and one
 * that fills a set passed in by the caller.
 */
package cn.drasalio.android;

import android.content.Intent;

import java.util.Set;

public interface IDrasalioService {
    void onCreate();

    void onDestroy();

    void onLogined(String currentAccount);

    void onCurrentAccountChanged(String before, String now);

    void onNetChanged();

    void onLogout(String currentAccount);

    void onDataCleared(String currentAccount);

    long needKeepService();

    long computeUserDataSize(String account);

    void onClearUserData(String account, boolean keepData);

    void onReceiveAction(Intent intent);

    void getNeedHandleAction(Set<String> actions);
}

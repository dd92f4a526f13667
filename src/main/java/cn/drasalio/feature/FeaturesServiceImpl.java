/*
 * Answers cross-process queries about which features the hosting DrasalioService has enabled, and
 * forwards server address changes to ApiUris. It is the concrete Binder side of IFeatureService,
 * so calls arrive through Stub.onTransact. Every account, data and lifecycle hook from
 * IDrasalioService returns immediately, and both size queries return 0.
 */
package cn.drasalio.feature;

import android.content.Intent;

import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.DrasalioService;

import com.drasalio.client.ApiUris;

import java.util.Set;

public class FeaturesServiceImpl extends IFeatureService.Stub implements IDrasalioService {

    /**
     * Set once by the constructor; both binder methods read it with no null check.
     */
    private DrasalioService mContext = null;

    public FeaturesServiceImpl(DrasalioService context){
        mContext = context;
    }

    @Override
    public synchronized boolean checkIsSupportFeatures(String featureName) {
        // Features.valueOf requires an exact constant name, so "webShare" matches but "webshare"
        // throws IllegalArgumentException and null throws NullPointerException.
        return mContext.getFeatures().contains(Features.valueOf(featureName));
    }

    @Override
    public synchronized void changeServerUrl(String newUrl) {
        // Synchronized on the same monitor as the feature check, so a URL change and a feature
        // lookup never overlap on this instance.
        ApiUris.changeUri(newUrl);
    }

    @Override
    public void onLogined(String account) {

    }

    @Override
    public void onLogout(String account) {

    }

    @Override
    public long computeUserDataSize(String userId) {
        return 0;
    }

    @Override
    public void onClearUserData(String userId, boolean isClearAll) {

    }

    @Override
    public void onDataCleared(String userId) {

    }

    @Override
    public void onCurrentAccountChanged(String lastAccountId, String currentAccountId) {

    }

    @Override
    public void onNetChanged() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void getNeedHandleAction(Set<String> actions) {

    }

    @Override
    public void onReceiveAction(Intent intent) {

    }

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onDestroy() {

    }
}

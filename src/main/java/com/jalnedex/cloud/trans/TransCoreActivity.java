/*
 * Holds the state shared by transfer screens: the current account, the display mode and the
 * multi-select set. Subclasses change the selection through the protected helpers, and
 * fetchCurrentAccount refreshes currentAccount from mAccountService.
 */
package com.jalnedex.cloud.trans;

import android.os.RemoteException;

import com.jalnedex.cloud.ScActivity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TransCoreActivity extends ScActivity {
    public static enum Model {
        /**
         * 当前正常模式
         */
        NORMAL,
        /**
         * 当前多选模式
         */
        MULTISELECT;
    }

    public String currentAccount;
    /**
     * Ordered ids with no duplicates; selectedPaths maps each of these ids to its file path, and
     * the add, remove and clear helpers change both collections together.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private HashMap<String, String> selectedPaths = new HashMap<String, String>();
    private Model mode = Model.NORMAL;


    /**
     * A repeated id is ignored, so the first path stored for it is kept.
     */
    protected void addSelected(String id, String path) {
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
            selectedPaths.put(id, path);
        }
    }

    public void setMode(Model mode) {
        this.mode = mode;
    }

    protected void removeSelected(String id, String path) {
        selectedIds.remove(id);
        selectedPaths.remove(id);
    }

    protected void clearSelected() {
        selectedIds.clear();
        selectedPaths.clear();
    }


    /**
     * Linear scan of the id list.
     */
    public boolean isSelected(String id) {
        return getSelectedIds().contains(id);
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and can alter the selection
     * through it.
     */
    protected ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    public Model getMode() {
        return mode;
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    /**
     * Throws RemoteException from the account service; on success the result is also cached in
     * currentAccount.
     */
    public String fetchCurrentAccount() throws RemoteException {
        currentAccount = mAccountService.getCurrentAccount();
        return currentAccount;
    }

}

/*
 * Fetches the group list for a device through the API and hands it to GroupSyncHelper for caching.
 * The constructor derives a DB task model from the request URI, and run reads that model's type
 * and extra field back to decide whether to fetch and for which device. canMerge and isSame
 * compare the fid and depth fields of two requests, so waiting group syncs with matching requests
 * can be combined or recognised as equal.
 */
package cn.drasalio.android.group;

import android.net.Uri;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.AbsSubService;
import cn.drasalio.android.FileReq;
import cn.drasalio.android.task.AbsScSyncTask;
import cn.drasalio.android.task.DBTaskModel;
import cn.drasalio.android.task.OnTaskCompleteListener;
import cn.drasalio.android.utils.LangUtils;

import com.drasalio.client.model.AccountSummary;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 同步群组信息的任务模型
 */
public class GroupSyncTask extends AbsScSyncTask {
    private GroupSyncHelper mHelper;
    public GroupSyncTask(AbsSubService host, String account, Uri uri, OnTaskCompleteListener listener, int priority) {
        super(host, account, uri, listener, generateDBTask(new FileReq(uri)), priority);
        mHelper = new GroupSyncHelper(mContext);
    }

    /**
     * 生成DB任务
     *
     * @param req 此任务的FileReq
     * @return 相应的DB任务模型
     */
    private static DBTaskModel generateDBTask(FileReq req) {
        // run fetches only when the type of this model reads back as 3.
        return new DBTaskModel(req.fid, 3, req.groupType);
    }

    @Override
    protected boolean canMerge(AbsScSyncTask wait) {
        boolean canMerge = super.canMerge(wait);
        // Merging needs the base class to agree and the other task to be a GroupSyncTask with the
        // same fid, depthFrom and partSelection; every other case yields false.
        if (canMerge && wait != null && wait instanceof GroupSyncTask) {
            GroupSyncTask gst = (GroupSyncTask) wait;
            FileReq req = gst.mReq;
            canMerge = LangUtils.equals(mReq.fid, req.fid)
                    && mReq.depthFrom == req.depthFrom
                    && mReq.partSelection == req.partSelection;
        } else {
            canMerge = false;
        }
        return canMerge;
    }

    @Override
    public String getTaskKey() {
        // The key holds only the account, so all group syncs of an account share it whatever
        // device they target.
        return mAccount + "@group";
    }

    @Override
    public int hashCode() {
        // partSelection and depthTo are left out, so tasks that differ only in those fields hash
        // alike.
        int hash = 17;
        hash = LangUtils.hashCode(hash, mAccount);
        hash = LangUtils.hashCode(hash, mReq.fid);
        hash = LangUtils.hashCode(hash, mReq.depthFrom);
        return hash;
    }

    @Override
    protected boolean isSame(AbsScSyncTask wait) {
        boolean rt = false;
        if (wait != null && wait instanceof GroupSyncTask) {
            GroupSyncTask item = (GroupSyncTask) wait;
            FileReq req = item.mReq;
            // Being the same requires being mergeable and also covering the same range from
            // depthFrom to depthTo.
            rt = canMerge(wait) &&
                    (mReq.depthFrom == req.depthFrom && mReq.depthTo == req.depthTo);
        }
        return rt;
    }

    @Override
    protected Collection<AbsScSyncTask> onExpand() {
        // A group sync never expands into subtasks: a cancelled task gives null, and any other
        // gives an empty list.
        if (isCanceled()) {
            return null;
        }

        ArrayList<AbsScSyncTask> exps = new ArrayList<AbsScSyncTask>();
        return exps;
    }

    @Override
    protected void onPrepareExpand(AbsScSyncTask wait) {
        super.onPrepareExpand(wait);
    }

    @Override
    public void run() {
        // If onPrepare yields no client, run returns before the try block, so the finally block's
        // state change and future clearing do not run on that path.
        super.run();
        DrasalioAPI client = onPrepare();
        if (client == null) {
            return;
        }
        boolean success = false;
        try {
            int type = mDBTask.getInt("type");
            if (type == 3) {
                String devid = mDBTask.getString("extra");
                ArrayList<AccountSummary> groups;
                groups = client.getGroupList(devid);
                // A cancel during the network call keeps the fetched list out of the database.
                if (!isCanceled()) {
                    success = mHelper.handleGroupInfo(groups, devid);
                }
            }
            // An exception skips this assignment, so mSuccess keeps its earlier value.
            mSuccess = success;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path through the try, including exceptions, so state 7 is set and
            // the future is cleared even after a failure.
            changeState(7, this);
            setFuture(null);
        }
    }
}

/*
 * Reconciles group summaries fetched from the server with the group rows cached through the
 * content provider. handleGroupInfo loads the cached rows for one device into a map keyed by gid.
 * It updates rows whose gid appears again in the fetched list, inserts groups it has not seen and
 * deletes whatever is left in the map. handleSingleGroup does the same for one summary, looked up
 * by its uid. Both return false when an exception is thrown, and both close the cursor they open.
 */
package cn.drasalio.android.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import cn.drasalio.android.FileReq;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.log.Log;

import com.drasalio.client.model.AccountSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GroupSyncHelper {
    private static final String LOG_TAG = "GroupSyncHelper";
    private final ContentResolver mResolver;

    /**
     * Only the resolver is kept; the context itself is not held.
     */
    public GroupSyncHelper(Context ctx) {
        mResolver = ctx.getContentResolver();
    }

    /**
     * 将返回的群组信息列表缓存到数据库
     *
     * @param groups group模型列表
     * @return 成功或失败
     */
    public boolean handleGroupInfo(List<AccountSummary> groups, String deviceid) {
        // A null list is not treated as an empty one: returning here keeps every cached group,
        // whereas an empty list would delete them all in the loop over what remains of the map.
        if (groups == null){
            Log.w(LOG_TAG, "Meet null path when handler DrasalioFile.");
            return false;
        }

        Cursor c = null;
        try {
            // The query URI is built from fixed arguments and the device id; its rows are read
            // back as GroupModel instances below.
            Uri uri = FileReq
                    .generateUri(0, 0, 0,
                            1,
                            1, 2,
                            FileReq.ActionRule.NOT_DO, deviceid);
            c = mResolver.query(uri, null, null, null, null);
            // This only logs. A null cursor then throws on the next line and ends in the catch
            // block returning false. An empty cursor gives an empty map, so every fetched group is
            // inserted.
            if (c == null || c.getCount() == 0) {
                Log.w(LOG_TAG, "c == null || c.getCount() == 0");
            }
            int gidIndex = c.getColumnIndexOrThrow("gid");
            // Cached groups keyed by gid. Entries are removed as fetched groups match them, so
            // what remains at the end are groups the fetched list no longer contains.
            HashMap<Long, GroupModel> cached = new HashMap<Long, GroupModel>();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                cached.put(c.getLong(gidIndex), new GroupModel(c));
            }
            List<ContentValues> groupToAdd = new ArrayList<ContentValues>();
            List<ContentProviderOperation> op = new ArrayList<ContentProviderOperation>();
            HashSet<Long> removedGroup = new HashSet<Long>();
            for (AccountSummary g : groups) {
                long gid = g.uid;
                // The summary's uid is matched against the cached gid column. Example: cache {1,
                // 2}, fetched {2, 3}: 2 is updated if it changed, 3 is inserted and 1 is deleted.
                if (cached.containsKey(gid)) {
                    GroupModel gm = cached.remove(gid);
                    gm.update(g);
                    // Groups without pending changes add no operation, so refetching identical
                    // data writes nothing.
                    if (gm.needCommitChange()) {
                        op.add(ContentProviderOperation.newUpdate(gm.getUri())
                                .withValues(gm.getUncommitedValues(false)).build());
                    }
                } else {
                    GroupModel gm = new GroupModel(mResolver, g);
                    // New rows are gathered here so they can all go in one bulkInsert.
                    groupToAdd.add(gm.getUncommitedValues(false));
                }
            }
            //删除剩余本地已缓存但始终没有更新的
            for (GroupModel gm : cached.values()) {
                op.add(ContentProviderOperation.newDelete(gm.getUri()).build());
            }
            if (removedGroup.size() > 0) {
                Bundle comuri = new Bundle();
                long[] fids = new long[removedGroup.size()];
                int index = 0;
                for (Long id : removedGroup) {
                    fids[index] = id;
                    index++;
                }
                comuri.putLongArray("files", fids);
                DrasalioProvider.call(mResolver, DrasalioProvider.getCallUri(),
                        "deletes_group", null, comuri);
            }
            // Inserts touch only gids absent from the cache, while the batch below touches only
            // cached gids.
            if (groupToAdd.size() > 0) {
                final ContentValues[] cvArrays = groupToAdd
                        .toArray(new ContentValues[groupToAdd.size()]);
                mResolver.bulkInsert(GroupModel.getContentUri(), cvArrays);
            }
            if (op.size() > 0) {
                // The cast holds because op was created as an ArrayList, which is the type
                // applyBatch takes.
                mResolver.applyBatch(DrasalioProvider.getAuthority(), (ArrayList<ContentProviderOperation>) op);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unscheduled exception when handle DrasalioFile to DB.", e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return true;
    }

    public boolean handleSingleGroup(AccountSummary summary){
        Cursor c = null;
        GroupModel gm = null;
        try {
            // Looks up the cached row for this group's uid. The first row, if there is one, is
            // updated from the summary; otherwise a new model is built from the summary.
            Uri uri = FileReq.generateUri(0, summary.uid, 0, 0,
                    0, 2, FileReq.ActionRule.NOT_DO);
            c = mResolver.query(uri, null, null, null, null);
            if(c.moveToFirst()){
                gm = new GroupModel(c);
                gm.update(summary);
            }else{
                gm = new GroupModel(mResolver, summary);
            }
            // The model writes itself only when it reports pending changes.
            if(gm.needCommitChange())
                gm.commitChange(mResolver);
            return true;
        }catch (Exception e) {
            Log.e(LOG_TAG, "Unscheduled exception when handle Single Group to DB.", e);
        }finally {
            if(c != null)
                c.close();
        }
        return false;
    }
}

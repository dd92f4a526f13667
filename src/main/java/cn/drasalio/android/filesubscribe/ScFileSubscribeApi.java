/*
 * Declares file-subscription operations on file ids that return their results directly and report
 * failure by throwing DrasalioException, without the account and callback arguments of this
 * package's Binder interface.
 */
package cn.drasalio.android.filesubscribe;

import cn.drasalio.android.file.FileInfo;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;

public interface ScFileSubscribeApi {
    void cancelSubscribe(long fid, int mode) throws DrasalioException;

    FileSubscribeInfo getFileSubscribe(long fid) throws DrasalioException;

    ArrayList<FileInfo> listSubscribe() throws DrasalioException;

    void subscribeFile(long[] fids, int mode, boolean inherit) throws DrasalioException;

    void updateSubscribe(long fid, int mode, boolean inherit) throws DrasalioException;
}

/*
 * Defines a Binder IPC contract with fifteen calls, thirteen of them one-way task operations keyed
 * by a server URL that report back through an ICallback, plus two calls that return a value. Stub
 * runs in the service process: onTransact reads each call's arguments from the incoming Parcel in
 * a fixed order and hands them to the abstract methods a concrete service implements. Proxy runs
 * in the client process and writes the same arguments in the same order under matching
 * TRANSACTION_ codes, so each Proxy method's write order and its case's read order must stay
 * identical. A single fallback held in Proxy.sDefaultImpl is shared by every Proxy and used when a
 * transaction reports that the service did not handle it.
 */
package cn.drasalio.android.trans;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

import java.util.List;

/**
 * Implemented three ways: by a subclass of Stub on the service side, by Proxy around a remote
 * IBinder, and by the no-op Default.
 */
public interface ITransService extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ITransService
    {
        /**
         * Interface token: every Proxy call writes it first and every method case checks it with
         * enforceInterface, and asInterface uses it to find a same-process implementation;
         * changing it on one side only makes every call fail that check.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.trans.ITransService";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on
            // this Binder returns it directly and in-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.drasalio.android.trans.ITransService interface,
         * generating a proxy if needed.
         */
        public static ITransService asInterface(IBinder obj)
        {
            // A null binder yields null rather than a Proxy, so callers must null-check the
            // result.
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder lives in this process and
            // was attached under the same descriptor; then the object itself is returned and calls
            // are plain Java calls with no Parcel copying.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ITransService))) {
                return ((ITransService)iin);
            }
            // Otherwise the binder belongs to another process, and a new Proxy that marshals every
            // call is built on each asInterface call.
            return new ITransService.Stub.Proxy(obj);
        }

        /**
         * Stub is itself the Binder, so the service object is what gets handed out when it is
         * published.
         */
        @Override public IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs on a Binder thread of the service process for each incoming call; code selects the
         * method and flags carries the one-way bit the Proxy set.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers the framework's descriptor query, letting a caller learn which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addDownloadTask:
                {
                    // enforceInterface reads the token the Proxy wrote first and throws if it is
                    // not DESCRIPTOR, so the reads below only run on Parcels built for this
                    // interface.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in exactly the order Proxy.addDownloadTask writes them:
                    // URL, vid, TransInfo array, path, Wi-Fi flag, callback; adding or reordering
                    // a write on one side shifts every later read.
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    TransInfo[] _arg2;
                    // createTypedArray rebuilds each TransInfo through its CREATOR; a null array
                    // written by the Proxy comes back as null.
                    _arg2 = data.createTypedArray(TransInfo.CREATOR);
                    String _arg3;
                    _arg3 = data.readString();
                    boolean _arg4;
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    _arg4 = (0!=data.readInt());
                    ICallback _arg5;
                    // The callback arrives as a raw binder and is wrapped with
                    // ICallback.Stub.asInterface, so a null binder gives a null callback and an
                    // in-process callback is called directly.
                    _arg5 = ICallback.Stub.asInterface(data.readStrongBinder());
                    // The call is one-way, so nothing is written to reply; any outcome has to
                    // reach the client through the callback.
                    this.addDownloadTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Returning true tells the Binder framework this code was handled.
                    return true;
                }
                case TRANSACTION_addUploadTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Read order: URL, vid, fid, file array, then three flags autoContinue,
                    // isTempfile, wifiOnly, then the callback.
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    String[] _arg3;
                    // createStringArray gives null when the writer passed a null array and an
                    // empty array for a zero-length one.
                    _arg3 = data.createStringArray();
                    boolean _arg4;
                    // The three flags are plain positional ints, so swapping two writes in the
                    // Proxy would silently swap their meanings here.
                    _arg4 = (0!=data.readInt());
                    boolean _arg5;
                    _arg5 = (0!=data.readInt());
                    boolean _arg6;
                    _arg6 = (0!=data.readInt());
                    ICallback _arg7;
                    _arg7 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.addUploadTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    return true;
                }
                case TRANSACTION_addUpdateUploadTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Read order: URL, fid, quoteFid, quoteVid array, quoteFile array, file array,
                    // wifiOnly, callback.
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    long[] _arg3;
                    // Each array carries its own length in the Parcel, so nothing in this code
                    // forces quoteVid, quoteFile and file to be the same length.
                    _arg3 = data.createLongArray();
                    String[] _arg4;
                    _arg4 = data.createStringArray();
                    String[] _arg5;
                    _arg5 = data.createStringArray();
                    boolean _arg6;
                    _arg6 = (0!=data.readInt());
                    ICallback _arg7;
                    _arg7 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.addUpdateUploadTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    return true;
                }
                case TRANSACTION_addDownloadByPathTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Same layout as addDownloadTask minus the Wi-Fi flag: URL, sid, TransInfo
                    // array, destination path, callback.
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    TransInfo[] _arg2;
                    _arg2 = data.createTypedArray(TransInfo.CREATOR);
                    String _arg3;
                    _arg3 = data.readString();
                    ICallback _arg4;
                    _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.addDownloadByPathTask(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_addUploadByPathTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Read order: URL, sid, local file, destination path array, then
                    // autoRenameWhenSameName, useTempfile, autoContinue as
                    // Proxy.addUploadByPathTask writes them.
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    String _arg2;
                    _arg2 = data.readString();
                    String[] _arg3;
                    _arg3 = data.createStringArray();
                    boolean _arg4;
                    _arg4 = (0!=data.readInt());
                    boolean _arg5;
                    _arg5 = (0!=data.readInt());
                    boolean _arg6;
                    _arg6 = (0!=data.readInt());
                    ICallback _arg7;
                    _arg7 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.addUploadByPathTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    return true;
                }
                case TRANSACTION_removeTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Read order: URL, int task id, deleteContent flag, callback.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    boolean _arg2;
                    _arg2 = (0!=data.readInt());
                    ICallback _arg3;
                    _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.removeTask(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_pauseTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // pauseTask and resumeTask share the layout URL, int id, callback and differ
                    // only in their code.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    ICallback _arg2;
                    _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.pauseTask(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_resumeTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    ICallback _arg2;
                    _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.resumeTask(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_removeAllTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The bulk operations here and below carry only the URL and a callback.
                    _arg0 = data.readString();
                    ICallback _arg1;
                    _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.removeAllTask(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_pauseAllTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ICallback _arg1;
                    _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.pauseAllTask(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_resumeAllTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ICallback _arg1;
                    _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.resumeAllTask(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_removeAllFinishedTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ICallback _arg1;
                    _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.removeAllFinishedTask(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_removeAllNotFinishedTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ICallback _arg1;
                    _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.removeAllNotFinishedTask(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_checkTaskIsExist:
                {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    // The first two-way call: no URL, just vid, type and an int array of ids.
                    _arg0 = data.readLong();
                    int _arg1;
                    _arg1 = data.readInt();
                    int[] _arg2;
                    // createIntArray gives the service its own array; anything the service stores
                    // into it stays in this process, because only the int result is written back.
                    _arg2 = data.createIntArray();
                    int _result = this.checkTaskIsExist(_arg0, _arg1, _arg2);
                    // writeNoException must come before the result, since the Proxy calls
                    // readException on this header before reading the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getOfflineFilesByAccount:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // Takes only the server URL and returns a list.
                    List<OfflineFile> _result = this.getOfflineFilesByAccount(_arg0);
                    reply.writeNoException();
                    // writeTypedList writes a null list as a null marker and each OfflineFile
                    // through its writeToParcel; the Proxy rebuilds it with createTypedArrayList.
                    reply.writeTypedList(_result);
                    return true;
                }
            }
            // Codes with no case go to Binder.onTransact, which returns false for codes it does
            // not know; that false is what lets a Proxy fall back to the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side ITransService that turns each call into a transaction on mRemote; it holds
         * no state beyond that reference.
         */
        private static class Proxy implements ITransService
        {
            private IBinder mRemote;

            /**
             * Built only by asInterface, once it has found no local implementation.
             */
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this object, so passing the proxy into another
             * call sends the service's own binder.
             */
            @Override public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Answered locally with the same token each call writes first; no transaction is made.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Sent one-way with no reply Parcel: the call returns once the transaction is queued,
             * not when the service finishes, and results come back only through callback.
             */
            @Override public void addDownloadTask(String serverUrl, long vid, TransInfo[] transInfo, String path, boolean wifiOnly, ICallback callback) throws RemoteException
            {
                // Parcel.obtain draws from a shared pool, which is why the finally block recycles
                // it on every path, including when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    // The token goes first so the service's enforceInterface can check it before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeLong(vid);
                    // writeTypedArray with flags 0 writes each TransInfo through its
                    // writeToParcel; a null array is sent as a null marker.
                    _data.writeTypedArray(transInfo, 0);
                    _data.writeString(path);
                    // Each boolean becomes 1 or 0 because the service reads it as an int and
                    // compares it with zero.
                    _data.writeInt(((wifiOnly)?(1):(0)));
                    // A null callback is sent as a null binder; otherwise its binder is sent so
                    // the service can call back into this process.
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    // The 1 passed as flags is IBinder.FLAG_ONEWAY, and the reply slot is null to
                    // match.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addDownloadTask, _data, null, 1);
                    // transact returns false when the service does not handle the code; then, if a
                    // default was installed with setDefaultImpl, the same call runs on it locally
                    // with the same arguments.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().addDownloadTask(serverUrl, vid, transInfo, path, wifiOnly, callback);
                    }
                }
                finally {
                    // recycle returns the Parcel to the pool; it must not be used after this.
                    _data.recycle();
                }
            }

            /**
             * One-way like addDownloadTask; the three flags go out as autoContinue, isTempfile,
             * wifiOnly, and onTransact reads them back by position.
             */
            @Override public void addUploadTask(String serverUrl, long vid, long fid, String[] file, boolean autoContinue, boolean isTempfile, boolean wifiOnly, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeLong(vid);
                    _data.writeLong(fid);
                    _data.writeStringArray(file);
                    _data.writeInt(((autoContinue)?(1):(0)));
                    _data.writeInt(((isTempfile)?(1):(0)));
                    _data.writeInt(((wifiOnly)?(1):(0)));
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addUploadTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().addUploadTask(serverUrl, vid, fid, file, autoContinue, isTempfile, wifiOnly, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * One-way; after the URL it writes fid and quoteFid as longs, then the quoteVid long
             * array and two string arrays.
             */
            @Override public void addUpdateUploadTask(String serverUrl, long fid, long quoteFid, long[] quoteVid, String[] quoteFile, String[] file, boolean wifiOnly, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeLong(fid);
                    _data.writeLong(quoteFid);
                    _data.writeLongArray(quoteVid);
                    _data.writeStringArray(quoteFile);
                    _data.writeStringArray(file);
                    _data.writeInt(((wifiOnly)?(1):(0)));
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addUpdateUploadTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().addUpdateUploadTask(serverUrl, fid, quoteFid, quoteVid, quoteFile, file, wifiOnly, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * One-way; mirrors addDownloadTask with sid in place of vid and no Wi-Fi flag.
             */
            @Override public void addDownloadByPathTask(String serverUrl, long sid, TransInfo[] transInfo, String destinationPath, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeLong(sid);
                    _data.writeTypedArray(transInfo, 0);
                    _data.writeString(destinationPath);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addDownloadByPathTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().addDownloadByPathTask(serverUrl, sid, transInfo, destinationPath, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * One-way; the three flags go out as autoRenameWhenSameName, useTempfile,
             * autoContinue.
             */
            @Override public void addUploadByPathTask(String serverUrl, long sid, String localFile, String[] destinationPathList, boolean autoRenameWhenSameName, boolean useTempfile, boolean autoContinue, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeLong(sid);
                    _data.writeString(localFile);
                    _data.writeStringArray(destinationPathList);
                    _data.writeInt(((autoRenameWhenSameName)?(1):(0)));
                    _data.writeInt(((useTempfile)?(1):(0)));
                    _data.writeInt(((autoContinue)?(1):(0)));
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addUploadByPathTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().addUploadByPathTask(serverUrl, sid, localFile, destinationPathList, autoRenameWhenSameName, useTempfile, autoContinue, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * One-way; the task id is an int here, unlike the long vid and sid of the add calls,
             * and deleteContent travels as 1 or 0.
             */
            @Override public void removeTask(String serverUrl, int id, boolean deleteContent, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeInt(id);
                    _data.writeInt(((deleteContent)?(1):(0)));
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeTask(serverUrl, id, deleteContent, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * pauseTask and resumeTask write identical layouts and differ only in the transaction
             * code.
             */
            @Override public void pauseTask(String serverUrl, int id, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeInt(id);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pauseTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pauseTask(serverUrl, id, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void resumeTask(String serverUrl, int id, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeInt(id);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_resumeTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resumeTask(serverUrl, id, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * The bulk calls send only the URL and callback; which tasks they touch is left to the
             * service.
             */
            @Override public void removeAllTask(String serverUrl, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeAllTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeAllTask(serverUrl, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void pauseAllTask(String serverUrl, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pauseAllTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pauseAllTask(serverUrl, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void resumeAllTask(String serverUrl, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_resumeAllTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resumeAllTask(serverUrl, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void removeAllFinishedTask(String serverUrl, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeAllFinishedTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeAllFinishedTask(serverUrl, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void removeAllNotFinishedTask(String serverUrl, ICallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeAllNotFinishedTask, _data, null, 1);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeAllNotFinishedTask(serverUrl, callback);
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way call: flags 0 makes transact block until the service has run and filled
             * _reply.
             */
            @Override public int checkTaskIsExist(long vid, int type, int[] id) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                // A second Parcel holds the result, and the finally block recycles both.
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(vid);
                    _data.writeInt(type);
                    _data.writeIntArray(id);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_checkTaskIsExist, _data, _reply, 0);
                    // When the service did not handle the code and a default is installed, the
                    // default's answer is returned; the early return still runs the finally block,
                    // so both Parcels are recycled.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().checkTaskIsExist(vid, type, id);
                    }
                    // readException rethrows an exception the service reported in the reply
                    // header; the int result is read only after that header.
                    _reply.readException();
                    // Only the int is read back, so the caller's id array keeps whatever it held
                    // before the call.
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Two-way call that blocks until the service returns its OfflineFile list for one
             * server URL.
             */
            @Override public List<OfflineFile> getOfflineFilesByAccount(String serverUrl) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<OfflineFile> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverUrl);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getOfflineFilesByAccount, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getOfflineFilesByAccount(serverUrl);
                    }
                    _reply.readException();
                    // createTypedArrayList returns null when the service wrote a null list, so
                    // callers must handle null as well as an empty list.
                    _result = _reply.createTypedArrayList(OfflineFile.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by every Proxy in the process; null until setDefaultImpl installs a fallback,
             * and read again on each unhandled transact.
             */
            public static ITransService sDefaultImpl;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow method order; client and service must
         * share this numbering, because a code that matches no case falls through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_addDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_addUploadTask = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addUpdateUploadTask = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_addDownloadByPathTask = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_addUploadByPathTask = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_removeTask = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_resumeTask = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_removeAllTask = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_pauseAllTask = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_resumeAllTask = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_removeAllFinishedTask = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_removeAllNotFinishedTask = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_checkTaskIsExist = (IBinder.FIRST_CALL_TRANSACTION + 13);
        /**
         * The highest offset in use is 14, so a new method needs offset 15 on both sides.
         */
        static final int TRANSACTION_getOfflineFilesByAccount = (IBinder.FIRST_CALL_TRANSACTION + 14);

        /**
         * Installs the process-wide fallback at most once: a second install throws
         * IllegalStateException, and a null impl returns false and leaves the slot empty so a
         * later call may still install one.
         */
        public static boolean setDefaultImpl(ITransService impl)
        {
            // This check runs before the null test, so once a default exists even a null argument
            // throws.
            if (ITransService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ITransService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the installed fallback or null; Proxy methods consult it only after a transact
         * returns false.
         */
        public static ITransService getDefaultImpl()
        {
            return ITransService.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Every method is a no-op: void calls do nothing, checkTaskIsExist answers 0, and
     * getOfflineFilesByAccount and asBinder answer null, so it can serve as, or be extended into,
     * the fallback passed to setDefaultImpl.
     */
    class Default implements ITransService
    {
        @Override public void addDownloadTask(String serverUrl, long vid, TransInfo[] transInfo, String path, boolean wifiOnly, ICallback callback)
        {
        }

        @Override public void addUploadTask(String serverUrl, long vid, long fid, String[] file, boolean autoContinue, boolean isTempfile, boolean wifiOnly, ICallback callback)
        {
        }

        @Override public void addUpdateUploadTask(String serverUrl, long fid, long quoteFid, long[] quoteVid, String[] quoteFile, String[] file, boolean wifiOnly, ICallback callback)
        {
        }

        @Override public void addDownloadByPathTask(String serverUrl, long sid, TransInfo[] transInfo, String path, ICallback callback)
        {
        }

        @Override public void addUploadByPathTask(String serverUrl, long sid, String path, String[] file, boolean autoContinue, boolean isTempfile, boolean wifiOnly, ICallback callback)
        {
        }

        @Override public void removeTask(String serverUrl, int id, boolean deleteContent, ICallback callback)
        {
        }

        @Override public void pauseTask(String serverUrl, int id, ICallback callback)
        {
        }

        @Override public void resumeTask(String serverUrl, int id, ICallback callback)
        {
        }

        @Override public void removeAllTask(String serverUrl, ICallback callback)
        {
        }

        @Override public void pauseAllTask(String serverUrl, ICallback callback)
        {
        }

        @Override public void resumeAllTask(String serverUrl, ICallback callback)
        {
        }

        @Override public void removeAllFinishedTask(String serverUrl, ICallback callback)
        {
        }

        @Override public void removeAllNotFinishedTask(String serverUrl, ICallback callback)
        {
        }

        @Override public int checkTaskIsExist(long vid, int type, int[] id)
        {
            return 0;
        }

        @Override public List<OfflineFile> getOfflineFilesByAccount(String serverUrl)
        {
            // Null rather than an empty list, the same as a service that writes a null list.
            return null;
        }

        @Override
        public IBinder asBinder()
        {
            // With no binder behind it, this object cannot be sent to another process.
            return null;
        }
    }

    /**
     * Declarations shared by Stub, Proxy and Default; each throws RemoteException so a failed
     * connection to the service can surface to the caller.
     */
    public void addDownloadTask(String serverUrl, long vid, TransInfo[] transInfo, String path, boolean wifiOnly, ICallback callback) throws RemoteException;
    public void addUploadTask(String serverUrl, long vid, long fid, String[] file, boolean autoContinue, boolean isTempfile, boolean wifiOnly, ICallback callback) throws RemoteException;
    public void addUpdateUploadTask(String serverUrl, long fid, long quoteFid, long[] quoteVid, String[] quoteFile, String[] file, boolean wifiOnly, ICallback callback) throws RemoteException;
    public void addDownloadByPathTask(String serverUrl, long sid, TransInfo[] transInfo, String path, ICallback callback) throws RemoteException;
    public void addUploadByPathTask(String serverUrl, long sid, String path, String[] file, boolean autoContinue, boolean isTempfile, boolean wifiOnly, ICallback callback) throws RemoteException;
    public void removeTask(String serverUrl, int id, boolean deleteContent, ICallback callback) throws RemoteException;
    public void pauseTask(String serverUrl, int id, ICallback callback) throws RemoteException;
    public void resumeTask(String serverUrl, int id, ICallback callback) throws RemoteException;
    public void removeAllTask(String serverUrl, ICallback callback) throws RemoteException;
    public void pauseAllTask(String serverUrl, ICallback callback) throws RemoteException;
    public void resumeAllTask(String serverUrl, ICallback callback) throws RemoteException;
    public void removeAllFinishedTask(String serverUrl, ICallback callback) throws RemoteException;
    public void removeAllNotFinishedTask(String serverUrl, ICallback callback) throws RemoteException;
    /**
     * Only this method and getOfflineFilesByAccount return a value; all the others report through
     * their ICallback, if one is given.
     */
    public int checkTaskIsExist(long vid, int type, int[] id) throws RemoteException;
    public List<OfflineFile> getOfflineFilesByAccount(String serverUrl) throws RemoteException;
}

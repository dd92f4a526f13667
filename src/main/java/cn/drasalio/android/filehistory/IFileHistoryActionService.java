package cn.drasalio.android.filehistory;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/**
 * Binder interface of the file history sub-service (bound by MidConstants.ACTION_SERV_HISTORY).
 */
public interface IFileHistoryActionService extends IInterface {
    /**
     * Lists the stored versions of a file (a Bundle result holding "files").
     */
    void listFileHistory(String account, long fid, long gid, ICallback callback) throws RemoteException;

    /**
     * Makes the version of the given mtime the current one.
     */
    void restoreHistoryVersion(String account, long fid, long gid, long mtime, ICallback callback) throws RemoteException;

    /**
     * Default implementation for IFileHistoryActionService.
     */
    class Default implements IFileHistoryActionService {
        @Override
        public void listFileHistory(String account, long fid, long gid, ICallback callback) throws RemoteException {
        }

        @Override
        public void restoreHistoryVersion(String account, long fid, long gid, long mtime, ICallback callback) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Server side: the service extends this; calls from another process arrive through
     * onTransact.
     */
    abstract class Stub extends android.os.Binder implements IFileHistoryActionService {
        private static final String DESCRIPTOR = "cn.drasalio.android.filehistory.IFileHistoryActionService";
        static final int TRANSACTION_listFileHistory = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_restoreHistoryVersion = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process (no parceling), else a Proxy.
         */
        public static IFileHistoryActionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFileHistoryActionService) {
                return (IFileHistoryActionService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_listFileHistory: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long fid = data.readLong();
                    long gid = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    listFileHistory(account, fid, gid, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restoreHistoryVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long fid = data.readLong();
                    long gid = data.readLong();
                    long mtime = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    restoreHistoryVersion(account, fid, gid, mtime, callback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static boolean setDefaultImpl(IFileHistoryActionService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IFileHistoryActionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client side: turns each call into a parcel sent over mRemote.
         */
        private static class Proxy implements IFileHistoryActionService {
            public static IFileHistoryActionService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void listFileHistory(String account, long fid, long gid, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(fid);
                    _data.writeLong(gid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_listFileHistory, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().listFileHistory(account, fid, gid, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restoreHistoryVersion(String account, long fid, long gid, long mtime, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(fid);
                    _data.writeLong(gid);
                    _data.writeLong(mtime);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_restoreHistoryVersion, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restoreHistoryVersion(account, fid, gid, mtime, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}

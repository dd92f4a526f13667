/*
 * Defines a Binder IPC contract for a thumbnail service: five calls to configure a file's
 * thumbnail parameters, configure network policy, start a sync, look up a thumbnail, and load one.
 * Stub is the receiving side: it unpacks each incoming transaction in onTransact and hands the
 * values to the abstract methods a service implements. Proxy is the calling side: it packs the
 * same arguments in the same order and sends them to the remote binder. When a transaction is not
 * handled remotely, Proxy can forward the call to a process-wide default implementation registered
 * once through setDefaultImpl. Default is an implementation that does nothing.
 */
package cn.drasalio.android.thumb;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThumbService extends IInterface {

    /**
     * Base class for the service side; a subclass implements the five calls and is returned from a
     * bound service as its binder.
     */
    public static abstract class Stub extends Binder implements IThumbService {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.thumb.IThumbService";
        /**
         * Transaction codes shared by Proxy and onTransact; renumbering one side only would send
         * calls to the wrong method.
         */
        static final int TRANSACTION_config = 1;
        static final int TRANSACTION_configNetwork = 2;
        static final int TRANSACTION_syncThumb = 3;
        static final int TRANSACTION_getThumb = 4;
        static final int TRANSACTION_loadThumb = 5;

        private static class Proxy implements IThumbService {
            /**
             * Static, so a single fallback serves every Proxy in the process; it is written only
             * by setDefaultImpl.
             */
            public static IThumbService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * One-way call: it returns without waiting for the service and gets no reply or remote
             * exception back.
             */
            public void config(long fid, int width, String sha1, boolean needHd, int type, int fileType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(fid);
                    _data.writeInt(width);
                    _data.writeString(sha1);
                    // Booleans travel as ints, 1 or 0, and onTransact treats any non-zero value as
                    // true.
                    _data.writeInt(needHd ? 1 : 0);
                    _data.writeInt(type);
                    _data.writeInt(fileType);
                    // transact returning false means the remote did not handle the code; only
                    // then, and only when a default implementation is set, the same call runs on
                    // it locally.
                    if (this.mRemote.transact(Stub.TRANSACTION_config, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().config(fid, width, sha1, needHd, type, fileType);
                } finally {
                    _data.recycle();
                }
            }

            public void configNetwork(int networkType, boolean isMetered, boolean needThumbMetered) throws RemoteException {
                // Ends up equal to needThumbMetered, so the third int is 1 exactly when
                // needThumbMetered is true.
                boolean metered = true;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(networkType);
                    _data.writeInt(isMetered ? 1 : 0);
                    if (!needThumbMetered) {
                        metered = false;
                    }
                    _data.writeInt(metered ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_configNetwork, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().configNetwork(networkType, isMetered, needThumbMetered);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The only two-way call: it blocks on the reply, in which the service writes an
             * exception status and then the path string.
             */
            public String getThumb(long fid, int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(fid);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getThumb, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getThumb(fid, width, height);
                    }
                    // Rethrows a supported exception that the service side recorded in the reply,
                    // before the result is read.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Both parcels come from a pool and are returned on every path, including when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void loadThumb(long fid, long remoteId, String path, int width, int height, Bundle extra, boolean needNotify) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(fid);
                    _data.writeLong(remoteId);
                    _data.writeString(path);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    // A presence flag precedes the bundle so the receiver can tell null from an
                    // empty bundle: 1 then the bundle, or just 0.
                    if (extra != null) {
                        _data.writeInt(1);
                        extra.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(needNotify ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_loadThumb, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().loadThumb(fid, remoteId, path, width, height, extra, needNotify);
                } finally {
                    _data.recycle();
                }
            }

            public void syncThumb() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_syncThumb, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().syncThumb();
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR, which lets asInterface in the same process
         * return it directly instead of wrapping it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process, and otherwise a Proxy that marshals every call.
         */
        public static IThumbService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface qin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (qin == null || !(qin instanceof IThumbService)) {
                return new Proxy(iBinder);
            }
            return (IThumbService) qin;
        }

        public static IThumbService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can succeed once per process: a second call throws even if it passes null, while a first
         * call with null returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(IThumbService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads fields in exactly the order the matching Proxy method wrote them; the
         * one-way cases write no reply, and the result is true for every known code.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle _arg5;
            boolean flag = false;
            switch (code) {
                case TRANSACTION_config:
                    data.enforceInterface(DESCRIPTOR);
                    long _arg01 = data.readLong();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    boolean _arg4 = data.readInt() != 0;
                    int _arg5_ = data.readInt();
                    // The last int is read inline as the sixth argument, after the fifth, matching
                    // the write order of type then fileType.
                    config(_arg01, _arg2, _arg3, _arg4, _arg5_, data.readInt());
                    return true;
                case TRANSACTION_configNetwork:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _arg1_ = data.readInt() != 0;
                    if (data.readInt() != 0) {
                        flag = true;
                    }
                    configNetwork(_arg0, _arg1_, flag);
                    return true;
                case TRANSACTION_syncThumb /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    syncThumb();
                    return true;
                case TRANSACTION_getThumb /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getThumb(data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_loadThumb /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    long _arg02 = data.readLong();
                    long _arg12 = data.readLong();
                    String _arg2_ = data.readString();
                    int _arg3_ = data.readInt();
                    int _arg4_ = data.readInt();
                    // Mirrors the Proxy's presence flag: a non-zero int means a bundle follows,
                    // otherwise the argument is null.
                    if (data.readInt() != 0) {
                        _arg5 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    if (data.readInt() != 0) {
                        flag = true;
                    }
                    loadThumb(_arg02, _arg12, _arg2_, _arg3_, _arg4_, _arg5, flag);
                    return true;
                // Answers the framework's descriptor query so callers can learn which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder, whose false result makes a Proxy caller fall
                    // back to its default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void config(long fid, int width, String sha1, boolean needHd, int type, int fileType) throws RemoteException;

    void configNetwork(int networkType, boolean isMetered, boolean needThumbMetered) throws RemoteException;

    String getThumb(long fid, int width, int height) throws RemoteException;

    void loadThumb(long fid, long remoteId, String path, int width, int height, Bundle extra, boolean needNotify) throws RemoteException;

    void syncThumb() throws RemoteException;
    

    /**
     * Every method is a no-op, getThumb answers null, and asBinder returns null, so an instance
     * has no binder to pass to another process.
     */
    public static class Default implements IThumbService {
        public void config(long fid, int oper, String sha1, boolean isCache, int accountId, int time) {
        }

        public void configNetwork(int status, boolean isMetered, boolean cacheOnRoam) {
        }

        public void syncThumb() {
        }

        public String getThumb(long fid, int width, int height) {
            return null;
        }

        public void loadThumb(long gid, long fid, String path, int width, int height, Bundle extra, boolean syncReq) {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}

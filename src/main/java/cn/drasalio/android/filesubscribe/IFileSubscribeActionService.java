/*
 * Defines a Binder IPC contract for file-subscription requests: five methods take an account, file
 * ids and a callback and return an int, and cancelAction takes an int and returns a boolean. On
 * the calling side, Stub.asInterface returns the local object when the binder lives in this
 * process and otherwise wraps it in Proxy. Proxy writes the arguments into a Parcel, sends a
 * blocking transaction and reads back an exception marker and a result. On the receiving side,
 * Stub.onTransact reads the arguments in the same order, calls the concrete implementation and
 * writes the reply. Proxy and onTransact must agree on every transaction code and on the argument
 * order, and Default supplies a no-op implementation.
 */
package cn.drasalio.android.filesubscribe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/**
 * Every method may throw RemoteException when reached through Proxy; this code passes the returned
 * ints through unchanged, and the implementation decides what they mean.
 */
public interface IFileSubscribeActionService extends IInterface {
    boolean cancelAction(int actionId) throws RemoteException;

    int cancelSubscribe(String account, long fid, int type, ICallback callback) throws RemoteException;

    int getFileSubscribe(String account, long fid, ICallback callback) throws RemoteException;

    int listSubscribe(String account, ICallback callback) throws RemoteException;

    int subscribeFile(String account, long[] fids, int type, boolean flag, ICallback callback) throws RemoteException;

    int updateSubscribe(String account, long fid, int type, boolean flag, ICallback callback) throws RemoteException;

    /**
     * Subclass Stub and implement the six methods to serve requests. The constructor registers
     * this object under the descriptor, so queryLocalInterface on the same binder finds it and
     * in-process callers skip marshalling.
     */
    public static abstract class Stub extends Binder implements IFileSubscribeActionService {
        private static final String DESCRIPTOR = "cn.drasalio.android.filesubscribe.IFileSubscribeActionService";
        /**
         * Proxy sends these codes and onTransact switches on them, so both sides must use the same
         * number for each method; for example, subscribeFile is code 1.
         */
        static final int TRANSACTION_cancelAction = 6;
        static final int TRANSACTION_cancelSubscribe = 3;
        static final int TRANSACTION_getFileSubscribe = 5;
        static final int TRANSACTION_listSubscribe = 2;
        static final int TRANSACTION_subscribeFile = 1;
        static final int TRANSACTION_updateSubscribe = 4;

        public Stub() {
            attachInterface(this, "cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
        }

        /**
         * Returns null for a null binder and the local implementation when the binder was created
         * in this process and implements this interface. Otherwise it returns a new Proxy, so each
         * call with a remote binder allocates a fresh wrapper.
         */
        public static IFileSubscribeActionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
            if (iin == null || !(iin instanceof IFileSubscribeActionService)) {
                return new Proxy(obj);
            }
            return (IFileSubscribeActionService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_subscribeFile:
                    data.enforceInterface("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    // Arguments are read as a string, a long array, an int, and then an int turned
                    // into a boolean where any nonzero value is true. The callback binder comes
                    // last and is converted back into an ICallback.
                    int _result = subscribeFile(data.readString(), data.createLongArray(), data.readInt(), data.readInt() != 0, cn.drasalio.android.ICallback.Stub.asInterface(data.readStrongBinder()));
                    // writeNoException must come before the result because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_listSubscribe:
                    data.enforceInterface("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    int _result2 = listSubscribe(data.readString(), cn.drasalio.android.ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_cancelSubscribe:
                    data.enforceInterface("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    int _result3 = cancelSubscribe(data.readString(), data.readLong(), data.readInt(), cn.drasalio.android.ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case TRANSACTION_updateSubscribe:
                    data.enforceInterface("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    int _result4 = updateSubscribe(data.readString(), data.readLong(), data.readInt(), data.readInt() != 0, cn.drasalio.android.ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case TRANSACTION_getFileSubscribe:
                    data.enforceInterface("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    int _result5 = getFileSubscribe(data.readString(), data.readLong(), cn.drasalio.android.ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                case TRANSACTION_cancelAction:
                    data.enforceInterface("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    // The boolean result travels as an int, 1 for true and 0 for false.
                    boolean _result6 = cancelAction(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    // interface descriptor query
                    reply.writeString("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFileSubscribeActionService {
            /**
             * Every Proxy falls back to this shared implementation when a transaction is not
             * handled; it is set through Stub.setDefaultImpl and read through Stub.getDefaultImpl.
             */
            public static IFileSubscribeActionService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing it back to Stub.asInterface from
                // another process yields another Proxy for the same service.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "cn.drasalio.android.filesubscribe.IFileSubscribeActionService";
            }

            @Override
            public int subscribeFile(String account, long[] fids, int mode, boolean inherit, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    _data.writeString(account);
                    _data.writeLongArray(fids);
                    _data.writeInt(mode);
                    _data.writeInt(inherit ? 1 : 0);
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(Stub.TRANSACTION_subscribeFile, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subscribeFile(account, fids, mode, inherit, callback);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int listSubscribe(String account, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    _data.writeString(account);
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(Stub.TRANSACTION_listSubscribe, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().listSubscribe(account, callback);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cancelSubscribe(String account, long fid, int mode, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    _data.writeString(account);
                    _data.writeLong(fid);
                    _data.writeInt(mode);
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(Stub.TRANSACTION_cancelSubscribe, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelSubscribe(account, fid, mode, callback);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int updateSubscribe(String account, long fid, int mode, boolean inherit, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    _data.writeString(account);
                    _data.writeLong(fid);
                    _data.writeInt(mode);
                    _data.writeInt(inherit ? 1 : 0);
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(Stub.TRANSACTION_updateSubscribe, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateSubscribe(account, fid, mode, inherit, callback);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getFileSubscribe(String account, long fid, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    _data.writeString(account);
                    _data.writeLong(fid);
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getFileSubscribe, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFileSubscribe(account, fid, callback);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean cancelAction(int actionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("cn.drasalio.android.filesubscribe.IFileSubscribeActionService");
                    _data.writeInt(actionId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_cancelAction, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelAction(actionId);
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers the fallback at most once. Any call made after one is set throws
         * IllegalStateException, even if impl is null, while a first call with null sets nothing
         * and returns false.
         */
        public static boolean setDefaultImpl(IFileSubscribeActionService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IFileSubscribeActionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: every int method returns 0, cancelAction returns false, and asBinder
     * returns null, so it is not attached to any binder.
     */
    public static class Default implements IFileSubscribeActionService {
        @Override
        public int subscribeFile(String account, long[] fids, int mode, boolean inherit, ICallback callback) {
            return 0;
        }

        @Override
        public int listSubscribe(String account, ICallback callback) {
            return 0;
        }

        @Override
        public int cancelSubscribe(String account, long fid, int mode, ICallback callback) {
            return 0;
        }

        @Override
        public int updateSubscribe(String account, long fid, int mode, boolean inherit, ICallback callback) {
            return 0;
        }

        @Override
        public int getFileSubscribe(String account, long fid, ICallback callback) {
            return 0;
        }

        @Override
        public boolean cancelAction(int actionId) {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

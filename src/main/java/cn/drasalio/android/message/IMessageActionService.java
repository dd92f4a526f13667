/*
 * Defines the message operations that can be called across a Binder boundary, and the code that
 * carries those calls between processes. A caller gets an IMessageActionService from
 * Stub.asInterface. In the same process that is the Stub implementation itself; otherwise it is a
 * Proxy that writes each call into a Parcel, sends it under a transaction code and reads back the
 * int or boolean reply. On the receiving side, Stub.onTransact reads the arguments in the order
 * the Proxy wrote them, calls the abstract method, and writes a no-exception marker followed by
 * the result. Proxy.sDefaultImpl is static state shared by every Proxy: it answers a call when
 * transact returns false, and setDefaultImpl allows it to be set only once. Default gives neutral
 * answers and does no work.
 */
package cn.drasalio.android.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/**
 * In MessageServiceImpl, each int-returning method queues the request and returns an action id
 * that cancelAction accepts. The real outcome is delivered later through the ICallback.
 */
public interface IMessageActionService extends IInterface {
    int getUnreadCnt(String account, ICallback callback) throws RemoteException;

    int listMessage(String account, boolean isRead, int pageIndex, int pageSize, ICallback callback) throws RemoteException;

    int getMessage(String account, long msgid, ICallback callback) throws RemoteException;

    int setRead(String account, long[] msgids, ICallback callback) throws RemoteException;

    int removeMessage(String account, long[] msgids, ICallback callback) throws RemoteException;

    boolean cancelAction(int actionId) throws RemoteException;

    public static abstract class Stub extends Binder implements IMessageActionService {
        /**
         * Interface token with three uses: every Proxy request starts with it, every onTransact
         * case checks it with enforceInterface, and asInterface uses it to look for a local
         * object. If the two sides disagree on it, every call is rejected.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.message.IMessageActionService";
        /**
         * Transaction codes pair each Proxy method with its onTransact case by number, so both
         * ends must use the same values.
         */
        static final int TRANSACTION_getUnreadCnt = 1;
        static final int TRANSACTION_listMessage = 2;
        static final int TRANSACTION_getMessage = 3;
        static final int TRANSACTION_setRead = 4;
        static final int TRANSACTION_removeMessage = 5;
        static final int TRANSACTION_cancelAction = 6;
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself and asInterface can skip the Proxy within the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder with a matching local interface is returned directly.
         * Any other binder is wrapped in a new Proxy, so calls through it cross the process
         * boundary.
         */
        public static IMessageActionService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMessageActionService))) {
                return ((IMessageActionService) iin);
            }
            return new IMessageActionService.Stub.Proxy(obj);
        }

        public static IMessageActionService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * A second call throws even when the same implementation is passed. A null argument
         * returns false and leaves the field unset, so a later call is still allowed.
         */
        public static boolean setDefaultImpl(IMessageActionService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Descriptor queries are answered before any enforceInterface check, by writing
                // the token into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getUnreadCnt: {
                    // Rejects a request whose leading token does not match DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String account;
                    account = data.readString();
                    ICallback callback;
                    // The Proxy writes a null binder when the callback is null, and asInterface
                    // turns that back into null. The implementation therefore receives a null
                    // callback.
                    callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result1 = this.getUnreadCnt(account, callback);
                    reply.writeNoException();
                    reply.writeInt(_result1);
                    return true;
                }
                case TRANSACTION_listMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String account;
                    account = data.readString();
                    boolean isRead;
                    // The boolean travels as an int; any nonzero value reads as true, matching the
                    // Proxy's 1 or 0.
                    isRead = (0 != data.readInt());
                    int pageIndex;
                    pageIndex = data.readInt();
                    int pageSize;
                    pageSize = data.readInt();
                    ICallback callback;
                    callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.listMessage(account, isRead, pageIndex, pageSize, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String account;
                    account = data.readString();
                    long msgid;
                    msgid = data.readLong();
                    ICallback callback;
                    callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.getMessage(account, msgid, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_setRead: {
                    data.enforceInterface(DESCRIPTOR);
                    String account;
                    account = data.readString();
                    long[] msgids;
                    // createLongArray reads a length-prefixed array. A null array written by
                    // writeLongArray comes back as null, which MessageServiceImpl treats as
                    // nothing to do.
                    msgids = data.createLongArray();
                    ICallback callback;
                    callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result3 = this.setRead(account, msgids, callback);
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                }

                case TRANSACTION_removeMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String account;
                    account = data.readString();
                    long[] msgids;
                    msgids = data.createLongArray();
                    ICallback callback;
                    callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result4 = this.removeMessage(account, msgids, callback);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                }

                case TRANSACTION_cancelAction: {
                    data.enforceInterface(DESCRIPTOR);
                    int actionId;
                    actionId = data.readInt();
                    boolean _result5 = this.cancelAction(actionId);
                    reply.writeNoException();
                    // The boolean result is encoded as 1 or 0; the Proxy decodes any nonzero value
                    // as true.
                    reply.writeInt(((_result5) ? (1) : (0)));
                    return true;
                }

                default: {
                    // Codes not listed here are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMessageActionService {
            /**
             * Public and static, so one fallback serves every Proxy instance; it is written only
             * through Stub.setDefaultImpl.
             */
            public static IMessageActionService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so passing the Proxy on hands over
                // the real remote object.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getUnreadCnt(String account, ICallback callback) throws RemoteException {
                // Two parcels are taken from the pool: one for the request, one for the reply.
                // Flags 0 makes transact wait for the reply before returning.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    // A null callback is sent as a null binder instead of failing on asBinder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getUnreadCnt, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. Only in
                    // that case, and only if a default implementation is set, does the call go to
                    // it instead.
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        return Stub.getDefaultImpl().getUnreadCnt(account, callback);
                    }
                    // Rethrows, on this side, any exception the remote side wrote into the reply.
                    // It must come before readInt because the marker precedes the result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // The finally block returns both parcels to the pool on every exit, including
                    // the early fallback return and exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int listMessage(String account, boolean isread, int pageIndex, int pageSize, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    // The write order here must mirror onTransact's read order: account, flag as 1
                    // or 0, pageIndex, pageSize, callback binder.
                    _data.writeInt(((isread) ? (1) : (0)));
                    _data.writeInt(pageIndex);
                    _data.writeInt(pageSize);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_listMessage, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        return Stub.getDefaultImpl().listMessage(account, isread, pageIndex, pageSize, callback);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getMessage(String account, long msgid, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(msgid);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getMessage, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        return Stub.getDefaultImpl().getMessage(account, msgid, callback);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setRead(String account, long[] msgids, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    // A null msgids array is written as a null marker, which the Stub reads back
                    // as null.
                    _data.writeLongArray(msgids);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setRead, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        return Stub.getDefaultImpl().setRead(account, msgids, callback);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int removeMessage(String account, long[] msgids, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLongArray(msgids);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeMessage, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        return Stub.getDefaultImpl().removeMessage(account, msgids, callback);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelAction(int actionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(actionId);
                    // cancelAction takes no callback; its answer comes straight back in the reply
                    // as an int.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_cancelAction, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        return Stub.getDefaultImpl().cancelAction(actionId);
                    }
                    _reply.readException();
                    // Any nonzero reply int means the action was found and removed.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Returns 0 from every int method and false from cancelAction. asBinder gives null, so no
     * Binder object stands behind this implementation.
     */
    public static class Default implements IMessageActionService {
        @Override
        public int getUnreadCnt(String account, ICallback callback) {
            return 0;
        }

        @Override
        public int listMessage(String account, boolean isread, int pageIndex, int pageSize, ICallback callback) {
            return 0;
        }

        @Override
        public int getMessage(String account, long msgid, ICallback callback) {
            return 0;
        }

        @Override
        public int setRead(String account, long[] msgids, ICallback callback) {
            return 0;
        }

        @Override
        public int removeMessage(String account, long[] msgid, ICallback callback) {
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

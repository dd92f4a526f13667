/*
 * Defines a Binder contract for two request calls, a fixed-size thumbnail fetch and a web document
 * URL fetch, plus cancellation of a queued request by id. Client code calls Stub.asInterface. It
 * gets the local object when the binder lives in the same process, and otherwise gets a Proxy that
 * writes the interface token and arguments into a Parcel, sends a numbered transaction and reads
 * back an exception marker and a result. On the serving side, Stub.onTransact reads the same
 * fields in the same order and calls the concrete implementation. In the implementation shown
 * alongside, the int returned by each request call is the id that cancelAction accepts, and the
 * real outcome arrives later through the ICallback.
 */
package cn.drasalio.android.view;

public interface IViewActionService extends android.os.IInterface {
    /**
     * The Parcel carries no field names, so the order of these parameters must match both the
     * write order in Proxy and the read order in onTransact.
     */
    int getFixedThumbnail(String account, long gid, long fid, int width, int height, String source, String localPath, cn.drasalio.android.IProgressListener progressListener, cn.drasalio.android.ICallback callback) throws android.os.RemoteException;

    boolean cancelAction(int actionId) throws android.os.RemoteException;

    /**
     * Here the callback comes before the progress listener, the reverse of getFixedThumbnail, and
     * both the Proxy and onTransact keep this order.
     */
    int getWebDocUrl(String account, long gid, long fid, String type, String view, cn.drasalio.android.ICallback callback, cn.drasalio.android.IProgressListener progressListener) throws android.os.RemoteException;

    /**
     * Fallback that returns 0, false or null and does no work; its asBinder gives null, so it has
     * no binder of its own to send to another process.
     */
    class Default implements IViewActionService {
        @Override
        public int getFixedThumbnail(String account, long gid, long fid, int width, int height, String source, String localPath, cn.drasalio.android.IProgressListener progressListener, cn.drasalio.android.ICallback callback) throws android.os.RemoteException {
            return 0;
        }

        @Override
        public boolean cancelAction(int actionId) throws android.os.RemoteException {
            return false;
        }

        @Override
        public int getWebDocUrl(String account, long gid, long fid, String type, String view, cn.drasalio.android.ICallback callback, cn.drasalio.android.IProgressListener progressListener) throws android.os.RemoteException {
            return 0;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Serving-side base class: subclasses supply the three methods and inherit the transaction
     * dispatch in onTransact.
     */
    abstract class Stub extends android.os.Binder implements IViewActionService {
        private static final String DESCRIPTOR = "cn.drasalio.android.view.IViewActionService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and the Proxy and onTransact must agree
         * on each one, so renumbering only one side would route a call to the wrong method.
         */
        static final int TRANSACTION_cancelAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getWebDocUrl = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getFixedThumbnail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IViewActionService asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means the object is in this process, so calls go to it
            // directly without marshalling; otherwise a Proxy forwards every call over the binder.
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IViewActionService) {
                return (IViewActionService) iin;
            }
            return new Proxy(binder);
        }

        public static IViewActionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Throws once a default is already set, even when impl is null; on the first call, a null
         * impl returns false and leaves the default unset.
         */
        public static boolean setDefaultImpl(IViewActionService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the descriptor query with the same string the token checks use.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getFixedThumbnail: {
                    // Checks the token written by writeInterfaceToken; a mismatch throws before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    int _arg3;
                    _arg3 = data.readInt();
                    int _arg4;
                    _arg4 = data.readInt();
                    String _arg5;
                    _arg5 = data.readString();
                    String _arg6;
                    _arg6 = data.readString();
                    cn.drasalio.android.IProgressListener _arg7;
                    // The two binders are read in the order the Proxy wrote them: progress
                    // listener first, then callback.
                    _arg7 = cn.drasalio.android.IProgressListener.Stub.asInterface(data.readStrongBinder());
                    cn.drasalio.android.ICallback _arg8;
                    _arg8 = cn.drasalio.android.ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.getFixedThumbnail(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelAction: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _result = this.cancelAction(_arg0);
                    reply.writeNoException();
                    // The boolean travels as 1 or 0, and the Proxy maps any nonzero value back to
                    // true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getWebDocUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    String _arg3;
                    _arg3 = data.readString();
                    String _arg4;
                    _arg4 = data.readString();
                    cn.drasalio.android.ICallback _arg5;
                    _arg5 = cn.drasalio.android.ICallback.Stub.asInterface(data.readStrongBinder());
                    cn.drasalio.android.IProgressListener _arg6;
                    _arg6 = cn.drasalio.android.IProgressListener.Stub.asInterface(data.readStrongBinder());
                    int _result = this.getWebDocUrl(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall through to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that marshals each call into a transaction on mRemote.
         */
        private static class Proxy implements IViewActionService {
            /**
             * Shared by every Proxy instance, and consulted only when transact reports that the
             * remote side did not handle the code.
             */
            public static IViewActionService sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getFixedThumbnail(String account, long gid, long fid, int width, int height, String source, String localPath, cn.drasalio.android.IProgressListener progressListener, cn.drasalio.android.ICallback callback) throws android.os.RemoteException {
                // Parcels come from a pool; the finally block recycles both on every exit,
                // including the early return through the default implementation.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(fid);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeString(source);
                    _data.writeString(localPath);
                    // A null listener is written as a null binder, so the slot is still present
                    // and the read order on the other side stays aligned.
                    _data.writeStrongBinder((((progressListener != null)) ? (progressListener.asBinder()) : (null)));
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes this a synchronous call that waits for the reply to be filled.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFixedThumbnail, _data, _reply, 0);
                    // A false status means the code was not handled; without a default
                    // implementation, the code goes on to read the reply anyway.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getFixedThumbnail(account, gid, fid, width, height, source, localPath, progressListener, callback);
                    }
                    // Rethrows any exception the serving side reported, before the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelAction(int actionId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(actionId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelAction, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().cancelAction(actionId);
                    }
                    _reply.readException();
                    // Reverses the 1/0 encoding written by onTransact.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getWebDocUrl(String account, long gid, long fid, String type, String view, cn.drasalio.android.ICallback callback, cn.drasalio.android.IProgressListener progressListener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(fid);
                    _data.writeString(type);
                    _data.writeString(view);
                    // Callback before listener, matching the reads in the TRANSACTION_getWebDocUrl
                    // case.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeStrongBinder((((progressListener != null)) ? (progressListener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getWebDocUrl, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getWebDocUrl(account, gid, fid, type, view, callback, progressListener);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}

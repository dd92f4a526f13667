/*
 * Binder interface that carries one callback, onAuthExpired with an account string, between
 * processes. Stub is the receiving side: a subclass implements onAuthExpired, and onTransact
 * unpacks incoming parcels and calls it. asInterface turns an IBinder into a listener. It returns
 * the local object when that object lives in the same process, and otherwise wraps the binder in
 * Proxy, which parcels the descriptor and account and sends transaction code 1. A process-wide
 * default implementation, set at most once, takes the call when the remote side does not handle
 * the transaction.
 */
package cn.drasalio.android.user;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAuthExpiredListener extends IInterface {
    void onAuthExpired(String account) throws RemoteException;

    /**
     * Default implementation for IAuthExpiredListener.
     */
    class Default implements IAuthExpiredListener {

        @Override
        public IBinder asBinder() {
            // No Binder backs this no-op listener, so it cannot be passed to another process.
            return null;
        }

        @Override
        public void onAuthExpired(String account) {
        }
    }

    abstract class Stub extends android.os.Binder implements IAuthExpiredListener {
        private static final String DESCRIPTOR = "cn.drasalio.android.user.IAuthExpiredListener";
        /**
         * Proxy sends this code and onTransact switches on it, so both sides must use the same
         * value.
         */
        static final int TRANSACTION_onAuthExpired = 1;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface on this binder return this
            // object inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAuthExpiredListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, so calls go to it
            // directly without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAuthExpiredListener))) {
                return ((IAuthExpiredListener) iin);
            }
            return new Proxy(obj);
        }

        public static IAuthExpiredListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IAuthExpiredListener impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null impl is refused with false and leaves the slot empty for a later call.
            if (((impl != null))) {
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
                // Answers the framework's query for the descriptor, so callers can check which
                // interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAuthExpired: {
                    // Rejects a parcel whose interface token differs from the descriptor. Proxy
                    // writes this token before the account.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    onAuthExpired(_arg0);
                    // Tells the caller's readException that the call finished without an
                    // exception.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAuthExpiredListener {
            /**
             * The field is static, so one default serves every Proxy in the process.
             */
            public static IAuthExpiredListener sDefaultImpl;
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
            public void onAuthExpired(String account) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    // Flags 0 make this a synchronous call that waits for the reply.
                    boolean _status = mRemote.transact(TRANSACTION_onAuthExpired, _data, _reply, 0);
                    // When transact returns false, the remote did not handle the code. The default
                    // impl, if one is set, then takes the call and no reply is read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAuthExpired(account);
                        return;
                    }
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and go back to it on every path, including the
                    // early return.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

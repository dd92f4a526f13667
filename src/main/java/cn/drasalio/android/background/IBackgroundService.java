/*
 * Defines a Binder interface with two calls, setIntervalMillis and stopNow, plus its stub and
 * proxy. A client passes an IBinder to asInterface: a same-process object is returned directly,
 * otherwise a Proxy wraps it. The Proxy writes the interface token and arguments into a Parcel and
 * transacts with a numeric code; on the serving side Stub.onTransact checks the token, calls the
 * implementation, and writes an empty exception header into the reply. If the remote side does not
 * handle a code, the Proxy falls back to a process-wide default implementation when one has been
 * set.
 */
package cn.drasalio.android.background;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackgroundService extends IInterface {
    public static abstract class Stub extends Binder implements IBackgroundService {
        /**
         * Written as the interface token by the Proxy and checked by onTransact, so both ends must
         * use the identical string.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.background.IBackgroundService";
        static final int TRANSACTION_setIntervalMillis = 1;
        static final int TRANSACTION_stopNow = 2;

        private static class Proxy implements IBackgroundService {
            /**
             * Static, so every Proxy in the process shares one fallback, set only through
             * setDefaultImpl.
             */
            public static IBackgroundService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void setIntervalMillis(long intervalMillis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(intervalMillis);
                    // Flag 0 makes a blocking two-way call; transact returns false when the remote
                    // did not handle the code, and only then, with a default set, does the call go
                    // local; otherwise readException rethrows any exception the server wrote.
                    if (this.mRemote.transact(TRANSACTION_setIntervalMillis, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setIntervalMillis(intervalMillis);
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopNow() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_stopNow, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopNow();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // in-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackgroundService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IBackgroundService)) ? new Proxy(binder) : (IBackgroundService) localInterface;
        }

        public static IBackgroundService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IBackgroundService impl) {
            // A second non-null registration throws, while null is refused with false and leaves
            // the field unset.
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

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setIntervalMillis:
                    // enforceInterface throws SecurityException on a token mismatch; reads follow
                    // the Proxy's write order, token first, then the long.
                    data.enforceInterface(DESCRIPTOR);
                    setIntervalMillis(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopNow:
                    data.enforceInterface(DESCRIPTOR);
                    stopNow();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without touching the implementation.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation with no binder, usable as the fallback given to setDefaultImpl.
     */
    public static class Default implements IBackgroundService {
        public IBinder asBinder() {
            return null;
        }

        public void setIntervalMillis(long j) {
        }

        public void stopNow() {
        }
    }

    void setIntervalMillis(long intervalMillis) throws RemoteException;

    void stopNow() throws RemoteException;
}

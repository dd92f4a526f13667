package cn.drasalio.android.background;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with two transactions; the codes 1 and 2 must stay the same on both sides of
 * the process boundary.
 */
public interface IBackgroundService extends IInterface {
    public static abstract class Stub extends Binder implements IBackgroundService {
        private static final String DESCRIPTOR = "cn.drasalio.android.background.IBackgroundService";
        static final int TRANSACTION_setIntervalMillis = 1;
        static final int TRANSACTION_stopNow = 2;

        private static class Proxy implements IBackgroundService {
            public static IBackgroundService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void setIntervalMillis(long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeLong(j);
                    // If the remote does not handle the code and a default implementation is set,
                    // the call goes to that implementation locally; otherwise any exception
                    // written by the remote is rethrown here.
                    if (this.mRemote.transact(TRANSACTION_setIntervalMillis, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().setIntervalMillis(j);
                    }
                } finally {
                    // Both parcels are recycled in finally so a thrown RemoteException cannot leak
                    // them.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void stopNow() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_stopNow, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().stopNow();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackgroundService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process returns the local object itself, so calls skip
            // marshalling; only a remote binder is wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IBackgroundService)) ? new Proxy(iBinder) : (IBackgroundService) queryLocalInterface;
        }

        public static IBackgroundService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The default can be set only once. A second set throws, and passing null returns false
         * without changing anything.
         */
        public static boolean setDefaultImpl(IBackgroundService iBackgroundService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iBackgroundService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iBackgroundService;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case TRANSACTION_setIntervalMillis:
                    // Rejects callers whose interface token does not match DESCRIPTOR, before any
                    // argument is read.
                    parcel.enforceInterface(DESCRIPTOR);
                    setIntervalMillis(parcel.readLong());
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_stopNow:
                    parcel.enforceInterface(DESCRIPTOR);
                    stopNow();
                    parcel2.writeNoException();
                    return true;
                // This is the Binder interface-descriptor query code, answered with DESCRIPTOR and
                // no interface token check.
                case INTERFACE_TRANSACTION:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    /**
     * No-op implementation that can be used as a fallback default.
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

    void setIntervalMillis(long j) throws RemoteException;

    void stopNow() throws RemoteException;
}

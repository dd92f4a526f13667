/*
 * Binder interface with one call, done(Result), following the standard Stub and Proxy pattern.
 * Stub is the receiving side: asInterface returns the local object when the binder lives in this
 * process and otherwise wraps it in Proxy, and onTransact unpacks the Result and calls done. Proxy
 * turns done into a transaction; if the remote side does not handle it, a default set once through
 * setDefaultImpl receives the call instead. Default is an empty implementation.
 */
package cn.drasalio.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {
    void done(Result result) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        /**
         * Both sides must use this descriptor: Proxy writes it as the interface token and
         * onTransact checks it with enforceInterface.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.ICallback";
        /**
         * Transaction code for done; Proxy and Stub must agree on it.
         */
        static final int TRANSACTION_done = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it for callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A local match means the binder is in this process, so calls go straight to the
                // object with no parcel.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return ((iin != null && iin instanceof ICallback) ? (ICallback) iin
                        : new Proxy(obj));
            }
        }

        /**
         * Once a default is set, any later call throws, even with null; null while none is set
         * leaves it unset and returns false.
         */
        public static boolean setDefaultImpl(ICallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ICallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {

            case TRANSACTION_done:
                data.enforceInterface(DESCRIPTOR);
                Result result;
                // An int flag comes before the Result: 0 means null, any other value means a
                // parcelled Result follows; Proxy.done writes the matching 1 or 0.
                if (0 != data.readInt()) {
                    result = Result.CREATOR.createFromParcel(data);
                } else {
                    result = null;
                }
                done(result);
                // Writes the no-exception header that Proxy.done reads with readException.
                reply.writeNoException();
                return true;

            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICallback {
            public static ICallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void done(Result success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (success != null) {
                        _data.writeInt(1);
                        success.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous, so it waits for the reply.
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_done, _data, _reply, 0);
                    // A false status means the remote side did not handle the code; the call then
                    // goes to the default implementation, if one is set, without reading the
                    // reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().done(success);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including the early return.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class Default implements ICallback {

        public IBinder asBinder() {
            return null;
        }

        public void done(Result success) {
        }
    }
}

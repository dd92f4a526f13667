/*
 * Binder interface for reporting progress across processes through a single call, processing(size,
 * process), which carries two longs. Stub is the receiving side: it unpacks incoming transactions
 * and calls the implementation. Proxy is the calling side: it packs the arguments into a Parcel
 * and sends them to the remote binder. asInterface returns the local object when the binder lives
 * in the same process, and otherwise wraps it in a Proxy. A default implementation can be
 * installed once and is used when a transaction is not handled.
 */
package cn.drasalio.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressListener extends android.os.IInterface {
    public void processing(long size, long process) throws RemoteException;

    /**
     * Default implementation for IProgressListener.
     */
    public static class Default implements IProgressListener {

        @Override
        public void processing(long size, long process) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IProgressListener {
        /**
         * Written as the interface token by the proxy and checked by enforceInterface here, so
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.IProgressListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Lets queryLocalInterface return this object, so asInterface hands same-process
            // callers the object itself rather than a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.drasalio.android.IProgressListener interface,
         * generating a proxy if needed.
         */
        public static IProgressListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned directly, and calls then skip Parcel packing.
            if (((iin != null) && (iin instanceof IProgressListener))) {
                return ((IProgressListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IProgressListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only one non-null implementation can ever be stored: a second call after a successful
         * one throws, and null returns false without storing.
         */
        public static boolean setDefaultImpl(IProgressListener impl) {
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
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query from Binder.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_processing: {
                    // Checks the token, then reads size before process, the same order Proxy
                    // writes them.
                    data.enforceInterface(DESCRIPTOR);
                    long size;
                    size = data.readLong();
                    long process;
                    process = data.readLong();
                    this.processing(size, process);
                    // Marks success, so the caller's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IProgressListener {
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

            /**
             * Fallback used by processing when transact returns false.
             */
            public static IProgressListener sDefaultImpl;

            @Override
            public void processing(long size, long process) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(size);
                    _data.writeLong(process);
                    // Flags 0 makes this a two-way call, so the caller waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_processing, _data, _reply, 0);
                    // When the remote does not handle the code, the default implementation runs
                    // locally and the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().processing(size, process);
                        return;
                    }
                    // Rethrows on this side any exception the remote wrote into the reply.
                    _reply.readException();
                } finally {
                    // Runs on every path, including the early return, so both parcels always go
                    // back to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * First code available to user calls; Stub and Proxy must agree on it.
         */
        static final int TRANSACTION_processing = FIRST_CALL_TRANSACTION;
    }
}

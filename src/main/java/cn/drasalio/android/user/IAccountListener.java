package cn.drasalio.android.user;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the account service tells of logins, logouts and a change of
 * the current account.
 */
public interface IAccountListener extends IInterface {
    void onLogined(String account) throws RemoteException;

    void onLogout(String account) throws RemoteException;

    void onCurrentAccountChanged(String oldAccount, String currentAccount) throws RemoteException;

    /**
     * Default implementation for IAccountListener.
     */
    class Default implements IAccountListener {
        @Override
        public void onLogined(String account) throws RemoteException {
        }

        @Override
        public void onLogout(String account) throws RemoteException {
        }

        @Override
        public void onCurrentAccountChanged(String oldAccount, String currentAccount) throws RemoteException {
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
    abstract class Stub extends android.os.Binder implements IAccountListener {
        private static final String DESCRIPTOR = "cn.drasalio.android.user.IAccountListener";
        static final int TRANSACTION_onLogined = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onLogout = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCurrentAccountChanged = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process (no parceling), else a Proxy.
         */
        public static IAccountListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAccountListener) {
                return (IAccountListener) iin;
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
                case TRANSACTION_onLogined: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onLogined(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogout: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onLogout(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCurrentAccountChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    onCurrentAccountChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static boolean setDefaultImpl(IAccountListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAccountListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client side: turns each call into a parcel sent over mRemote.
         */
        private static class Proxy implements IAccountListener {
            public static IAccountListener sDefaultImpl;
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
            public void onLogined(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLogined, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLogined(account);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLogout(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLogout, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLogout(account);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCurrentAccountChanged(String oldAccount, String currentAccount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oldAccount);
                    _data.writeString(currentAccount);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCurrentAccountChanged, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCurrentAccountChanged(oldAccount, currentAccount);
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

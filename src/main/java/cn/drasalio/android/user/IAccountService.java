/*
 * Defines an account service that runs across processes over Android Binder. It has twenty
 * operations covering login, user data, listeners, phone codes and a Wi-Fi setting, plus a Stub
 * that a service subclasses to receive calls, a Proxy that callers hold to send them, and a
 * Default that does nothing. A caller gets an IAccountService from Stub.asInterface, which returns
 * the local Stub when caller and service share a process and otherwise a Proxy around the IBinder.
 * The Proxy writes the interface token and the arguments into a Parcel in a fixed order and sends
 * them with a numeric code. Stub.onTransact checks the token, reads the arguments in the same
 * order and calls the abstract method. One static fallback implementation, set once, takes over
 * when a remote transact reports false.
 */
package cn.drasalio.android.user;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/**
 * Abstract methods appear both at the top and at the bottom of the body. Each one maps to exactly
 * one transaction code in Stub. Each is declared to throw RemoteException because a call through
 * Proxy crosses processes.
 */
public interface IAccountService extends IInterface {
    /**
     * Sent as transaction 11 and one-way. The listener travels as its binder, and a null listener
     * is written as a null binder.
     */
    void registAccountListener(IAccountListener listener) throws RemoteException;

    /**
     * Transaction 12, one-way. It uses the same binder encoding as registration.
     */
    void unregistAccountListener(IAccountListener listener) throws RemoteException;

    /**
     * Receiving side. A service extends Stub and implements the abstract methods, and the Binder
     * runtime calls onTransact with each incoming Parcel.
     */
    abstract class Stub extends Binder implements IAccountService {
        /**
         * Interface token. It is written first into every request and checked by enforceInterface
         * before any argument is read. It is also the key attachInterface registers and the string
         * returned for INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.user.IAccountService";
        /**
         * These codes are the wire contract. Proxy passes the same numbers to transact as
         * literals, so renumbering a constant here without changing the matching literal in Proxy
         * would send calls to a different method.
         */
        static final int TRANSACTION_bindPhone = 18;
        static final int TRANSACTION_checkAccountVIPExpiration = 17;
        static final int TRANSACTION_checkPhoneCode = 20;
        static final int TRANSACTION_cleanUserData = 8;
        static final int TRANSACTION_getAccountList = 9;
        static final int TRANSACTION_getCurrentAccount = 10;
        static final int TRANSACTION_getUserDataSize = 7;
        static final int TRANSACTION_getUserInfo = 5;
        static final int TRANSACTION_isLogined = 6;
        static final int TRANSACTION_isTransWifiOnly = 16;
        static final int TRANSACTION_login = 1;
        static final int TRANSACTION_logout = 3;
        static final int TRANSACTION_registAccountListener = 11;
        static final int TRANSACTION_registAuthExpiredListener = 13;
        static final int TRANSACTION_sendCode = 19;
        static final int TRANSACTION_setTransWifiOnly = 15;
        static final int TRANSACTION_ssoLogin = 2;
        static final int TRANSACTION_unregistAccountListener = 12;
        static final int TRANSACTION_unregistAuthExpiredListener = 14;
        static final int TRANSACTION_updateUserInfo = 4;

        /**
         * Registers this object under DESCRIPTOR. When asInterface is later given this binder in
         * the same process, queryLocalInterface finds the object and no marshaling happens.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object that implements this interface is returned as
         * is; anything else is wrapped in a new Proxy on every call.
         */
        public static IAccountService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Because of the instanceof test, a local object registered under this descriptor that
            // does not implement IAccountService is still wrapped in a Proxy rather than cast.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IAccountService)) ? new Proxy(iBinder) : (IAccountService) queryLocalInterface;
        }

        /**
         * Returns the fallback shared by every Proxy instance. It is null until setDefaultImpl
         * succeeds.
         */
        public static IAccountService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Set-once. If a fallback already exists, the call throws IllegalStateException even when
         * the argument is null. A null argument on the first call returns false and leaves the
         * slot empty, so a later call can still install a fallback.
         */
        public static boolean setDefaultImpl(IAccountService iAccountService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iAccountService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iAccountService;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // _argFlag is a local that starts false on every call. Only the ssoLogin and
            // cleanUserData cases set it, and only one case runs per call, so no value carries
            // over.
            boolean _argFlag = false;
            // INTERFACE_TRANSACTION is answered with the descriptor string alone and no token
            // check, so a caller can ask which interface this binder serves.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_login /* 1 */:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the four strings, two ints
                        // and the callback binder are read in the Proxy's write order. Example:
                        // login(a, b, c, d, true, false, cb) sends the ints 1 then 0, which are
                        // read here as true then false. Any nonzero int reads as true.
                        login(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0, ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_ssoLogin /* 2 */:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0 = data.readString();
                        String _arg1 = data.readString();
                        String _arg2 = data.readString();
                        // The flag is read after the three strings and before the callback binder,
                        // matching the order ssoLogin writes them.
                        if (data.readInt() != 0) {
                            _argFlag = true;
                        }
                        ssoLogin(_arg0, _arg1, _arg2, _argFlag, ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_logout /* 3 */:
                        data.enforceInterface(DESCRIPTOR);
                        logout(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_updateUserInfo /* 4 */:
                        data.enforceInterface(DESCRIPTOR);
                        updateUserInfo(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_getUserInfo /* 5 */:
                        data.enforceInterface(DESCRIPTOR);
                        // A null accountName comes through as null, because readString returns
                        // null for a string written as null.
                        UserInfo _result = getUserInfo(data.readString());
                        reply.writeNoException();
                        // A presence marker goes before the Parcelable. The constant used here has
                        // the value 1 and serves both as the non-null marker and as the flags
                        // passed to writeToParcel. A lone 0 means null, and the Proxy tests the
                        // marker with readInt() != 0.
                        if (_result != null) {
                            reply.writeInt(TRANSACTION_login);
                            _result.writeToParcel(reply, TRANSACTION_login);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_isLogined /* 6 */:
                        data.enforceInterface(DESCRIPTOR);
                        isLogined(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_getUserDataSize /* 7 */:
                        data.enforceInterface(DESCRIPTOR);
                        // The reply holds the exception header and then a 64-bit size. A primitive
                        // has no null case, so no marker is written.
                        long _result2 = getUserDataSize(data.readString());
                        reply.writeNoException();
                        reply.writeLong(_result2);
                        return true;
                    case TRANSACTION_cleanUserData /* 8 */:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the account name and then the flag. This call carries no callback
                        // binder.
                        String _arg02 = data.readString();
                        if (data.readInt() != 0) {
                            _argFlag = true;
                        }
                        cleanUserData(_arg02, _argFlag);
                        return true;
                    case TRANSACTION_getAccountList /* 9 */:
                        data.enforceInterface(DESCRIPTOR);
                        // Uses the same marker scheme as getUserInfo: 1 followed by the Bundle
                        // contents, or 0 for null.
                        Bundle _result3 = getAccountList();
                        reply.writeNoException();
                        if (_result3 != null) {
                            reply.writeInt(TRANSACTION_login);
                            _result3.writeToParcel(reply, TRANSACTION_login);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getCurrentAccount /* 10 */:
                        data.enforceInterface(DESCRIPTOR);
                        String _result4 = getCurrentAccount();
                        reply.writeNoException();
                        // writeString accepts null, so a service that returns no current account
                        // sends null back to the caller.
                        reply.writeString(_result4);
                        return true;
                    case TRANSACTION_registAccountListener /* 11 */:
                        data.enforceInterface(DESCRIPTOR);
                        registAccountListener(IAccountListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_unregistAccountListener /* 12 */:
                        data.enforceInterface(DESCRIPTOR);
                        unregistAccountListener(IAccountListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_registAuthExpiredListener /* 13 */:
                        data.enforceInterface(DESCRIPTOR);
                        // Auth-expired listeners use their own binder type, IAuthExpiredListener,
                        // rebuilt through that type's Stub.asInterface.
                        registAuthExpiredListener(IAuthExpiredListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_unregistAuthExpiredListener /* 14 */:
                        data.enforceInterface(DESCRIPTOR);
                        unregistAuthExpiredListener(IAuthExpiredListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_setTransWifiOnly /* 15 */:
                        data.enforceInterface(DESCRIPTOR);
                        // The boolean is carried as one int, and any nonzero value means true.
                        setTransWifiOnly(data.readInt() != 0);
                        return true;
                    case TRANSACTION_isTransWifiOnly /* 16 */:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result5 = isTransWifiOnly();
                        reply.writeNoException();
                        // The boolean reply is written as 1 or 0, using the same constant of value
                        // 1 as the presence markers.
                        reply.writeInt(_result5 ? TRANSACTION_login : 0);
                        return true;
                    case TRANSACTION_checkAccountVIPExpiration /* 17 */:
                        data.enforceInterface(DESCRIPTOR);
                        checkAccountVIPExpiration(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_bindPhone /* 18 */:
                        data.enforceInterface(DESCRIPTOR);
                        bindPhone(data.readString(), data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_sendCode /* 19 */:
                        data.enforceInterface(DESCRIPTOR);
                        // codeType arrives as a raw int between the phone string and the callback.
                        // Neither side checks its range.
                        sendCode(data.readString(), data.readInt(), ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_checkPhoneCode /* 20 */:
                        data.enforceInterface(DESCRIPTOR);
                        checkPhoneCode(data.readString(), data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    default:
                        // Codes this switch does not handle go to Binder.onTransact, which returns
                        // false for codes it does not know. On the calling side, a false from
                        // transact is what lets a Proxy switch to the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Sending side. It wraps a remote IBinder and turns each method call into a Parcel plus a
         * transaction code.
         */
        private static class Proxy implements IAccountService {
            /**
             * Static and public, so one fallback is shared by every Proxy instance.
             * Stub.setDefaultImpl writes it and Stub.getDefaultImpl reads it.
             */
            public static IAccountService sDefaultImpl;
            /**
             * The binder every call is sent to. asBinder returns it, so a Proxy can itself be
             * written into another Parcel as a binder.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the Stub checks. This method is not part of
             * IAccountService.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void login(String accountName, String password, String ssoName, String ssoUserId, boolean isAutoLogin, boolean remember, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    _data.writeString(password);
                    _data.writeString(ssoName);
                    _data.writeString(ssoUserId);
                    // i starts at 1 and drops to 0 when remember is false. This gives the same 1/0
                    // encoding as the isAutoLogin ternary above it.
                    int i = 1;
                    _data.writeInt(isAutoLogin ? 1 : 0);
                    if (!remember) {
                        i = 0;
                    }
                    _data.writeInt(i);
                    // The callback crosses as its binder, and a null callback is written as a null
                    // binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(1, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().login(accountName, password, ssoName, ssoUserId, isAutoLogin, remember, callback);
                    }
                } finally {
                    // The Parcel comes from a pool. It goes back in the finally block whether
                    // transact returns, throws or the fallback runs.
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void ssoLogin(String ssoName, String ssoToken, String ssoUserId, boolean isAutoLogin, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(ssoName);
                    _data.writeString(ssoToken);
                    _data.writeString(ssoUserId);
                    _data.writeInt(isAutoLogin ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(2, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().ssoLogin(ssoName, ssoToken, ssoUserId, isAutoLogin, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void logout(String accountName, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(3, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().logout(accountName, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void updateUserInfo(String accountName, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(4, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().updateUserInfo(accountName, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public UserInfo getUserInfo(String accountName) throws RemoteException {
                UserInfo _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    // The reply is read when transact succeeds or when no default exists. The call
                    // goes to the default only when transact returns false and a fallback is
                    // installed.
                    if (this.mRemote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = UserInfo.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    UserInfo userInfo = Stub.getDefaultImpl().getUserInfo(accountName);
                    return userInfo;
                } finally {
                    // Both pooled Parcels are recycled on every exit path, the reply first.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void isLogined(String accountName, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(6, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().isLogined(accountName, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public long getUserDataSize(String accountName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    if (this.mRemote.transact(7, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readLong();
                    }
                    long userDataSize = Stub.getDefaultImpl().getUserDataSize(accountName);
                    return userDataSize;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void cleanUserData(String accountName, boolean closeLoginAfterClean) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    _data.writeInt(closeLoginAfterClean ? 1 : 0);
                    if (this.mRemote.transact(8, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().cleanUserData(accountName, closeLoginAfterClean);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public Bundle getAccountList() throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(9, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = Bundle.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    Bundle accountList = Stub.getDefaultImpl().getAccountList();
                    return accountList;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public String getCurrentAccount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(10, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    String currentAccount = Stub.getDefaultImpl().getCurrentAccount();
                    return currentAccount;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void registAccountListener(IAccountListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(11, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().registAccountListener(listener);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void unregistAccountListener(IAccountListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(12, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().unregistAccountListener(listener);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void registAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(13, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().registAuthExpiredListener(listener);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void unregistAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(14, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().unregistAuthExpiredListener(listener);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void setTransWifiOnly(boolean transWifiOnly) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(transWifiOnly ? 1 : 0);
                    if (this.mRemote.transact(15, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().setTransWifiOnly(transWifiOnly);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public boolean isTransWifiOnly() throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(16, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    boolean isTransWifiOnly = Stub.getDefaultImpl().isTransWifiOnly();
                    return isTransWifiOnly;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void checkAccountVIPExpiration(String accountName, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(accountName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(17, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().checkAccountVIPExpiration(accountName, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void bindPhone(String ssoName, String ssoToken, String code, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(ssoName);
                    _data.writeString(ssoToken);
                    _data.writeString(code);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(18, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().bindPhone(ssoName, ssoToken, code, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void sendCode(String phone, int codeType, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(phone);
                    _data.writeInt(codeType);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(19, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().sendCode(phone, codeType, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // cn.drasalio.android.user.IAccountService
            public void checkPhoneCode(String phone, String code, String phoneCodeId, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(phone);
                    _data.writeString(code);
                    _data.writeString(phoneCodeId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(20, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().checkPhoneCode(phone, code, phoneCodeId, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implementation that does nothing. Void methods are empty, getters return null, 0 or false,
     * and asBinder returns null. An instance can be passed to Stub.setDefaultImpl as the fallback.
     */
    public static class Default implements IAccountService {
        public IBinder asBinder() {
            return null;
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void login(String accountName, String password, String ssoName, String ssoUserId, boolean isAutoLogin, boolean remember, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void ssoLogin(String ssoName, String ssoToken, String ssoUserId, boolean isAutoLogin, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void logout(String accountName, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void updateUserInfo(String accountName, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public UserInfo getUserInfo(String accountName) {
            return null;
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void isLogined(String accountName, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public long getUserDataSize(String accountName) {
            return 0;
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void cleanUserData(String accountName, boolean closeLoginAfterClean) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public Bundle getAccountList() {
            return null;
        }

        @Override // cn.drasalio.android.user.IAccountService
        public String getCurrentAccount() {
            return null;
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void registAccountListener(IAccountListener listener) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void unregistAccountListener(IAccountListener listener) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void registAuthExpiredListener(IAuthExpiredListener listener) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void unregistAuthExpiredListener(IAuthExpiredListener listener) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void setTransWifiOnly(boolean transWifiOnly) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public boolean isTransWifiOnly() {
            return false;
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void checkAccountVIPExpiration(String accountName, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void bindPhone(String accountName, String phone, String code, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void sendCode(String phone, int codeType, ICallback callback) {
        }

        @Override // cn.drasalio.android.user.IAccountService
        public void checkPhoneCode(String phone, String code, String phoneCodeId, ICallback callback) {
        }
    }

    /**
     * Sent one-way as transaction 18, so the call returns before the service has acted on it.
     */
    void bindPhone(String ssoName, String ssoToken, String code, ICallback callback) throws RemoteException;

    void checkAccountVIPExpiration(String accountName, ICallback callback) throws RemoteException;

    void checkPhoneCode(String phone, String code, String phoneCodeId, ICallback callback) throws RemoteException;

    void cleanUserData(String accountName, boolean closeLoginAfterClean) throws RemoteException;

    /**
     * May return null. On the wire, null is marked by a lone 0 int ahead of where the Bundle would
     * be.
     */
    Bundle getAccountList() throws RemoteException;

    String getCurrentAccount() throws RemoteException;

    /**
     * Blocking round trip that returns a long with no null marker.
     */
    long getUserDataSize(String accountName) throws RemoteException;

    UserInfo getUserInfo(String accountName) throws RemoteException;

    void isLogined(String accountName, ICallback callback) throws RemoteException;

    /**
     * Blocking round trip. A remote reply of 0 reads as false and any other int reads as true.
     */
    boolean isTransWifiOnly() throws RemoteException;

    /**
     * The two booleans are sent as separate 1/0 ints in the order isAutoLogin, remember.
     */
    void login(String accountName, String password, String ssoName, String ssoUserId, boolean isAutoLogin, boolean remember, ICallback callback) throws RemoteException;

    void logout(String accountName, ICallback callback) throws RemoteException;

    void registAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException;

    void sendCode(String phone, int codeType, ICallback callback) throws RemoteException;

    /**
     * One-way. Nothing confirms that the setting was applied.
     */
    void setTransWifiOnly(boolean transWifiOnly) throws RemoteException;

    void ssoLogin(String ssoName, String ssoToken, String ssoUserId, boolean isAutoLogin, ICallback callback) throws RemoteException;

    void unregistAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException;

    /**
     * One-way transaction 4 that takes the account name and a callback.
     */
    void updateUserInfo(String accountName, ICallback callback) throws RemoteException;
}

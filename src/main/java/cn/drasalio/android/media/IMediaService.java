package cn.drasalio.android.media;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/**
 * Binder interface of the media sub-service (bound by MidConstants.ACTION_SERV_MEDIA).
 */
public interface IMediaService extends IInterface {
    /**
     * The video and audio types the server can play.
     */
    void getSupportedType(String account, ICallback callback) throws RemoteException;

    /**
     * The url of the transcoded video of a file, once the server has it.
     */
    void getUrl(String account, long fid, String file, ICallback callback) throws RemoteException;

    /**
     * The address of the on-demand stream of a file.
     */
    void avvod(String account, long fid, long gid, ICallback callback) throws RemoteException;

    /**
     * Fetches the thumbnail of a video into cachePath.
     */
    void getThumb(String account, long fid, String fileName, String cachePath, ICallback callback) throws RemoteException;

    /**
     * Stops waiting for a transcode.
     */
    void cancel() throws RemoteException;

    boolean isCanceled() throws RemoteException;

    /**
     * Default implementation for IMediaService.
     */
    class Default implements IMediaService {
        @Override
        public void getSupportedType(String account, ICallback callback) throws RemoteException {
        }

        @Override
        public void getUrl(String account, long fid, String file, ICallback callback) throws RemoteException {
        }

        @Override
        public void avvod(String account, long fid, long gid, ICallback callback) throws RemoteException {
        }

        @Override
        public void getThumb(String account, long fid, String fileName, String cachePath, ICallback callback) throws RemoteException {
        }

        @Override
        public void cancel() throws RemoteException {
        }

        @Override
        public boolean isCanceled() throws RemoteException {
            return false;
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
    abstract class Stub extends android.os.Binder implements IMediaService {
        private static final String DESCRIPTOR = "cn.drasalio.android.media.IMediaService";
        static final int TRANSACTION_getSupportedType = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getUrl = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_avvod = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getThumb = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isCanceled = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process (no parceling), else a Proxy.
         */
        public static IMediaService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMediaService) {
                return (IMediaService) iin;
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
                case TRANSACTION_getSupportedType: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    getSupportedType(account, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long fid = data.readLong();
                    String file = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    getUrl(account, fid, file, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_avvod: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long fid = data.readLong();
                    long gid = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    avvod(account, fid, gid, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getThumb: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long fid = data.readLong();
                    String fileName = data.readString();
                    String cachePath = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    getThumb(account, fid, fileName, cachePath, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isCanceled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isCanceled();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static boolean setDefaultImpl(IMediaService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMediaService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client side: turns each call into a parcel sent over mRemote.
         */
        private static class Proxy implements IMediaService {
            public static IMediaService sDefaultImpl;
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
            public void getSupportedType(String account, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSupportedType, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getSupportedType(account, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getUrl(String account, long fid, String file, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(fid);
                    _data.writeString(file);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUrl, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getUrl(account, fid, file, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void avvod(String account, long fid, long gid, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(fid);
                    _data.writeLong(gid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_avvod, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().avvod(account, fid, gid, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getThumb(String account, long fid, String fileName, String cachePath, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(fid);
                    _data.writeString(fileName);
                    _data.writeString(cachePath);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getThumb, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getThumb(account, fid, fileName, cachePath, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancel();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCanceled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isCanceled, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isCanceled();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}

package cn.drasalio.android.file;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/**
 * Binder interface of the file action sub-service (bound by MidConstants.ACTION_SERV_ACTION).
 * Every call runs in the background and answers through ICallback.done(Result); the int it
 * returns is the id that cancelAction accepts.
 */
public interface IFileActionService extends IInterface {
    /**
     * Copies a file or folder into destParent of destGid, as name.
     */
    int copy(String account, long groupId, long srcKey, long destGid, long destParent, String name, boolean overwrite, ICallback callback) throws RemoteException;

    /**
     * Moves a file or folder into destParent of destGid, as name.
     */
    int move(String account, long groupId, long srcKey, long destGid, long destParent, String name, boolean overwrite, ICallback callback) throws RemoteException;

    /**
     * Drops a call that has not run yet; true when it was still waiting.
     */
    boolean cancelAction(int handleId) throws RemoteException;

    int rename(String account, long groupId, long srcKey, String name, ICallback callback) throws RemoteException;

    int delete(String account, long gid, long fid, boolean permanent, ICallback callback) throws RemoteException;

    int createDir(String account, long gid, long parent, String name, ICallback callback) throws RemoteException;

    int getGroupByName(String account, String name, ICallback callback) throws RemoteException;

    int getFileInfoByPath(String account, long gid, String path, ICallback callback) throws RemoteException;

    int getAncestor(String account, long gid, long fid, long parent, ICallback callback) throws RemoteException;

    int getFileInfoByFid(String account, long gid, long fid, ICallback callback) throws RemoteException;

    int getFileList(String account, long groupId, long fileId, ICallback callback) throws RemoteException;

    int getFilePath(String account, long gid, long fid, ICallback callback) throws RemoteException;

    int setFileExattr(String account, long gid, long fid, String exattr, ICallback callback) throws RemoteException;

    int filterByFileType(String account, String filterType, String type, int page, int rows, ICallback callback) throws RemoteException;

    int getSearchPhotoResult(String account, String keyword, String type, int index, int count, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, ICallback callback) throws RemoteException;

    int getSearchResult(String account, String keyword, String type, int index, int count, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, ICallback callback) throws RemoteException;

    int getFullTextSearchResult(String account, String keyword, String type, int page, int rows, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, String match, ICallback callback) throws RemoteException;

    /**
     * Default implementation for IFileActionService.
     */
    class Default implements IFileActionService {
        @Override
        public int copy(String account, long groupId, long srcKey, long destGid, long destParent, String name, boolean overwrite, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int move(String account, long groupId, long srcKey, long destGid, long destParent, String name, boolean overwrite, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public boolean cancelAction(int handleId) throws RemoteException {
            return false;
        }

        @Override
        public int rename(String account, long groupId, long srcKey, String name, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int delete(String account, long gid, long fid, boolean permanent, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int createDir(String account, long gid, long parent, String name, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getGroupByName(String account, String name, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getFileInfoByPath(String account, long gid, String path, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getAncestor(String account, long gid, long fid, long parent, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getFileInfoByFid(String account, long gid, long fid, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getFileList(String account, long groupId, long fileId, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getFilePath(String account, long gid, long fid, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int setFileExattr(String account, long gid, long fid, String exattr, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int filterByFileType(String account, String filterType, String type, int page, int rows, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getSearchPhotoResult(String account, String keyword, String type, int index, int count, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getSearchResult(String account, String keyword, String type, int index, int count, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, ICallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public int getFullTextSearchResult(String account, String keyword, String type, int page, int rows, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, String match, ICallback callback) throws RemoteException {
            return 0;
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
    abstract class Stub extends android.os.Binder implements IFileActionService {
        private static final String DESCRIPTOR = "cn.drasalio.android.file.IFileActionService";
        static final int TRANSACTION_copy = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_move = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelAction = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_rename = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_createDir = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getGroupByName = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getFileInfoByPath = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getAncestor = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getFileInfoByFid = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getFileList = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getFilePath = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setFileExattr = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_filterByFileType = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getSearchPhotoResult = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getSearchResult = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getFullTextSearchResult = IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process (no parceling), else a Proxy.
         */
        public static IFileActionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFileActionService) {
                return (IFileActionService) iin;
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
                case TRANSACTION_copy: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long groupId = data.readLong();
                    long srcKey = data.readLong();
                    long destGid = data.readLong();
                    long destParent = data.readLong();
                    String name = data.readString();
                    boolean overwrite = (0 != data.readInt());
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = copy(account, groupId, srcKey, destGid, destParent, name, overwrite, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_move: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long groupId = data.readLong();
                    long srcKey = data.readLong();
                    long destGid = data.readLong();
                    long destParent = data.readLong();
                    String name = data.readString();
                    boolean overwrite = (0 != data.readInt());
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = move(account, groupId, srcKey, destGid, destParent, name, overwrite, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelAction: {
                    data.enforceInterface(DESCRIPTOR);
                    int handleId = data.readInt();
                    boolean _result = cancelAction(handleId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_rename: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long groupId = data.readLong();
                    long srcKey = data.readLong();
                    String name = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = rename(account, groupId, srcKey, name, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long gid = data.readLong();
                    long fid = data.readLong();
                    boolean permanent = (0 != data.readInt());
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = delete(account, gid, fid, permanent, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_createDir: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long gid = data.readLong();
                    long parent = data.readLong();
                    String name = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = createDir(account, gid, parent, name, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getGroupByName: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    String name = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getGroupByName(account, name, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getFileInfoByPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long gid = data.readLong();
                    String path = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getFileInfoByPath(account, gid, path, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAncestor: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long gid = data.readLong();
                    long fid = data.readLong();
                    long parent = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getAncestor(account, gid, fid, parent, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getFileInfoByFid: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long gid = data.readLong();
                    long fid = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getFileInfoByFid(account, gid, fid, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getFileList: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long groupId = data.readLong();
                    long fileId = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getFileList(account, groupId, fileId, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getFilePath: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long gid = data.readLong();
                    long fid = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getFilePath(account, gid, fid, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setFileExattr: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    long gid = data.readLong();
                    long fid = data.readLong();
                    String exattr = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = setFileExattr(account, gid, fid, exattr, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_filterByFileType: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    String filterType = data.readString();
                    String type = data.readString();
                    int page = data.readInt();
                    int rows = data.readInt();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = filterByFileType(account, filterType, type, page, rows, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSearchPhotoResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    String keyword = data.readString();
                    String type = data.readString();
                    int index = data.readInt();
                    int count = data.readInt();
                    long currentDirFid = data.readLong();
                    boolean searchChild = (0 != data.readInt());
                    String mtimeStart = data.readString();
                    String mtimeEnd = data.readString();
                    String suffix = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getSearchPhotoResult(account, keyword, type, index, count, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSearchResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    String keyword = data.readString();
                    String type = data.readString();
                    int index = data.readInt();
                    int count = data.readInt();
                    long currentDirFid = data.readLong();
                    boolean searchChild = (0 != data.readInt());
                    String mtimeStart = data.readString();
                    String mtimeEnd = data.readString();
                    String suffix = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getSearchResult(account, keyword, type, index, count, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getFullTextSearchResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    String keyword = data.readString();
                    String type = data.readString();
                    int page = data.readInt();
                    int rows = data.readInt();
                    long currentDirFid = data.readLong();
                    boolean searchChild = (0 != data.readInt());
                    String mtimeStart = data.readString();
                    String mtimeEnd = data.readString();
                    String suffix = data.readString();
                    String match = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    int _result = getFullTextSearchResult(account, keyword, type, page, rows, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix, match, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static boolean setDefaultImpl(IFileActionService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IFileActionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client side: turns each call into a parcel sent over mRemote.
         */
        private static class Proxy implements IFileActionService {
            public static IFileActionService sDefaultImpl;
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
            public int copy(String account, long groupId, long srcKey, long destGid, long destParent, String name, boolean overwrite, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(groupId);
                    _data.writeLong(srcKey);
                    _data.writeLong(destGid);
                    _data.writeLong(destParent);
                    _data.writeString(name);
                    _data.writeInt(overwrite ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_copy, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().copy(account, groupId, srcKey, destGid, destParent, name, overwrite, callback);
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
            public int move(String account, long groupId, long srcKey, long destGid, long destParent, String name, boolean overwrite, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(groupId);
                    _data.writeLong(srcKey);
                    _data.writeLong(destGid);
                    _data.writeLong(destParent);
                    _data.writeString(name);
                    _data.writeInt(overwrite ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_move, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().move(account, groupId, srcKey, destGid, destParent, name, overwrite, callback);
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
            public boolean cancelAction(int handleId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handleId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelAction, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelAction(handleId);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int rename(String account, long groupId, long srcKey, String name, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(groupId);
                    _data.writeLong(srcKey);
                    _data.writeString(name);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_rename, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().rename(account, groupId, srcKey, name, callback);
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
            public int delete(String account, long gid, long fid, boolean permanent, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(fid);
                    _data.writeInt(permanent ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_delete, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().delete(account, gid, fid, permanent, callback);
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
            public int createDir(String account, long gid, long parent, String name, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(parent);
                    _data.writeString(name);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_createDir, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().createDir(account, gid, parent, name, callback);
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
            public int getGroupByName(String account, String name, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(name);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getGroupByName, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getGroupByName(account, name, callback);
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
            public int getFileInfoByPath(String account, long gid, String path, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeString(path);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFileInfoByPath, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFileInfoByPath(account, gid, path, callback);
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
            public int getAncestor(String account, long gid, long fid, long parent, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(fid);
                    _data.writeLong(parent);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getAncestor, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAncestor(account, gid, fid, parent, callback);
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
            public int getFileInfoByFid(String account, long gid, long fid, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(fid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFileInfoByFid, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFileInfoByFid(account, gid, fid, callback);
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
            public int getFileList(String account, long groupId, long fileId, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(groupId);
                    _data.writeLong(fileId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFileList, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFileList(account, groupId, fileId, callback);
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
            public int getFilePath(String account, long gid, long fid, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(fid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFilePath, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFilePath(account, gid, fid, callback);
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
            public int setFileExattr(String account, long gid, long fid, String exattr, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeLong(gid);
                    _data.writeLong(fid);
                    _data.writeString(exattr);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setFileExattr, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setFileExattr(account, gid, fid, exattr, callback);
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
            public int filterByFileType(String account, String filterType, String type, int page, int rows, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(filterType);
                    _data.writeString(type);
                    _data.writeInt(page);
                    _data.writeInt(rows);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_filterByFileType, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().filterByFileType(account, filterType, type, page, rows, callback);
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
            public int getSearchPhotoResult(String account, String keyword, String type, int index, int count, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(keyword);
                    _data.writeString(type);
                    _data.writeInt(index);
                    _data.writeInt(count);
                    _data.writeLong(currentDirFid);
                    _data.writeInt(searchChild ? 1 : 0);
                    _data.writeString(mtimeStart);
                    _data.writeString(mtimeEnd);
                    _data.writeString(suffix);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSearchPhotoResult, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSearchPhotoResult(account, keyword, type, index, count, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix, callback);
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
            public int getSearchResult(String account, String keyword, String type, int index, int count, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(keyword);
                    _data.writeString(type);
                    _data.writeInt(index);
                    _data.writeInt(count);
                    _data.writeLong(currentDirFid);
                    _data.writeInt(searchChild ? 1 : 0);
                    _data.writeString(mtimeStart);
                    _data.writeString(mtimeEnd);
                    _data.writeString(suffix);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSearchResult, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSearchResult(account, keyword, type, index, count, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix, callback);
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
            public int getFullTextSearchResult(String account, String keyword, String type, int page, int rows, long currentDirFid, boolean searchChild, String mtimeStart, String mtimeEnd, String suffix, String match, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(keyword);
                    _data.writeString(type);
                    _data.writeInt(page);
                    _data.writeInt(rows);
                    _data.writeLong(currentDirFid);
                    _data.writeInt(searchChild ? 1 : 0);
                    _data.writeString(mtimeStart);
                    _data.writeString(mtimeEnd);
                    _data.writeString(suffix);
                    _data.writeString(match);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFullTextSearchResult, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFullTextSearchResult(account, keyword, type, page, rows, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix, match, callback);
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

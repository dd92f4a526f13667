/*
 * Defines a Binder IPC contract for favorites and grouping operations, with a server-side Stub
 * that unpacks incoming transactions, a client-side Proxy that packs calls into parcels, and a
 * no-op Default. A client gets an instance through Stub.asInterface, which returns the local
 * object in the same process or wraps a remote binder in a Proxy. Each Proxy method writes the
 * interface token, the token string, its ids and the callback binder into a parcel and sends it
 * under a fixed transaction code. Stub.onTransact switches on that code, reads the same fields in
 * the same order and calls the matching abstract method. No method returns data: the reply carries
 * only exception status, so any result has to come back through the ICallback passed in. A
 * process-wide default implementation, set once through Stub.setDefaultImpl, receives the call
 * when the remote side reports the code as unhandled.
 */
package cn.drasalio.android.favorites;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/** * Base usage of favorites module. */
public interface IFavoritesActionService extends IInterface{

    /** * Add asset to the user's favorites list */
    void addToFavorites(String token, long fileId, ICallback callback)throws RemoteException;

    /** * Remove asset from the user's favorites list */
    void cancelFromFavorites(String token, long fileId, ICallback callback) throws RemoteException;

    /**
     * Get a list of the users favorites
     */
    void listFromFavorites(String token, ICallback callback) throws RemoteException;

    /**
     * 判断文件是否收藏
     */
    void hasCollect(String token, long[] fileId, ICallback callback) throws RemoteException;

    /**
     * 获取用户分组列表.
     */
    void getUserTag(String token, ICallback callback) throws RemoteException;

    /**
     * 获取分组下的所有文件.
     */
    void getFilesByTid(String token, long tid, ICallback callback) throws RemoteException;

    /**
     * 从分组内删除文件.
     */
    void removeFileTagByTid(String token, long tid, long[] fileIds, ICallback callback) throws RemoteException;

    /**
     * 删除用户分组.
     */
    void deleteUserTag(String token, long[] tids, ICallback callback) throws RemoteException;

    /**
     * 修改分组名.
     */
    void renameUserTag(String token, long tid, String name, ICallback callback) throws RemoteException;

    /**
     * 将文件添加到分组中.
     */
    void setFileTagByTid(String token, long[] tid, long[] fileIds, ICallback callback) throws RemoteException;

    /**
     * 创建新分组.
     */
    void addFileTag(String token, long fileId, String name, ICallback callback) throws RemoteException;

    /**
     * 从文件中获取分组.
     */
    void getFileTag(String token, long fileId, ICallback callback) throws RemoteException;

    /**
     * 加入标签收藏夹
     */
    void addToTagFavorites(String token, long[] fileIds, ICallback callback) throws RemoteException;

    /**
     * 从标签收藏夹中删除
     */
    void removeFromTagFavorites(String token, long fileId, ICallback callback) throws RemoteException;

    /**
     * 判断文件是否在标签收藏夹中
     */
    void isFileInTagFavorites(String token, long fileId, ICallback callback) throws RemoteException;

    /**
     * 获取标签收藏内的所有文件列表
     */
    void getTagFavoritesFiles(String token, ICallback callback) throws RemoteException;

    /**
     * Server-side base for the sixteen operations: a service subclasses it, implements them, and
     * hands the instance to clients as an IBinder, after which incoming transactions are routed
     * into onTransact.
     */
    abstract class Stub extends Binder implements IFavoritesActionService {
        /**
         * Interface token that every request carries first and every case checks on receipt; it is
         * also the answer to INTERFACE_TRANSACTION. Both sides must use the identical string, or
         * each call is rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.favorites.IFavoritesActionService";
        /**
         * One code per operation. Proxy sends a constant and onTransact matches the same constant,
         * so renumbering one side alone would run a different method with misread arguments. The
         * values start at 1, which equals Binder's FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_addToFavorites = 1;
        static final int TRANSACTION_cancelFromFavorites = 2;
        static final int TRANSACTION_listFromFavorites = 3;
        static final int TRANSACTION_hasCollect = 4;
        static final int TRANSACTION_getUserTag = 5;
        static final int TRANSACTION_getFilesByTid = 6;
        static final int TRANSACTION_removeFileTagByTid = 7;
        static final int TRANSACTION_deleteUserTag = 8;
        static final int TRANSACTION_renameUserTag = 9;
        static final int TRANSACTION_setFileTagByTid = 10;
        static final int TRANSACTION_addFileTag = 11;
        static final int TRANSACTION_getFileTag = 12;
        static final int TRANSACTION_addToTagFavorites = 13;
        static final int TRANSACTION_removeFromTagFavorites = 14;
        static final int TRANSACTION_isFileInTagFavorites = 15;
        static final int TRANSACTION_getTagFavoritesFiles = 16;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder
         * returns it; this is what lets asInterface skip the Proxy inside one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null, a binder owned by this process yields the Stub itself so calls run
         * directly with no parceling, and any other binder gets a new Proxy that marshals each
         * call.
         */
        public static IFavoritesActionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object registered under the same descriptor but
            // of a different type; such an object falls through to the Proxy branch.
            if (iin != null && iin instanceof IFavoritesActionService) {
                return (IFavoritesActionService) iin;
            }
            // A new Proxy is created on each call, so two lookups of the same binder give two
            // distinct wrappers around one remote object.
            return new Proxy(obj);
        }

        /**
         * The Stub is its own binder, so the object handed to clients is this instance.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads fields in exactly the order the matching Proxy method wrote them, calls
         * the implementation, then writes a no-exception status. Returning true marks the code as
         * handled. The implementation runs on the thread that delivered the transaction, and its
         * outcome reaches the caller only through the callback.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Descriptor query from the Binder framework, answered with the descriptor alone
                // and without reading any arguments.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Wire layout: token string, one long file id, callback binder.
                // cancelFromFavorites below uses the same layout under a different code.
                case TRANSACTION_addToFavorites: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long fileId = data.readLong();
                    // The callback arrives as a raw binder and is wrapped back into ICallback, so
                    // the implementation can call the client back, including after this
                    // transaction has returned.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.addToFavorites(token, fileId, callback);
                    // Written only after the implementation returns. The Proxy's readException
                    // then completes normally, so a normal return means the request was delivered
                    // and accepted, not that any result is ready.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelFromFavorites: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long fileId = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.cancelFromFavorites(token, fileId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_listFromFavorites: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.listFromFavorites(token, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasCollect: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    // createLongArray reads a length and then that many longs; a zero-length array
                    // arrives as an empty array and is passed on as such.
                    long[] arrayId = data.createLongArray();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.hasCollect(token, arrayId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserTag:{
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.getUserTag(token, callback);
                    reply.writeNoException();
                    return true;
                }
                // Layout: token, one long tid, callback. The same layout is used by getFileTag,
                // removeFromTagFavorites and isFileInTagFavorites, so only the code separates
                // them.
                case TRANSACTION_getFilesByTid: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long tid = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.getFilesByTid(token, tid, callback);
                    reply.writeNoException();
                    return true;
                }
                // Two id fields of different shape: a single long tid, then an array of file ids.
                // The order must match the writes in the Proxy's removeFileTagByTid.
                case TRANSACTION_removeFileTagByTid: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long tid = data.readLong();
                    long[] fileIds = data.createLongArray();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.removeFileTagByTid(token, tid, fileIds, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteUserTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long[] tids = data.createLongArray();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.deleteUserTag(token, tids, callback);
                    reply.writeNoException();
                    return true;
                }
                // Two strings travel in this request, the token first and the new name second.
                // Because both are read with readString, a sender that swapped them would not be
                // detected here.
                case TRANSACTION_renameUserTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long tid = data.readLong();
                    String newName = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.renameUserTag(token, tid, newName, callback);
                    reply.writeNoException();
                    return true;
                }
                // Both ids are long arrays, tids first, then fileIds. Since they share one type, a
                // sender that swapped them would still parse and simply swap their roles: tids {7}
                // with fileIds {1, 2} would arrive as tids {1, 2} and fileIds {7}.
                case TRANSACTION_setFileTagByTid: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long[] tids = data.createLongArray();
                    long[] fileIds = data.createLongArray();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.setFileTagByTid(token, tids, fileIds, callback);
                    reply.writeNoException();
                    return true;
                }
                // Same shape as renameUserTag: token, one long, one string, callback.
                case TRANSACTION_addFileTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long fileId = data.readLong();
                    String tagName = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.addFileTag(token, fileId, tagName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long fileId = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.getFileTag(token, fileId, callback);
                    reply.writeNoException();
                    return true;
                }
                // Unlike removeFromTagFavorites and isFileInTagFavorites, which read a single
                // long, this code reads an array of file ids.
                case TRANSACTION_addToTagFavorites: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long[] fileId = data.createLongArray();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.addToTagFavorites(token, fileId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeFromTagFavorites: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long fileId = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.removeFromTagFavorites(token, fileId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isFileInTagFavorites: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    long fileId = data.readLong();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.isFileInTagFavorites(token, fileId, callback);
                    reply.writeNoException();
                    return true;
                }
                // Token and callback only, the same layout as listFromFavorites and getUserTag.
                case TRANSACTION_getTagFavoritesFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.getTagFavoritesFiles(token, callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above go to Binder's own handling. For codes it does not know, a
            // false result here is what the caller's transact reports, and that lets a Proxy fall
            // back to its default implementation.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Client side for binders in another process. Each method sends with flags 0, so it blocks
         * until the service's onTransact has returned. It then checks the reply for an exception
         * raised on the service side.
         */
        private static class Proxy implements IFavoritesActionService {
            /**
             * Binder of the remote Stub that all transactions go through. asBinder returns it, so
             * callers see the remote binder rather than this wrapper.
             */
            private IBinder mRemote;
            /**
             * Single fallback shared by every Proxy in the process. It is written only through
             * Stub.setDefaultImpl, read through Stub.getDefaultImpl, and is null until set.
             */
            public static IFavoritesActionService sDefaultImpl;
            /**
             * Keeps the binder as given; asInterface has already handled null and local binders
             * before constructing this.
             */
            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * Returns the remote binder, not this object, so it can be written into another parcel
             * and resolved to the same service.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes token, file id and callback in the order onTransact reads them. If transact
             * reports the code unhandled and a default implementation is set, that implementation
             * handles the call. Otherwise readException rethrows any exception recorded in the
             * reply.
             */
            public void addToFavorites(String token, long fileId, ICallback callback) throws RemoteException {
                // Both parcels come from the shared pool. They are returned in the finally block
                // whether the call succeeds, throws RemoteException, or rethrows a service
                // exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the service calls enforceInterface before
                    // reading anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(fileId);
                    // A null callback is written as a null binder rather than failing here; what
                    // the service then does with it is up to the implementation.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // readException runs when transact returns true, or when it returns false with
                    // no default set. A service whose onTransact does not handle code 1 makes
                    // transact return false; with a default installed, the call goes to that
                    // default instead.
                    if (this.mRemote.transact(Stub.TRANSACTION_addToFavorites, data, reply,0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        // The default receives the original arguments, not the parcel, and the
                        // reply is left unread.
                        Stub.getDefaultImpl().addToFavorites(token, fileId, callback);
                    }
                } finally {
                    // After recycling, neither parcel may be touched again, since the pool can
                    // hand them to another call.
                    reply.recycle();
                    data.recycle();
                }

            }
            /**
             * Same marshalling as addToFavorites under code 2; only the code tells the service
             * which operation to run.
             */
            public void cancelFromFavorites(String token, long fileId, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(fileId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_cancelFromFavorites, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancelFromFavorites(token, fileId, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Only the token and callback are sent. With no id field, the request matches
             * getUserTag and getTagFavoritesFiles byte for byte apart from the code.
             */
            public void listFromFavorites(String token, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_listFromFavorites, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().listFromFavorites(token, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The whole id array goes in one field. A null array is written as absent and read
             * back as null by createLongArray on the service side.
             */
            @Override
            public void hasCollect(String token, long[] fileId, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLongArray(fileId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_hasCollect, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().hasCollect(token, fileId, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends one tid as a long between the token and the callback, matching the three reads
             * in the getFilesByTid case.
             */
            @Override
            public void getFilesByTid(String token, long tid, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(tid);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_getFilesByTid, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().getFilesByTid(token, tid, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Methods here are ordered differently from the interface and from the codes; that is
             * harmless, because only the transaction code decides which case runs.
             */
            @Override
            public void getUserTag(String token, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);

                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_getUserTag, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().getUserTag(token, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * tid is written as a single long followed by the file id array, the order the
             * removeFileTagByTid case reads them.
             */
            @Override
            public void removeFileTagByTid(String token, long tid, long[] fileIds, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(tid);
                    data.writeLongArray(fileIds);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_removeFileTagByTid, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeFileTagByTid(token, tid, fileIds, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Several tids can go in one call. An empty array travels as zero length, which is
             * distinct from null.
             */
            @Override
            public void deleteUserTag(String token, long[] tids, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLongArray(tids);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteUserTag, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteUserTag(token, tids, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The name is written after tid, and the service reads it with a second readString, so
             * token and name must keep this order.
             */
            @Override
            public void renameUserTag(String token, long tid, String name, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(tid);
                    data.writeString(name);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_renameUserTag, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().renameUserTag(token, tid, name, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Here tid is an array, written before fileIds. Both must keep that order to match the
             * service's two createLongArray calls.
             */
            @Override
            public void setFileTagByTid(String token, long[] tid, long[] fileIds, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLongArray(tid);
                    data.writeLongArray(fileIds);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_setFileTagByTid, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFileTagByTid(token, tid, fileIds, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Carries one file id and a name, the same layout as renameUserTag under code 11.
             */
            @Override
            public void addFileTag(String token, long fileId, String name, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(fileId);
                    data.writeString(name);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_addFileTag, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().addFileTag(token, fileId, name, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getFileTag(String token, long fileId, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(fileId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The fallback test is written as its negation: delegate and return early when
                    // transact is false and a default exists, otherwise fall through to
                    // readException. The outcome matches the earlier methods; for example,
                    // transact returning true leads to readException in both forms.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getFileTag, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getFileTag(token, fileId, callback);
                        // Returning here skips readException, since no handler wrote a status into
                        // the reply; the finally block still recycles both parcels.
                        return;
                    }
                    // Reached when the service handled the code, or when it did not and no default
                    // is set; in the latter case this runs on a reply no handler wrote.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same early-return form as getFileTag, with an id array in place of a single id.
             */
            @Override
            public void addToTagFavorites(String token, long[] fileIds, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLongArray(fileIds);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_addToTagFavorites, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addToTagFavorites(token, fileIds, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as isFileInTagFavorites below; only code 14 versus 15 distinguishes
             * them.
             */
            @Override
            public void removeFromTagFavorites(String token, long fileId, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(fileId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_removeFromTagFavorites, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeFromTagFavorites(token, fileId, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The answer to the membership check can come only through the callback, since the
             * reply holds just the exception status.
             */
            @Override
            public void isFileInTagFavorites(String token, long fileId, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(fileId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_isFileInTagFavorites, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().isFileInTagFavorites(token, fileId, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends no ids at all: token and callback only, under code 16.
             */
            @Override
            public void getTagFavoritesFiles(String token, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getTagFavoritesFiles, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getTagFavoritesFiles(token, callback);
                        return;
                    }
                    // As above, this one call both reports service-side exceptions and completes a
                    // successful call.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the descriptor this Proxy writes locally; it does not query the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * Only one default can be installed per process. Any call after a successful one throws,
         * even with null. A null argument on the first call returns false and leaves the field
         * unset, so a later call may still succeed.
         */
        public static boolean setDefaultImpl(IFavoritesActionService iFavoritesActionService) {
            // The check comes before the null test, so a second call throws whatever its argument.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iFavoritesActionService != null) {
                Proxy.sDefaultImpl = iFavoritesActionService;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds. Proxy reads it on each call, so installing
         * it later affects later calls.
         */
        public static IFavoritesActionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }
    /**
     * Every operation returns at once without touching the callback, and asBinder gives null.
     * Installed through setDefaultImpl, it makes calls for unhandled codes return silently.
     */
    class Default implements IFavoritesActionService{

        /**
         * Null because no binder backs this object.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Does nothing, so a caller routed here receives no callback at all; code waiting on the
         * callback must not rely on it arriving.
         */
        @Override
        public void addToFavorites(String token, long fileId, ICallback callback) {

        }

        @Override
        public void cancelFromFavorites(String token, long fileId, ICallback callback) {

        }

        @Override
        public void listFromFavorites(String token, ICallback callback) {

        }

        /**
         * Ignores the id array, including a null one.
         */
        @Override
        public void hasCollect(String token, long[] fileId, ICallback callback) {

        }

        @Override
        public void getFilesByTid(String token, long tid, ICallback callback) {

        }

        @Override
        public void getUserTag(String token, ICallback callback) {

        }

        /**
         * Neither the tid nor the id array is read.
         */
        @Override
        public void removeFileTagByTid(String token, long tid, long[] fileIds, ICallback callback) {

        }

        @Override
        public void deleteUserTag(String token, long[] tids, ICallback callback) {

        }

        @Override
        public void renameUserTag(String token, long tid, String name, ICallback callback) {

        }

        /**
         * Both arrays are ignored, whatever their lengths.
         */
        @Override
        public void setFileTagByTid(String token, long[] tid, long[] fileIds, ICallback callback) {

        }

        @Override
        public void addFileTag(String token, long fileId, String name, ICallback callback) {

        }

        @Override
        public void getFileTag(String token, long fileId, ICallback callback) {

        }

        /**
         * No effect on any favorites state; the call simply returns.
         */
        @Override
        public void addToTagFavorites(String token, long[] fileIds, ICallback callback) {

        }

        @Override
        public void removeFromTagFavorites(String token, long fileId, ICallback callback) {

        }

        @Override
        public void isFileInTagFavorites(String token, long fileId, ICallback callback) {

        }

        /**
         * Like every method in this class, it neither throws nor invokes the callback.
         */
        @Override
        public void getTagFavoritesFiles(String token, ICallback callback) {

        }
    }
}

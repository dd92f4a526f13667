/*
 * Binder interface for a share service: creating, deleting, updating, looking up and listing
 * shares, and cancelling actions. Every method except cancelAction takes an ICallback and returns
 * an int. Stub is the service side: onTransact unpacks each parcel in a fixed argument order and
 * calls the matching method. Proxy is the client side: it writes the same arguments in the same
 * order under a transaction code, then reads back an exception marker and the result. asInterface
 * returns the local object when the binder lives in this process and wraps it in a Proxy
 * otherwise.
 */
package cn.drasalio.android.share;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;

/**
 * 分享服务
 */
public interface IShareService extends IInterface {

    /**
     * Returns whether the action was cancelled; across the binder the value travels as the int 1
     * or 0.
     */
    public boolean cancelAction(int actionId) throws RemoteException;

    /**
     * auth may be null; on the wire it is preceded by a 1 or 0 flag that says whether ShareAuth
     * fields follow.
     */
    public int createShare(String token, long fid, long[] files, String description,
    						ShareAuth auth, ICallback callback) throws RemoteException;

    public int deleteShare(String token, String sid, ICallback callback) throws RemoteException;

    public int updateShare(String token, String sid, ShareAuth option, ICallback callback)
    		throws RemoteException;
    
    public int getShareInfo(String token, String sid, String secret, 
    		ICallback callback) throws RemoteException;

	/**
	 * Arguments cross the binder in declaration order: token, uid, last_sid, count, flag,
	 * callback.
	 */
	public int getShareList(String token, long  uid, long last_sid, int count, int flag,
	    		ICallback callback) throws RemoteException;
	
    /**
     * Default implementation for IShareService.
     */
    class Default implements IShareService {
        @Override
        public int createShare(String token, long fid, long[] files, String description,
								ShareAuth auth, ICallback callback) {
            return 0;
        }

        @Override
        public int deleteShare(String token, String sid, ICallback callback) {
            return 0;
        }
        
        @Override
        public int updateShare(String token, String sid, ShareAuth option, ICallback callback) {
        	return 0;
        }
        
        @Override
        public int getShareInfo(String token, String sid, String secret, ICallback callback) {
        	return 0;
        }
        
		@Override
		public int getShareList(String token, long uid, long last_sid, int count, int flag,
				ICallback callback) {
				return 0;
		}

        @Override
        public boolean cancelAction(int actionId) {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IShareService {
        /**
         * Every Proxy call writes this token first, and onTransact checks it with
         * enforceInterface, which rejects a parcel carrying a different token; both sides must
         * therefore use the same string.
         */
        private static final String DESCRIPTOR = "cn.drasalio.android.share.IShareService";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on the same binder
            // returns it without a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.drasalio.android.share.IShareService interface,
         * generating a proxy if needed.
         */
        public static IShareService asInterface(IBinder obj) {
            // A null binder gives null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // This is non-null only when the binder's object lives in this process; calls then go
            // straight to it with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IShareService))) {
                return ((IShareService) iin);
            }
            // Each call with a remote binder creates a new Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Each case must read fields in exactly the order the matching Proxy method wrote
            // them; one mismatched read shifts every read after it.
            switch (code) {
                // The standard descriptor query replies with the interface name without enforcing
                // the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_createShare: {
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the reads happen in parameter
                    // order. The int read before ShareAuth decides whether one is built: 0 means
                    // null.
                    int _result = this.createShare(data.readString(), data.readLong(), data.createLongArray(),
                    		data.readString(), (data.readInt() != 0 ? ShareAuth.CREATOR.createFromParcel(data) : null),
							ICallback.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception marker must come before the result, so that Proxy's
                    // readException passes and its readInt gets the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deleteShare: {
                    data.enforceInterface(descriptor);
                    int _result = this.deleteShare(data.readString(), data.readString(),
                    		ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_updateShare: {
                	data.enforceInterface(descriptor);
                	int _result = this.updateShare(data.readString(), data.readString(),
                			((data.readInt() != 0) ? ShareAuth.CREATOR.createFromParcel(data) : null),
							ICallback.Stub.asInterface(data.readStrongBinder()));
                	reply.writeNoException();
                	reply.writeInt(_result);
                	return true;
                }
                case TRANSACTION_getShareInfo: {
                	data.enforceInterface(descriptor);
                	int _result = this.getShareInfo(data.readString(), data.readString(), data.readString(),
                    		ICallback.Stub.asInterface(data.readStrongBinder()));
                	reply.writeNoException();
                	reply.writeInt(_result);
                	return true;
                }
                case TRANSACTION_getShareList: {
					data.enforceInterface(descriptor);
					int _result = this.getShareList(data.readString(), data.readLong(), data.readLong(),
							data.readInt(), data.readInt(), ICallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_cancelAction: {
					data.enforceInterface(descriptor);
					boolean _result = this.cancelAction(data.readInt());
					reply.writeNoException();
					// The boolean is sent as 1 or 0, and Proxy decodes any non-zero value as true.
					reply.writeInt((_result ? 1 : 0));
					return true;
				}
                default: {
                    // Unknown codes go to Binder, which handles the other system transactions or
                    // returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IShareService {
            private IBinder mRemote;
            /**
             * A fallback shared by all proxies, consulted when transact returns false; it is set
             * through Stub.setDefaultImpl.
             */
            public static IShareService sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing it to asInterface again gives another
                // Proxy.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int createShare(String token, long fid, long[] files, String description,
            		ShareAuth auth, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token must come first, because enforceInterface on the service side
                    // checks it before any argument is read.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeLong(fid);
                    _data.writeLongArray(files);
                    _data.writeString(description);
                    // Flag 1 followed by the fields marks a present ShareAuth and flag 0 marks
                    // null, which matches the ternary in onTransact.
                    if (auth != null) {
                    	_data.writeInt(1);
                    	auth.writeToParcel(_data, 0);
                    } else {
                    	_data.writeInt(0);
                    }
                    // Only the callback's binder is sent, so the service receives a reference back
                    // to the caller's object, not a copy.
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    // Flags of 0 make this a two-way call that waits for the service's reply.
                    boolean _status = mRemote.transact(TRANSACTION_createShare, _data, _reply, 0);
                    // false means the remote did not handle the code; a registered default
                    // implementation then answers instead. With none registered, the reply is read
                    // anyway.
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().createShare(token, fid, files, description, auth, callback);
                        }
                    }
                    // Rethrows any exception the service wrote into the reply before the int
                    // result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Recycling returns both parcels to the pool, so neither may be used after
                    // this method.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int deleteShare(String token, String sid, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeString(sid);
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    boolean _status = mRemote.transact(TRANSACTION_deleteShare, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().deleteShare(token, sid, callback);
                        }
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
            public int updateShare(String token, String sid, ShareAuth option, ICallback callback)
            			throws RemoteException {
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
            	int _result;
            	try {
            		_data.writeInterfaceToken(DESCRIPTOR);
            		_data.writeString(token);
            		_data.writeString(sid);
            		if (option != null) {
            			_data.writeInt(1);
            			option.writeToParcel(_data, 0);
            		} else {
            			_data.writeInt(0);
            		}
            		_data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    boolean _status = mRemote.transact(TRANSACTION_updateShare, _data, _reply, 0);
            		if (!_status) {
            			if (getDefaultImpl() != null) {
            				return getDefaultImpl().updateShare(token, sid, option, callback);
            			}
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
            public int getShareInfo(String token, String sid, String secret, ICallback callback)
            		throws RemoteException {
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
            	int _result;
            	try {
            		_data.writeInterfaceToken(DESCRIPTOR);
            		_data.writeString(token);
            		_data.writeString(sid);
            		_data.writeString(secret);
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    boolean _status = mRemote.transact(TRANSACTION_getShareInfo, _data, _reply, 0);
            		if (!_status) {
            			if (getDefaultImpl() != null) {
            				return getDefaultImpl().getShareInfo(token, sid, secret, callback);
            			}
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
			public int getShareList(String token, long uid, long last_sid, int count, int flag,
					ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeLong(uid);
                    _data.writeLong(last_sid);
                    _data.writeInt(count);
                    _data.writeInt(flag);
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    boolean _status = mRemote.transact(TRANSACTION_getShareList, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().getShareList(token, uid, last_sid, count, flag, callback);
                        }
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
	        public boolean cancelAction(int actionId) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            boolean _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeInt(actionId);
	                boolean _status = mRemote.transact(TRANSACTION_cancelAction, _data, _reply, 0);
	                if (!_status) {
	                    if (getDefaultImpl() != null) {
	                        return getDefaultImpl().cancelAction(actionId);
	                    }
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

        /**
         * The default can be set only once per process: a second call after a successful one
         * throws. Passing null leaves it unset and returns false.
         */
        public static boolean setDefaultImpl(IShareService sDefaultImpl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (sDefaultImpl != null) {
                Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }

        public static IShareService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Stub and Proxy must agree on every
         * number, so reordering these changes which method a call reaches.
         */
        static final int TRANSACTION_createShare = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_deleteShare = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_updateShare = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getShareInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getShareList = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_cancelAction = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }
}

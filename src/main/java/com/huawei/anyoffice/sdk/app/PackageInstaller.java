/*
 * Defines a Binder contract for asking another component to install a package or report whether a
 * package exists, passing the package name as a string. Stub is the receiving side: onTransact
 * reads each incoming parcel by transaction code and calls the implementing object's own method.
 * Proxy is the calling side: it writes the descriptor token and the name, calls transact, then
 * reads back any exception and the result. asInterface chooses between the two, so callers use
 * PackageInstaller the same way in either case.
 */
package com.huawei.anyoffice.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageInstaller extends IInterface {

	public void installPackage(String packageName) throws RemoteException;

	public boolean findPackage(String packageName) throws RemoteException;

	public static abstract class Stub extends android.os.Binder implements
			com.huawei.anyoffice.sdk.app.PackageInstaller {

		/**
		 * Both sides must use this same descriptor, because enforceInterface on the receiving side
		 * checks the token that writeInterfaceToken put in the parcel.
		 */
		private static final java.lang.String DESCRIPTOR = "com.huawei.anyoffice.sdk.app.PackageInstaller";

		/**
		 * Stub and Proxy share these codes, so a change to one value changes which method each
		 * call reaches.
		 */
		static final int TRANSACTION_installPackage = 1;

		static final int TRANSACTION_findPackage = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder in the same process returns the object itself with no
		 * parceling; any other binder is wrapped in a Proxy.
		 */
		public static com.huawei.anyoffice.sdk.app.PackageInstaller asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.huawei.anyoffice.sdk.app.PackageInstaller))) {
				return ((com.huawei.anyoffice.sdk.app.PackageInstaller) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Codes not handled here go to Binder's default handling.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_installPackage: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.installPackage(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_findPackage: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _result = this.findPackage(_arg0);
				reply.writeNoException();
				// The boolean travels as 1 or 0, and Proxy reads any nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				com.huawei.anyoffice.sdk.app.PackageInstaller {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void installPackage(java.lang.String packageName)
					throws android.os.RemoteException {
				// The parcels come from a shared pool and are recycled in the finally block, even
				// when transact throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_installPackage, _data,
							_reply, 0);
					// This rethrows an exception reported by the other side; writeNoException in
					// onTransact marks success.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean findPackage(java.lang.String packageName)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_findPackage, _data,
							_reply, 0);
					_reply.readException();
					// The reads must follow the order of the writes in onTransact: exception
					// status first, then the int.
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

/*
 * Defines a two-call Binder interface for asking whether a named feature is enabled and for
 * changing the server URL, with a hand-written Stub and Proxy pair. On the caller's side,
 * asInterface returns the local object when caller and service share a process and otherwise a
 * Proxy that writes arguments into a Parcel and calls transact. On the service's side,
 * Stub.onTransact reads those arguments in the same order, calls the real implementation and
 * writes the reply. An optional process-wide default implementation can stand in when transact
 * reports that the remote side did not handle the code.
 */
package cn.drasalio.feature;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFeatureService extends IInterface {
  boolean checkIsSupportFeatures(String feature) throws RemoteException;

  void changeServerUrl(String server) throws RemoteException;

  /**
   * Inert fallback: it reports every feature unsupported, ignores URL changes and has no binder.
   */
  class Default implements IFeatureService {
    @Override
    public boolean checkIsSupportFeatures(String feature) {
      return false;
    }

    @Override
    public void changeServerUrl(String server) {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  abstract class Stub extends Binder implements IFeatureService {

    /**
     * Written as the interface token on every call and checked by enforceInterface, so both ends
     * must use this exact string.
     */
    private static final String DESCRIPTOR = "cn.drasalio.feature.IFeatureService";

    /**
     * Transaction codes are shared by Stub and Proxy, and a change to either value must be made on
     * both sides.
     */
    static final int TRANSACTION_checkIsSupportFeatures = 1;

    static final int TRANSACTION_changeServerUrl = 2;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A non-null local interface means the service lives in this process, so calls skip
     * marshalling entirely.
     */
    public static IFeatureService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IFeatureService) {
        return (IFeatureService) iin;
      }
      return new IFeatureService.Stub.Proxy(obj);
    }

    public static IFeatureService getDefaultImpl() {
      return IFeatureService.Stub.Proxy.sDefaultImpl;
    }

    /**
     * Can be set only once; a second call throws even when the argument is null, and passing null
     * the first time returns false and leaves the default unset.
     */
    public static boolean setDefaultImpl(IFeatureService impl) {
      if (IFeatureService.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null){
        IFeatureService.Stub.Proxy.sDefaultImpl = impl;
        return true;
      }else{
        return false;
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      switch (code){
        // Answers the framework's descriptor query with the interface token.
        case INTERFACE_TRANSACTION:{
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_checkIsSupportFeatures:{
          data.enforceInterface(descriptor);
          String feature = data.readString();
          boolean result = checkIsSupportFeatures(feature);
          reply.writeNoException();
          // The boolean travels as an int, 1 for true and 0 for false, and Proxy treats any
          // nonzero value as true.
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_changeServerUrl:{
          data.enforceInterface(descriptor);
          String server = data.readString();
          changeServerUrl(server);
          reply.writeNoException();
          return true;
        }
        default:{
          // Unknown codes are passed to Binder, which returns false, and a false result is what
          // makes the Proxy use the default implementation.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements IFeatureService {

      private IBinder mRemote;

      /**
       * Static, so one default implementation is shared by every Proxy in the process.
       */
      public static IFeatureService sDefaultImpl;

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
      public boolean checkIsSupportFeatures(String feature) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(feature);
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkIsSupportFeatures, _data, _reply,
                  0);
          // The fallback runs only when transact returns false and a default has been registered;
          // otherwise the reply is read as usual.
          if (!_status && IFeatureService.Stub.getDefaultImpl() != null) {
            return IFeatureService.Stub.getDefaultImpl().checkIsSupportFeatures(feature);
          }
          // Rethrows an exception the service recorded in the reply before the result is read.
          _reply.readException();
          _result = _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void changeServerUrl(String server) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(server);
          boolean _status = mRemote.transact(Stub.TRANSACTION_changeServerUrl, _data, _reply,
                  0);
          if (!_status && IFeatureService.Stub.getDefaultImpl() != null) {
            IFeatureService.Stub.getDefaultImpl().changeServerUrl(server);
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

/*
 * Binder interface to the account service. login requests a login with an app id and key and
 * returns its result later through an IVRAccountLoginCallback. isMiAccountLogin is a blocking
 * query that returns a boolean. Stub decodes incoming transactions on the service side and Proxy
 * encodes calls on the client side. Each transaction writes and reads its fields in the same
 * order.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVRAccountService extends IInterface {

    /**
     * One-way: this returns at once, and the outcome arrives only through callback.loginFinished.
     */
    void login(String appId, String appKey, IVRAccountLoginCallback callback) throws RemoteException;

    boolean isMiAccountLogin() throws RemoteException;

    /**
     * 用以收发Binder消息的local服务端类。
     */
    public static abstract class Stub extends Binder implements IVRAccountService {

        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRAccountService";
        static final int TRANSACTION_login = 1;
        /**
         * Codes are matched by value between Proxy and Stub, so renumbering one side alone breaks
         * dispatch.
         */
        static final int TRANSACTION_isMiAccountLogin = 2;

        /**
         * 创建服务端对象，并绑定到symbolic DESCRIPTOR。
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 转化服务端Binder为本地接口时使用，用解释域作为区分。
         */
        public static IVRAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IVRAccountService)) {
                return (IVRAccountService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String appKey = data.readString();
                    // The callback binder becomes a local object or a Proxy. A null binder gives a
                    // null callback, which login receives as is.
                    IVRAccountLoginCallback id = IVRAccountLoginCallback.Stub.asInterface(data.readStrongBinder());
                    this.login(appId, appKey, id);
                    return true;
                }
                case TRANSACTION_isMiAccountLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isMiAccountLogin();
                    // writeNoException must come before the result, so the Proxy's readException
                    // finds the header it expects.
                    reply.writeNoException();
                    // Booleans travel as ints: true is 1, false is 0.
                    reply.writeInt(_result == true ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRAccountService {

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

            //封装对远程Service方法的调用，分别是方法标识、参数列表
            @Override
            public void login(String appId, String appKey, IVRAccountLoginCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(appKey);
                    // A null callback is written as a null binder. Otherwise its binder is sent so
                    // the service can call back into this process.
                    _data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
                    mRemote.transact(TRANSACTION_login, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean isMiAccountLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a synchronous call that blocks until the service fills
                    // _reply.
                    mRemote.transact(TRANSACTION_isMiAccountLogin, _data, _reply, 0);
                    // Rethrows on this side any exception the service reported, before the result
                    // is read.
                    _reply.readException();
                    // Any nonzero int reads as true.
                    _result = 0 != _reply.readInt();
                } finally {
                    // Both parcels are recycled in finally, so they are released even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}

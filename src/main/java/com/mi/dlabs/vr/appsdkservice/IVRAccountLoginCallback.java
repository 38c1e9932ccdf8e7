/*
 * Binder interface for delivering a login result across processes, made of an error code and an
 * optional account info object. Stub is the receiving side and is subclassed by whoever implements
 * loginFinished; Proxy is the sending side and wraps a remote IBinder. Proxy.loginFinished writes
 * the interface token, the code, a presence flag and the parcelled object in that order.
 * Stub.onTransact reads them back in the same order, so both sides must change together.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

/**
 * 登录完成回调
 */
public interface IVRAccountLoginCallback extends IInterface {
    /**
     * Called one-way, so the caller does not wait and gets no reply or remote exception back.
     */
    void loginFinished(int errorCode, MiVRAccountInfo accountInfo) throws RemoteException;

    /**
     * 用以收发Binder消息的local服务端类。
     */
    public static abstract class Stub extends Binder implements IVRAccountLoginCallback {

        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRAccountLoginCallback";
        /**
         * Transaction code shared by Proxy and Stub; its value must match on both ends.
         */
        static final int TRANSACTION_loginFinished = 1;

        /**
         * 创建服务端对象，并绑定到symbolic DESCRIPTOR。
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 转化服务端Binder为本地接口时使用，用解释域作为区分。
         */
        public static IVRAccountLoginCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // If the binder lives in this process, the local object is returned directly and calls
            // skip parceling. Otherwise a Proxy is made.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IVRAccountLoginCallback)) {
                return (IVRAccountLoginCallback) iin;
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
                case TRANSACTION_loginFinished: {
                    // Throws SecurityException if the parcel's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int erroCode = data.readInt();
                    MiVRAccountInfo accountInfo = null;
                    // A flag of 0 means the sender passed null, so accountInfo stays null.
                    if (data.readInt() != 0) {
                        accountInfo = MiVRAccountInfo.CREATOR.createFromParcel(data);
                    }
                    // No reply is written because the call is one-way.
                    this.loginFinished(erroCode, accountInfo);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRAccountLoginCallback {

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
            public void loginFinished(int erroCode, MiVRAccountInfo accountInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(erroCode);
                    // The 1/0 flag written before the object lets the receiver tell null from a
                    // present value.
                    if (accountInfo != null) {
                        _data.writeInt(1);
                        accountInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_loginFinished, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }
}

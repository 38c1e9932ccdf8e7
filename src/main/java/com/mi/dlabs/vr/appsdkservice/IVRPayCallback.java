/*
 * Binder interface the payment side uses to talk back to a client. It reports the result of
 * creating a pay order, reports whether the pay order UI started, and asks the client for its app
 * id. Stub runs in the implementing process and dispatches on the transaction code; Proxy runs in
 * the caller and marshals each call. onCreatePayOrderInfoCallback is one-way, while
 * onPayOrderUIStart and getAppId block for a reply. The Stub therefore writes a reply header only
 * for those two blocking codes.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

public interface IVRPayCallback extends IInterface {
    /**
     * One-way: no reply or remote exception reaches the caller.
     */
    void onCreatePayOrderInfoCallback(int errorCode, IPCOrderInfo ipcOrderInfo) throws RemoteException;

    /**
     * Two-way: the caller waits until the implementation returns.
     */
    void onPayOrderUIStart(boolean state, IPCOrderInfo ipcOrderInfo) throws RemoteException;

    /**
     * Two-way. The returned string may be null, since writeString and readString carry null.
     */
    String getAppId() throws RemoteException;

    /**
     * 用以收发Binder消息的local服务端类。
     */
    public static abstract class Stub extends Binder implements IVRPayCallback {

        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRPayCallback";
        static final int TRANSACTION_onCreatePayOrderInfoCallback = 1;
        static final int TRANSACTION_onPayOrderUIStart = 2;
        static final int TRANSACTION_getAppId = 3;

        /**
         * 创建服务端对象，并绑定到symbolic DESCRIPTOR。
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 转化服务端Binder为本地接口时使用，用解释域作为区分。
         */
        public static IVRPayCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Binders in this process yield the local object, and remote ones get a Proxy.
            if (iin != null && iin instanceof IVRPayCallback) {
                return (IVRPayCallback) iin;
            } else {
                return new Proxy(obj);
            }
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
                case TRANSACTION_onCreatePayOrderInfoCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    IPCOrderInfo ipcOrderInfo = null;
                    // Presence flag: 0 means the sender passed null, so ipcOrderInfo stays null.
                    if (data.readInt() != 0) {
                        ipcOrderInfo = IPCOrderInfo.CREATOR.createFromParcel(data);
                    }
                    this.onCreatePayOrderInfoCallback(errorCode, ipcOrderInfo);
                    return true;
                }
                case TRANSACTION_onPayOrderUIStart: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true.
                    boolean state = data.readInt() != 0;
                    IPCOrderInfo ipcOrderInfo = null;
                    if (data.readInt() != 0) {
                        ipcOrderInfo = IPCOrderInfo.CREATOR.createFromParcel(data);
                    }
                    this.onPayOrderUIStart(state, ipcOrderInfo);
                    // The reply carries no value, only the no-exception header that
                    // Proxy.onPayOrderUIStart reads with readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAppId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getAppId();
                    reply.writeNoException();
                    // The app id follows the header, so Proxy.getAppId reads the header first and
                    // then this string.
                    reply.writeString(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRPayCallback {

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
            public void onCreatePayOrderInfoCallback(int errorCode, IPCOrderInfo ipcOrderInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    // Same layout the Stub expects: token, error code, flag, then the order object
                    // only when the flag is 1.
                    if (ipcOrderInfo != null) {
                        _data.writeInt(1);
                        ipcOrderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // No reply parcel is passed, since a one-way transact returns without waiting
                    // for the receiver.
                    mRemote.transact(TRANSACTION_onCreatePayOrderInfoCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPayOrderUIStart(boolean state, IPCOrderInfo ipcOrderInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    if (ipcOrderInfo != null) {
                        _data.writeInt(1);
                        ipcOrderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 block this thread until the receiver has run onPayOrderUIStart
                    // and written its reply.
                    mRemote.transact(TRANSACTION_onPayOrderUIStart, _data, _reply, 0);
                    // Rethrows here any exception the receiver reported. No value follows the
                    // header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAppId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAppId, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, matching the order in which the Stub wrote them.
                    result = _reply.readString();
                } finally {
                    // Reply and data are recycled in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}

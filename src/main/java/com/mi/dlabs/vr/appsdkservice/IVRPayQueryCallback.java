/*
 * Binder interface for returning the outcome of a pay order query, made of a boolean state and an
 * optional pay result object. Stub decodes transaction code 1 on the receiving side and calls
 * onPayOrderQueryCallback. Proxy encodes the same call as a one-way transaction on the sending
 * side. The wire layout is the interface token, the state as an int, a presence flag, then the
 * parcelled result if the flag is 1.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

public interface IVRPayQueryCallback extends IInterface {
    /**
     * One-way: the sender neither waits nor sees exceptions thrown by the implementation.
     */
    void onPayOrderQueryCallback(boolean state, MiVRPayResult miVRPayResult) throws RemoteException;

    /**
     * 用以收发Binder消息的local服务端类。
     */
    public static abstract class Stub extends Binder implements IVRPayQueryCallback {

        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRPayQueryCallback";
        static final int TRANSACTION_onPayOrderQueryCallback = 1;

        /**
         * 创建服务端对象，并绑定到symbolic DESCRIPTOR。
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 转化服务端Binder为本地接口时使用，用解释域作为区分。
         */
        public static IVRPayQueryCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the local object when the binder is in this process, so no parceling
            // happens. Otherwise it wraps the binder in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IVRPayQueryCallback)) {
                return (IVRPayQueryCallback) iin;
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
                    // Answers the framework's query for this binder's interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPayOrderQueryCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true.
                    boolean state = data.readInt() != 0;
                    MiVRPayResult miVRPayResult = null;
                    // A flag of 0 means the sender passed a null result.
                    if (data.readInt() != 0) {
                        miVRPayResult = MiVRPayResult.CREATOR.createFromParcel(data);
                    }
                    this.onPayOrderQueryCallback(state, miVRPayResult);
                    // No reply is written because the call is one-way.
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRPayQueryCallback {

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
            public void onPayOrderQueryCallback(boolean state, MiVRPayResult miVRPayResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans go out as 1 or 0, matching the Stub's nonzero test.
                    _data.writeInt(state ? 1 : 0);
                    if (miVRPayResult != null) {
                        _data.writeInt(1);
                        miVRPayResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The reply parcel is null because, with FLAG_ONEWAY, transact returns without
                    // waiting for the receiver.
                    mRemote.transact(TRANSACTION_onPayOrderQueryCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }
}

/*
 * Defines a binder interface through which a client asks a payment service to create an order and
 * to query a payment's result, with answers coming back through callback binders rather than
 * return values. Stub.asInterface turns a raw IBinder into a usable object. Proxy writes each
 * call's arguments into a Parcel and sends it, and Stub.onTransact on the service side reads them
 * back in the same order and calls the concrete implementation. Both calls are one-way, so a proxy
 * call returns without waiting for the service and no reply parcel is ever filled.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.IBinder;

public interface IVRPayService extends android.os.IInterface {

    public void createPayOrderInfo(com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo orderInfo, IVRPayCallback callback) throws android.os.RemoteException;

    public void queryPayResult(String appId, String appKey, String token, String cpOrder, IVRPayQueryCallback callback) throws android.os.RemoteException;

    /**
     * Base class the payment service extends; the constructor registers this object under
     * DESCRIPTOR so that queryLocalInterface finds it when caller and service share a process.
     */
    public static abstract class Stub extends android.os.Binder implements IVRPayService {
        private static final java.lang.String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRPayService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder owned by this process yields the implementation itself, so calls skip parceling
         * entirely; a binder from another process is wrapped in a Proxy; a null binder yields
         * null.
         */
        public static com.mi.dlabs.vr.appsdkservice.IVRPayService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.mi.dlabs.vr.appsdkservice.IVRPayService))) {
                return ((com.mi.dlabs.vr.appsdkservice.IVRPayService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR so a caller can check
                // which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_createPayOrderInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo orderInfo;
                    // The leading int is the presence flag written by the Proxy: 1 means an order
                    // follows in the parcel, 0 means the caller passed null and nothing follows.
                    if ((0 != data.readInt())) {
                        orderInfo = com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo.CREATOR.createFromParcel(data);
                    } else {
                        orderInfo = null;
                    }
                    IVRPayCallback callback;
                    // The caller's callback arrives as a binder; asInterface wraps it so the
                    // implementation can report the result later, after this one-way call has
                    // already returned.
                    callback = IVRPayCallback.Stub.asInterface(data.readStrongBinder());
                    this.createPayOrderInfo(orderInfo, callback);
                    return true;
                }
                case TRANSACTION_queryPayResult://TRANSACTION_queryPayResult
                    data.enforceInterface(DESCRIPTOR);
                    // The four strings are read in the exact order the Proxy wrote them; reading
                    // them in any other order would, for example, hand the token to the appKey
                    // parameter.
                    java.lang.String appId = data.readString();
                    java.lang.String appKey = data.readString();
                    java.lang.String token = data.readString();
                    java.lang.String cpOrderId = data.readString();
                        IVRPayQueryCallback callback;
                        callback = IVRPayQueryCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryPayResult(appId,appKey, token, cpOrderId, callback);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * FIRST_CALL_TRANSACTION is 1, so createPayOrderInfo is code 1 and queryPayResult code 2;
         * Proxy and Stub must agree on this numbering or onTransact runs the wrong method.
         */
        static final int TRANSACTION_createPayOrderInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_queryPayResult = (FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements IVRPayService {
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
            public void createPayOrderInfo(com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo orderInfo, IVRPayCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((orderInfo != null)) {
                        _data.writeInt(1);
                        orderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting,
                    // so the outcome reaches the caller only through the callback.
                    mRemote.transact(Stub.TRANSACTION_createPayOrderInfo, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void queryPayResult(String appId, String appKey, String token, String cpOrder, IVRPayQueryCallback callback
            ) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(appKey);
                    _data.writeString(token);
                    _data.writeString(cpOrder);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_queryPayResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Defines a binder interface that lets an app record statistic events in another process: plain
 * counts, counts with a key-value map, numeric calculate values with or without a map, and string
 * or numeric properties. Each Proxy method writes the interface token and then its arguments in
 * declaration order, and sends a one-way transaction. Stub.onTransact checks the token, reads the
 * same fields in the same order and forwards them to the concrete service method. With no reply
 * parcel, a caller learns nothing about how the service handled an event, apart from a
 * RemoteException if sending fails.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IVRStatisticService extends IInterface {
    public void recordCountEvent(String packageName, String eventId)
            throws RemoteException;

    public void recordCountEventWithMap(String packageName, String eventId,
                                        Map stringStringMap) throws RemoteException;

    public void recordCalculateEvent(String packageName, String eventId,
                                     long value) throws RemoteException;

    public void recordCalculateEventWithMap(String packageName, String eventId,
                                            long value, Map stringStringMap) throws RemoteException;

    public void recordStringPropertyEvent(String packageName, String eventId,
                                          String value) throws RemoteException;

    public void recordNumericPropertyEvent(String packageName, String eventId,
                                           long value) throws RemoteException;

    /**
     * Service-side base class; the constructor ties the object to DESCRIPTOR so that asInterface,
     * called in the same process, gets this instance back instead of a Proxy.
     */
    public static abstract class Stub extends Binder implements IVRStatisticService {
        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRStatisticService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation when the binder lives in this process, a new Proxy when
         * it does not, and null for a null binder.
         */
        public static IVRStatisticService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRStatisticService))) {
                return ((IVRStatisticService) iin);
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
                // Lets a caller ask which interface this binder implements; the reply holds only
                // DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_recordCountEvent: {
                    // enforceInterface checks the token the Proxy wrote first; a parcel carrying
                    // another descriptor is rejected with a SecurityException before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    String appId;
                    {
                        // Every event call starts with the same two strings, the package
                        // identifier that fills the interface's packageName parameter and then the
                        // event id, followed by the fields particular to that method.
                        appId = data.readString();
                    }
                    String eventId;
                    {
                        eventId = data.readString();
                    }
                    this.recordCountEvent(appId, eventId);
                    return true;
                }
                case TRANSACTION_recordCountEventWithMap: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId;
                    {
                        appId = data.readString();
                    }
                    String eventId;
                    {
                        eventId = data.readString();
                    }
                    Map map;
                    {
                        // The concrete subclass's class loader is passed so readHashMap can
                        // rebuild Parcelable or Serializable values stored in the map; a null map
                        // written by the Proxy comes back as null.
                        ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
                        map = data.readHashMap(cl);
                    }
                    this.recordCountEventWithMap(appId, eventId, map);
                    return true;
                }
                case TRANSACTION_recordCalculateEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId;
                    {
                        appId = data.readString();
                    }
                    String eventId;
                    {
                        eventId = data.readString();
                    }
                    long value;
                    {
                        value = data.readLong();
                    }
                    this.recordCalculateEvent(appId, eventId, value);
                    return true;
                }
                case TRANSACTION_recordCalculateEventWithMap: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId;
                    {
                        appId = data.readString();
                    }
                    String eventId;
                    {
                        eventId = data.readString();
                    }
                    long value;
                    {
                        // The long has to be read before the map because the Proxy writes value
                        // first; reading the map first would take the long's bytes for the map's
                        // length and entries.
                        value = data.readLong();
                    }
                    Map map;
                    {
                        ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
                        map = data.readHashMap(cl);
                    }
                    this.recordCalculateEventWithMap(appId, eventId,
                            value, map);
                    return true;
                }
                case TRANSACTION_recordStringPropertyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId;
                    {
                        appId = data.readString();
                    }
                    String eventId;
                    {
                        eventId = data.readString();
                    }
                    String value;
                    {
                        // Here the value is a string, which is what tells this transaction apart
                        // from the numeric property event with the same two leading strings.
                        value = data.readString();
                    }
                    this.recordStringPropertyEvent(appId, eventId, value);
                    return true;
                }
                case TRANSACTION_recordNumericPropertyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId;
                    {
                        appId = data.readString();
                    }
                    String eventId;
                    {
                        eventId = data.readString();
                    }
                    long value;
                    {
                        value = data.readLong();
                    }
                    this.recordNumericPropertyEvent(appId, eventId, value);
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which serves the framework's own
            // built-in transactions and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION, which is 1, so recordCountEvent is 1
         * and recordNumericPropertyEvent is 6; inserting a method in the middle shifts every later
         * code on both sides.
         */
        static final int TRANSACTION_recordCountEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_recordCountEventWithMap = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_recordCalculateEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_recordCalculateEventWithMap = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_recordStringPropertyEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_recordNumericPropertyEvent = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Client-side implementation that holds only the remote binder; each method builds one
         * parcel, sends one one-way transaction and keeps no state between calls.
         */
        private static class Proxy implements IVRStatisticService {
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
            public void recordCountEvent(String appId, String eventId)
                    throws RemoteException {
                // Parcel.obtain takes a parcel from a shared pool, which is why each method
                // returns it with recycle in a finally block even when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    {
                        _data.writeString(appId);
                    }
                    {
                        _data.writeString(eventId);
                    }
                    // FLAG_ONEWAY with a null reply parcel makes transact return as soon as the
                    // data is handed to the binder driver, without waiting for the service to
                    // record the event.
                    mRemote.transact(TRANSACTION_recordCountEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void recordCountEventWithMap(String appId, String eventId,
                                                Map stringStringMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    {
                        _data.writeString(appId);
                    }
                    {
                        _data.writeString(eventId);
                    }
                    {
                        // writeMap accepts a null map and any values Parcel can write; a value it
                        // cannot write makes writeMap throw before transact, and the finally block
                        // still recycles the parcel.
                        _data.writeMap(stringStringMap);
                    }
                    mRemote.transact(TRANSACTION_recordCountEventWithMap, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void recordCalculateEvent(String appId, String eventId,
                                             long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    {
                        _data.writeString(appId);
                    }
                    {
                        _data.writeString(eventId);
                    }
                    {
                        // Written as a long, so the Stub must use readLong here; a narrower read
                        // would leave part of the value behind in the parcel.
                        _data.writeLong(value);
                    }
                    mRemote.transact(TRANSACTION_recordCalculateEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void recordCalculateEventWithMap(String appId, String eventId,
                                                    long value, Map stringStringMap)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    {
                        _data.writeString(appId);
                    }
                    {
                        _data.writeString(eventId);
                    }
                    {
                        // The value is written before the map, and onTransact reads them in this
                        // same order.
                        _data.writeLong(value);
                    }
                    {
                        _data.writeMap(stringStringMap);
                    }
                    mRemote.transact(TRANSACTION_recordCalculateEventWithMap, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void recordStringPropertyEvent(String appId, String eventId,
                                                  String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    {
                        _data.writeString(appId);
                    }
                    {
                        _data.writeString(eventId);
                    }
                    {
                        // The string value here and the long value in recordNumericPropertyEvent
                        // are the only difference on the wire between the two property events.
                        _data.writeString(value);
                    }
                    mRemote.transact(TRANSACTION_recordStringPropertyEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void recordNumericPropertyEvent(String appId, String eventId,
                                                   long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    {
                        _data.writeString(appId);
                    }
                    {
                        _data.writeString(eventId);
                    }
                    {
                        _data.writeLong(value);
                    }
                    // Like every other method, this sends with FLAG_ONEWAY, so the caller does not
                    // wait for the service to record the event.
                    mRemote.transact(TRANSACTION_recordNumericPropertyEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}

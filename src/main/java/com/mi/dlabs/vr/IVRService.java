/*
 * Defines the binder contract for calls to the VR system service, with a caller-side Proxy and a
 * service-side Stub. A caller gets an IVRService from Stub.asInterface: inside the service's own
 * process that is the Stub itself, so calls are plain method calls; elsewhere it is a Proxy. The
 * Proxy packs each call into a Parcel with the interface token and a fixed transaction code.
 * Stub.onTransact switches on that code, checks the token, reads the arguments in the order the
 * Proxy wrote them, calls the implementation, then writes a no-exception marker followed by any
 * result. Both sides must agree on the codes, the descriptor, and the order and type of every
 * field, or values are misread.
 */
package com.mi.dlabs.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

/**
 * Binder contract of the VR system service (component com.mi.dlabs.vr/com.mi.dlabs.vr.VRService).
 * Every call blocks until the service has answered.
 */
public interface IVRService extends IInterface {
    /**
     * The boolean result crosses the binder as an int, 1 for true and 0 for false, and the Proxy
     * turns any nonzero int back into true.
     */
    boolean setThreadSchedFifo(int tid, int prio) throws RemoteException;

    /**
     * cpuLev and gpuLev travel as two ints in that order and the Stub reads them back in the same
     * order. Swapping the arguments on only one side would therefore swap them silently, with no
     * error.
     */
    boolean setFreq(int cpuLev, int gpuLev) throws RemoteException;

    boolean relFreq() throws RemoteException;

    void cpuSetAcquire(int tid) throws RemoteException;

    void cpuSetRelease() throws RemoteException;

    /**
     * The only method that returns a long; both the Stub and the Proxy use the 8-byte Parcel calls
     * for it.
     */
    long getVsyncTimeStamp() throws RemoteException;

    /**
     * Both level counts come back as plain ints, and neither side checks them against any range.
     */
    int getNumOfCpuFreqLev() throws RemoteException;

    int getNumOfGpuFreqLev() throws RemoteException;

    int getPowerLevelState() throws RemoteException;

    void launchVrActivity(String packageName) throws RemoteException;

    int getBrightness() throws RemoteException;

    void setBrightness(int brightness) throws RemoteException;

    void dismissPhoneCall() throws RemoteException;

    void mutePhoneCall() throws RemoteException;

    /**
     * Returned as typed parcelables, so each notification is rebuilt in the caller's process as a
     * new object rather than shared with the service.
     */
    StatusBarNotification[] getActivateNotifications() throws RemoteException;

    /**
     * name goes first and address second. The Stub reads two strings in that same order, so the
     * pair can only be reordered on both sides together.
     */
    void setPairedRemoteControl(String name, String address) throws RemoteException;

    String getPairedRemoteControlAddress() throws RemoteException;

    String getPairedRemoteControlName() throws RemoteException;

    /**
     * Void calls with no arguments, such as this one and pauseRemoteControl, still get a reply
     * that holds only the exception marker. The caller waits for that reply because the Proxy
     * transacts with flags 0.
     */
    void resumeRemoteControl() throws RemoteException;

    void pauseRemoteControl() throws RemoteException;

    int getRemoteControlStatus() throws RemoteException;

    int getRemoteControlBatteryLevel() throws RemoteException;

    void onBackToLauncher(String packageName) throws RemoteException;

    /**
     * The contract only carries these bytes; nothing in it defines their layout, so the caller
     * must know the format the service writes.
     */
    byte[] getRemoteControlData() throws RemoteException;

    String getRemoteControlSoftwareVersion() throws RemoteException;

    String getRemoteControlHardwareVersion() throws RemoteException;

    void onHMDStatusChanged(boolean isMounted) throws RemoteException;

    void requestHMDPermission() throws RemoteException;

    void grantPermissionsForVRApp(String packageName) throws RemoteException;

    /**
     * Service-side half of the contract: an implementation subclasses Stub and fills in the
     * interface methods. Incoming calls reach onTransact on the binder thread that received them,
     * and onTransact decodes each one and calls those methods.
     */
    public static abstract class Stub extends Binder implements IVRService {
        /**
         * Used in four places that must agree: the token the Proxy writes first, the check in
         * enforceInterface, the key for attachInterface and queryLocalInterface, and the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.mi.dlabs.vr.IVRService";

        /**
         * Each code is FIRST_CALL_TRANSACTION, which is 1, plus the method's index from 0 to 28,
         * so grantPermissionsForVRApp is 29. Proxy and Stub both use these constants. Inserting a
         * method mid-list would shift every later code, and a peer built with the old numbering
         * would then run the wrong method.
         */
        static final int TRANSACTION_setThreadSchedFifo = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setFreq = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_relFreq = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cpuSetAcquire = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cpuSetRelease = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getVsyncTimeStamp = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getNumOfCpuFreqLev = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getNumOfGpuFreqLev = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getPowerLevelState = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_launchVrActivity = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getBrightness = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setBrightness = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_dismissPhoneCall = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_mutePhoneCall = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getActivateNotifications = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setPairedRemoteControl = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getPairedRemoteControlAddress = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getPairedRemoteControlName = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_resumeRemoteControl = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_pauseRemoteControl = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getRemoteControlStatus = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getRemoteControlBatteryLevel = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_onBackToLauncher = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getRemoteControlData = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getRemoteControlSoftwareVersion = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getRemoteControlHardwareVersion = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_onHMDStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_requestHMDPermission = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_grantPermissionsForVRApp = IBinder.FIRST_CALL_TRANSACTION + 28;

        /**
         * attachInterface stores this object under DESCRIPTOR, so queryLocalInterface on this
         * binder in the same process returns it, and asInterface can skip the Proxy and its
         * parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw binder into the interface. A null binder gives null, a binder from this
         * process gives the Stub itself, and any other binder is wrapped in a Proxy.
         */
        public static IVRService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the attached object only when the binder lives in this process; for a binder
            // from another process it returns null, which leads to the Proxy below.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IVRService)) {
                return (IVRService) iin;
            }
            // A new Proxy is created on every call with a remote binder; callers that keep the
            // returned object avoid repeated allocation.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so the same object serves both as the implementation
            // and as the token handed to other processes.
            return this;
        }

        /**
         * Runs once for each incoming transaction. Each case mirrors one Proxy method and returns
         * true to report that the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered without enforceInterface or an exception
                // marker, because its caller sends no token and reads only the string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Each case follows the same steps: enforce, read, call, mark, write. If the
                // implementation throws, the marker and result are never written here. For
                // exception types a Parcel can carry, the Binder framework writes the exception
                // into the reply instead, and the Proxy's readException rethrows it.
                case TRANSACTION_setThreadSchedFifo: {
                    // Reads the token the Proxy wrote first; a different descriptor makes it throw
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int tid = data.readInt();
                    int prio = data.readInt();
                    boolean _result = this.setThreadSchedFifo(tid, prio);
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setFreq: {
                    data.enforceInterface(DESCRIPTOR);
                    int cpuLev = data.readInt();
                    int gpuLev = data.readInt();
                    boolean _result = this.setFreq(cpuLev, gpuLev);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_relFreq: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.relFreq();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cpuSetAcquire: {
                    data.enforceInterface(DESCRIPTOR);
                    int tid = data.readInt();
                    this.cpuSetAcquire(tid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cpuSetRelease: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cpuSetRelease();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVsyncTimeStamp: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getVsyncTimeStamp();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getNumOfCpuFreqLev: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getNumOfCpuFreqLev();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getNumOfGpuFreqLev: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getNumOfGpuFreqLev();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPowerLevelState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPowerLevelState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // String arguments are read with readString, the counterpart of the Proxy's
                // writeString, and a null passes through to the implementation unchanged.
                case TRANSACTION_launchVrActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    this.launchVrActivity(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getBrightness: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getBrightness();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setBrightness: {
                    data.enforceInterface(DESCRIPTOR);
                    int brightness = data.readInt();
                    this.setBrightness(brightness);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dismissPhoneCall: {
                    data.enforceInterface(DESCRIPTOR);
                    this.dismissPhoneCall();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_mutePhoneCall: {
                    data.enforceInterface(DESCRIPTOR);
                    this.mutePhoneCall();
                    reply.writeNoException();
                    return true;
                }
                // The implementation builds the whole array and it is written into a single reply.
                // Binder replies have a size limit, so an array too large for it makes the
                // transaction fail instead of returning part of the data.
                case TRANSACTION_getActivateNotifications: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusBarNotification[] _result = this.getActivateNotifications();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells each notification that it is being
                    // written as a return value, which allows a parcelable to release resources
                    // once they are sent.
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setPairedRemoteControl: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String address = data.readString();
                    this.setPairedRemoteControl(name, address);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPairedRemoteControlAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPairedRemoteControlAddress();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPairedRemoteControlName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPairedRemoteControlName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_resumeRemoteControl: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resumeRemoteControl();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseRemoteControl: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseRemoteControl();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRemoteControlStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getRemoteControlStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRemoteControlBatteryLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getRemoteControlBatteryLevel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onBackToLauncher: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    this.onBackToLauncher(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRemoteControlData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getRemoteControlData();
                    reply.writeNoException();
                    // writeByteArray records the length before the bytes, which is how
                    // createByteArray on the caller side rebuilds an array of the right size.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getRemoteControlSoftwareVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getRemoteControlSoftwareVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getRemoteControlHardwareVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getRemoteControlHardwareVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onHMDStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as mounted, so a caller that writes a value other
                    // than 1 still reads as true here.
                    boolean isMounted = (0 != data.readInt());
                    this.onHMDStatusChanged(isMounted);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestHMDPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestHMDPermission();
                    reply.writeNoException();
                    return true;
                }
                // Last case: codes 1 to 29 and the descriptor query are all handled above, so only
                // other codes reach the super call.
                case TRANSACTION_grantPermissionsForVRApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    this.grantPermissionsForVRApp(packageName);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes, such as the framework's ping and dump codes, go to Binder.onTransact,
            // which handles those and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side half: holds the remote binder and turns each interface call into one
         * synchronous transaction. Every method follows the same sequence: obtain parcels, write
         * the token and arguments, transact, read the exception marker, read any result, recycle.
         */
        private static class Proxy implements IVRService {
            /**
             * The binder of the service in the other process; every call goes through it, and only
             * the constructor assigns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder rather than the Proxy, so passing it to asInterface again
             * yields a fresh Proxy around the same binder.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IVRService; it only reports the descriptor this Proxy writes as its
             * token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Traced for tid 1234 and prio 2: _data holds the token, then 1234, then 2. The Stub
             * reads 1234 into tid and 2 into prio; if the implementation returns true, the reply
             * holds the marker and then 1, and readInt gives 1, so this returns true.
             */
            @Override
            public boolean setThreadSchedFifo(int tid, int prio) throws RemoteException {
                // Both parcels come from a shared pool and return to it in the finally block, so
                // nothing may keep them after the method returns; that is why the result is read
                // inside the try.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Written before the arguments because the Stub consumes it first; writing it
                    // later would make the Stub read argument bytes as the token.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tid);
                    _data.writeInt(prio);
                    // Flags 0 makes this a two-way call: the thread blocks until the service's
                    // implementation returns and the reply is filled. Calling it on the main
                    // thread stalls that thread for the full round trip.
                    mRemote.transact(Stub.TRANSACTION_setThreadSchedFifo, _data, _reply, 0);
                    // Rethrows any exception the service side wrote into the reply; when it
                    // returns normally, the read position sits at the result.
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * For setFreq(3, 1) with a false result, the reply holds the marker and then 0, and 0
             * != 0 yields false.
             */
            @Override
            public boolean setFreq(int cpuLev, int gpuLev) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cpuLev);
                    _data.writeInt(gpuLev);
                    mRemote.transact(Stub.TRANSACTION_setFreq, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean relFreq() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the Stub case for this code reads nothing
                    // more before calling relFreq.
                    mRemote.transact(Stub.TRANSACTION_relFreq, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cpuSetAcquire(int tid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tid);
                    // For void calls the reply holds only the exception marker, so readException
                    // is the last read.
                    mRemote.transact(Stub.TRANSACTION_cpuSetAcquire, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cpuSetRelease() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cpuSetRelease, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getVsyncTimeStamp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVsyncTimeStamp, _data, _reply, 0);
                    _reply.readException();
                    // Reading with readInt here instead would take only half of the 8 bytes the
                    // Stub wrote.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNumOfCpuFreqLev() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNumOfCpuFreqLev, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNumOfGpuFreqLev() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNumOfGpuFreqLev, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPowerLevelState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPowerLevelState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void launchVrActivity(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString carries null as well as text, so a null packageName reaches the
                    // Stub as null rather than failing here.
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_launchVrActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBrightness() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBrightness, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Neither the Proxy nor the Stub checks the brightness value; any int, such as the 180
             * the host example sends, reaches the implementation unchanged.
             */
            @Override
            public void setBrightness(int brightness) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(brightness);
                    mRemote.transact(Stub.TRANSACTION_setBrightness, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void dismissPhoneCall() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_dismissPhoneCall, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void mutePhoneCall() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_mutePhoneCall, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public StatusBarNotification[] getActivateNotifications() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getActivateNotifications, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArray uses StatusBarNotification.CREATOR to rebuild each element,
                    // and returns null when the Stub wrote a null array rather than an empty one.
                    return _reply.createTypedArray(StatusBarNotification.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPairedRemoteControl(String name, String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(address);
                    mRemote.transact(Stub.TRANSACTION_setPairedRemoteControl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPairedRemoteControlAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPairedRemoteControlAddress, _data, _reply, 0);
                    _reply.readException();
                    // readString returns null when the Stub wrote a null string, so callers of
                    // both paired-controller getters must allow for null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPairedRemoteControlName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPairedRemoteControlName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeRemoteControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resumeRemoteControl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseRemoteControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pauseRemoteControl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRemoteControlStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteControlStatus, _data, _reply, 0);
                    _reply.readException();
                    // The status int is passed through unchanged; neither side interprets its
                    // value.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRemoteControlBatteryLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteControlBatteryLevel, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBackToLauncher(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_onBackToLauncher, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getRemoteControlData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteControlData, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray allocates a new array of the length the Stub wrote, or
                    // returns null when the Stub wrote a null array, so callers must tell null
                    // apart from empty.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getRemoteControlSoftwareVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteControlSoftwareVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getRemoteControlHardwareVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteControlHardwareVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHMDStatusChanged(boolean isMounted) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 for mounted and 0 otherwise, matching the int read on the Stub
                    // side.
                    _data.writeInt(isMounted ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onHMDStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestHMDPermission() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestHMDPermission, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Last code in the list: a method appended after it would take FIRST_CALL_TRANSACTION
             * + 29 without shifting any existing code.
             */
            @Override
            public void grantPermissionsForVRApp(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_grantPermissionsForVRApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

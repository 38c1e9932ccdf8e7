/*
 * Keeps one process-wide binding to an external system service and wraps each of its remote calls
 * so that callers get a fallback value instead of an exception. initSystemService starts the bind.
 * onServiceConnected stores the proxy in the volatile service field, sets connected and wakes any
 * thread parked on bindLock in blockingWaitSystemServiceBinded. Every wrapper first runs that
 * wait, which lasts at most one second and is skipped on the main thread. It then calls the proxy
 * if it is non-null, and otherwise logs and returns a default such as 0, -1, null or false.
 * releaseSystemService unbinds and clears both fields, so a later initSystemService binds again.
 */
package com.mi.dlabs.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.mi.dlabs.vr.IVRService;

import java.util.List;

public class VrServiceClient {
    private static final String TAG = "VrServiceClient";
    /**
     * Created lazily by getInstance and shared by all callers, so the binding state below is per
     * process rather than per Activity.
     */
    private static VrServiceClient instance = null;

    private ServiceConnection connection = null;
    /**
     * Set on the main thread by onServiceConnected and read by caller threads. It is volatile so a
     * thread woken from bindLock sees the new proxy. It is null before binding, after a disconnect
     * or release, and after a failed bind.
     */
    private volatile IVRService service = null;
    private Context appContext = null;
    /**
     * Becomes true when the proxy arrives or when bindService returns false. It gates both
     * initSystemService and the wait. It is written before notifyAll, so a woken or late waiter
     * finds it already true.
     */
    private volatile boolean connected = false;
    /**
     * Monitor shared by onServiceConnected, which notifies on it, and
     * blockingWaitSystemServiceBinded, which waits on it; it guards no data itself.
     */
    private Object bindLock = new Object();

    private VrServiceClient(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by the
        // singleton, and bindService and unbindService run on the same context.
        appContext = context.getApplicationContext();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface turns the raw binder into the typed proxy the wrappers call.
                service = IVRService.Stub.asInterface(binder);
                connected = true;
                Log.d(TAG, "VrServiceClient.onServiceConnected");
                if (service == null) {
                    Log.d(TAG, "VrServiceClient.onServiceConnected mVRService null");
                }

                // notifyAll rather than notify, because several caller threads may be waiting for
                // the same bind at once.
                synchronized (bindLock) {
                    bindLock.notifyAll();
                }

                // Runs after waiters are released. connected is already true, so the wait inside
                // relFreq returns at once, and each new connection begins by asking the service to
                // release frequency levels.
                relFreq();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "VrServiceClient.onServiceDisconnected");
                // Until the service connects again, wrappers wait up to a second and then take
                // their fallback path. Android redelivers onServiceConnected for a binding made
                // with BIND_AUTO_CREATE when the service comes back.
                service = null;
                connected = false;
            }
        };
    }

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static VrServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new VrServiceClient(context);
        }
        return instance;
    }

    public static boolean systemServiceExists(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mi.dlabs.vr", "com.mi.dlabs.vr.VRService"));
        // Resolves the same explicit component that initSystemService binds, with no flags.
        // Callers can use it to learn whether binding can succeed before they try.
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        return list.isEmpty() ? false : true;
    }

    /**
     * bind VrService
     * warning: calling thread has to wait VrService bind done!
     */
    public void initSystemService() {
        // Returns as soon as the bind request is queued; the proxy arrives later on the main
        // thread. Worker threads then block in the wrappers' wait until it does.
        if (!connected) {
            Log.d(TAG, "initSystemService");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mi.dlabs.vr", "com.mi.dlabs.vr.VRService"));
            if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // bindService failed, just make it pass
                Log.d(TAG, "initSystemService bindService failed");
                // Setting connected here lets waiters return at once instead of sleeping for 1000
                // ms. service stays null, so every wrapper returns its fallback.
                connected = true;
            }
        }
    }

    // Waits up to one second for the service to bind; never blocks the main thread
    public void blockingWaitSystemServiceBinded() {
        // Android delivers onServiceConnected on the main thread, so waiting there would hold up
        // the very callback that ends the wait. Main-thread callers fall straight through and may
        // see a null service.
        if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            return;
        } else if (connected) {
            return;
        }

        synchronized (bindLock) {
            try {
                // Returns on notifyAll from onServiceConnected or after 1000 ms. Callers check
                // service themselves, so a timeout only yields their fallback value. connected is
                // checked again under the lock, so a notify sent since the check above is not missed.
                if (!connected) {
                    bindLock.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // keep the interrupt for the caller
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Clearing connected lets initSystemService bind again. Android throws
     * IllegalArgumentException from unbindService when this connection is not currently bound, for
     * example after bindService returned false.
     */
    public void releaseSystemService() {
        appContext.unbindService(connection);
        service = null;
        connected = false;
    }

    /**
     * Result codes: 0 if the service applied the priority, -1 if it refused or no service is
     * bound, -2 on RemoteException, -3 on SecurityException. For example, with no binding the call
     * returns -1 without touching tid.
     */
    public int setThreadSchedFifo(Activity activity, int tid, int prio) {
        blockingWaitSystemServiceBinded();

        int ret = -1;

        if (service == null) {
            Log.d(TAG, "VRService not found: setThreadSchedFifo");
        } else {
            try {
              boolean success = service.setThreadSchedFifo(tid, prio);
              if(success) {
                  Log.d(TAG, "VRService set thread priority to " + prio);
                  ret = 0;
              } else {
                  Log.d(TAG, "VRService failed to set thread priority");
                  ret = -1;
              }
            } catch (RemoteException e) {
                ret = -2;
            } catch (SecurityException e) {
                Log.d(TAG, "Thread priority security exception");
                ret = -3;
            }
        }
        return ret;
    }

    // Sets CPU/GPU frequency levels
    public boolean setFreq(int cpuLev, int gpuLev) {
        blockingWaitSystemServiceBinded();

        boolean success = false;
        if (service == null) {
            Log.d(TAG, "VRService not found: setFreq");
        } else {
            try {
              // false covers both a refusal by the service and a missing service or failed call,
              // so the result alone does not say which of these happened.
              success = service.setFreq(cpuLev, gpuLev);
            } catch (RemoteException e) {
              Log.d(TAG, "relFreq api does not exist");
            }
        }
        return success;
    }

    // Releases CPU/GPU frequency settings
    public boolean relFreq() {
        blockingWaitSystemServiceBinded();

        boolean success = false;
        if (service == null) {
            Log.d(TAG, "VRService not found: relFreq");
        } else {
            try {
              // Also called from onServiceConnected, so each new connection starts from released
              // frequency levels.
              success = service.relFreq();
            } catch (RemoteException e) {
              Log.d(TAG, "relFreq api does not exist");
            }
        }
        return success;
    }

    public void cpuSetAcquire(int tid) {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: cpuSetAcquire");
        } else {
            try {
              // Fire-and-forget: no result is reported, so a missing service is only visible in
              // the log.
              service.cpuSetAcquire(tid);
            } catch (RemoteException e) {
              Log.d(TAG, "cpuSetAcquire api does not exist");
            }
        }
    }

    public void cpuSetRelease() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: cpuSetRelease");
        } else {
            try {
              service.cpuSetRelease();
            } catch (RemoteException e) {
              Log.d(TAG, "cpuSetRelease api does not exist");
            }
        }
    }

    public long getVsyncTimeStamp() {
        blockingWaitSystemServiceBinded();

        long ret = 0;

        if (service == null) {
            Log.d(TAG, "VRService not found: getVsyncTimeStamp");
        } else {
            try {
                // 0 is returned when no service is bound or the call fails, so callers should
                // treat 0 as "no timestamp".
                ret = service.getVsyncTimeStamp();
            } catch (RemoteException e) {
                Log.d(TAG, "getVsyncTimeStamp api does not exist");
            }
        }

        return ret;
    }

    public int getNumOfCpuFreqLev() {
        blockingWaitSystemServiceBinded();

        int ret = 0;

        if (service == null) {
            Log.d(TAG, "VRService not found: getNumOfCpuFreqLev");
        } else {
            try {
                // A RemoteException is swallowed without logging, and both level counts fall back
                // to 0, the same as when no service is bound.
                ret = service.getNumOfCpuFreqLev();
            } catch (RemoteException e) {
            }
        }

        return ret;
    }

    public int getNumOfGpuFreqLev() {
        blockingWaitSystemServiceBinded();

        int ret = 0;

        if (service == null) {
            Log.d(TAG, "VRService not found: getNumOfGpuFreqLev");
        } else {
            try {
                // Same fallback as the CPU count: 0 for either a missing service or a failed call.
                ret = service.getNumOfGpuFreqLev();
            } catch (RemoteException e) {
            }
        }

        return ret;
    }

    public int getPowerLevelState() {
        blockingWaitSystemServiceBinded();

        int ret = 0;

        if (service == null) {
            Log.d(TAG, "VRService not found: getPowerLevelState");
        } else {
            try {
                // Falls back to 0 when unavailable, which callers cannot tell apart from a state
                // value of 0 sent by the service.
                ret = service.getPowerLevelState();
            } catch (RemoteException e) {
                Log.d(TAG, "getPowerLevelState api does not exist");
            }
        }

        return ret;
    }

    public void startVrApplication(String packageName) {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: startVrApplication");
        } else {
            try {
                service.launchVrActivity(packageName);
            } catch (RemoteException e) {
                Log.d(TAG, "startVrApplication api does not exist");
            }
        }
    }

    public int getVRBrightness() {
        blockingWaitSystemServiceBinded();

        // -1 is returned when no service is bound or the call fails.
        int ret = -1;
        if (service == null) {
            Log.d(TAG, "VRService not found: startVrApplication");
        } else {
            try {
                ret = service.getBrightness();
            } catch (RemoteException e) {
                Log.d(TAG, "getBrightness api does not exist");
            }
        }

        return ret;
    }

    public void setVRBrightness(int brightness) {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: startVrApplication");
        } else {
            try {
                // The value is passed through unchanged; this wrapper does no range check.
                service.setBrightness(brightness);
            } catch (RemoteException e) {
                Log.d(TAG, "setBrightness api does not exist");
            }
        }
    }

    public void dismissPhoneCall() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: dismissPhoneCall");
        } else {
            try {
                service.dismissPhoneCall();
            } catch (RemoteException e) {
                Log.d(TAG, "dismiss phone call api does not exist");
            }
        }
    }

    public void mutePhoneCall() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: mutePhoneCall");
        } else {
            try {
                service.mutePhoneCall();
            } catch (RemoteException e) {
                Log.d(TAG, "mute phone call api does not exist");
            }
        }
    }

    public StatusBarNotification[] getNotifications() {
        blockingWaitSystemServiceBinded();

        StatusBarNotification[] notifications = null;
        if (service == null) {
            Log.d(TAG, "VRService not found: getNotifications");
        } else {
            try {
                // notifications stays null on any failure, so callers must null-check before
                // iterating.
                notifications = service.getActivateNotifications();
            } catch (RemoteException e) {
                Log.d(TAG, "setBrightness api does not exist");
            }
        }

        return notifications;
    }



    public void setPairedRemoteControl(String name, String address) {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: setPairedRemoteControl");
        } else {
            try {
                service.setPairedRemoteControl(name, address);
            } catch (RemoteException e) {
                Log.d(TAG, "setPairedRemoteControl api does not exist");
            }
        }

    }

    public String getPairedRemoteControlAddress() {
        blockingWaitSystemServiceBinded();

        String ret = null;
        if (service == null) {
            Log.d(TAG, "VRService not found: getPairedRemoteControlAddress");
        } else {
            try {
                // null is returned when no service is bound or the call fails; the name getter
                // below behaves the same way.
                ret = service.getPairedRemoteControlAddress();
            } catch (RemoteException e) {
                Log.d(TAG, "getPairedRemoteControlAddress api does not exist");
            }
        }

        return ret;
    }

    public String getPairedRemoteControlName() {
        blockingWaitSystemServiceBinded();

        String ret = null;
        if (service == null) {
            Log.d(TAG, "VRService not found: getPairedRemoteControlName");
        } else {
            try {
                ret = service.getPairedRemoteControlName();
            } catch (RemoteException e) {
                Log.d(TAG, "getPairedRemoteControlName api does not exist");
            }
        }

        return ret;
    }

    public void resumeRemoteControl() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: resumeRemoteControl");
        } else {
            try {
                // Resume and pause only forward to the service; this class keeps no remote-control
                // state of its own.
                service.resumeRemoteControl();
            } catch (RemoteException e) {
                Log.d(TAG, "resumeRemoteControl api does not exist");
            }
        }
    }

    public void pauseRemoteControl() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: pauseRemoteControl");
        } else {
            try {
                service.pauseRemoteControl();
            } catch (RemoteException e) {
                Log.d(TAG, "pauseRemoteControl api does not exist");
            }
        }
    }

    public int getRemoteControlState() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.v(TAG, "VRService not found: getRemoteControlState");
        } else {
            try {
                // The service's value is returned straight from inside the try. Execution reaches
                // the -3 below only when the service is missing or the call threw.
                return service.getRemoteControlStatus();
            } catch (RemoteException e) {
                Log.v(TAG, "getRemoteControlState api does not exist");
            }
        }

        return -3;
    }

    public int getRemoteControlBatteryLevel() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.v(TAG, "VRService not found: getRemoteControlBatteryLevel");
        } else {
            try {
                // As above, -1 is reached only when no service is bound or the call failed.
                return service.getRemoteControlBatteryLevel();
            } catch (RemoteException e) {
                Log.v(TAG, "getRemoteControlBatteryLevel api does not exist");
            }
        }

        return -1;
    }

    public void onBackToLauncher(String packageName) {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.v(TAG, "VRService not found: onBackToLauncher");
        } else {
            try {
                // The package name is forwarded unchanged, with no check on this side.
                service.onBackToLauncher(packageName);
            } catch (RemoteException e) {
                Log.v(TAG, "onBackToLauncher api does not exist");
            }
        }
    }

    public byte[] getRemoteControlData() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: getRemoteControlData");
        } else {
            try {
                return service.getRemoteControlData();
            } catch (RemoteException e) {
                Log.d(TAG, "getRemoteControlData api does not exist");
            }
        }

        // On failure the caller gets an empty array rather than null, so its length can be read
        // without a null check.
        return new byte[0];
    }

    public String getRemoteControlSoftwareVersion() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: getRemoteControlSoftwareVersion");
        } else {
            try {
                return service.getRemoteControlSoftwareVersion();
            } catch (RemoteException e) {
                Log.d(TAG, "getRemoteControlSoftwareVersion api does not exist");
            }
        }

        // On failure the caller gets an empty string rather than null; the hardware version getter
        // below behaves the same way.
        return "";
    }

    public String getRemoteControlHardwareVersion() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: getRemoteControlHardwareVersion");
        } else {
            try {
                return service.getRemoteControlHardwareVersion();
            } catch (RemoteException e) {
                Log.d(TAG, "getRemoteControlHardwareVersion api does not exist");
            }
        }

        return "";
    }


    public void onHmdMounted(boolean isMounted) {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: onHmdMounted");
        } else {
            try {
                // Forwards the mount state under the service's onHMDStatusChanged method.
                service.onHMDStatusChanged(isMounted);
            } catch (RemoteException e) {
                Log.d(TAG, "onHMDStatusChanged api does not exist");
            }
        }

    }

    public void requestHMDPermission() {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: requestHMDPermission");
        } else {
            try {
                // Takes no arguments and reports no result; a missing service only shows up in the
                // log.
                service.requestHMDPermission();
            } catch (RemoteException e) {
                Log.d(TAG, "requestHMDPermission api does not exist");
            }
        }
    }

    public void grantPermissionsForApp(String packageName) {
        blockingWaitSystemServiceBinded();

        if (service == null) {
            Log.d(TAG, "VRService not found: grantPermissionsForApp");
        } else {
            try {
                // Forwards to grantPermissionsForVRApp. This wrapper returns nothing, so callers
                // cannot tell whether the grant happened.
                service.grantPermissionsForVRApp(packageName);
            } catch (RemoteException e) {
                Log.d(TAG, "grantPermissionsForVRApp api does not exist");
            }
        }
    }
}

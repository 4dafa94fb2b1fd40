/*
 * Holds a partial wake lock from onCreate to onDestroy and, once started, runs a Timer task every
 * second that starts PemBackService whenever ServiceUtil.isServiceWorked reports it not running.
 * PemBackService runs the same check for this service, so each of the two starts the other again
 * after it stops.
 */
package com.synovik.stepcount.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PemDaemonService extends Service {
    private String TAG = "PemDaemonService";

    private PowerManager.WakeLock wl;
    private Timer timer = new Timer();

    public PemDaemonService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        PDBinder binder = new PDBinder();
        return binder;
    }

    public class PDBinder extends Binder {
        public PemDaemonService getService(){
            return PemDaemonService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "creating...");
        super.onCreate();
        // keep cpu working, while screen light or keyboard light is possibly closed
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pemdaemonservice");
        wl.acquire();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "destroy");
        super.onDestroy();
        wl.release();
        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        if (thread.getState() == Thread.State.NEW) thread.start(); // a second start command finds it running
        // START_REDELIVER_INTENT has the system recreate the service after killing it and pass the
        // last start intent again. The state check above keeps the thread from being started
        // twice, which would throw IllegalThreadStateException.
        return START_REDELIVER_INTENT;
    }

    //frequently check PemBackService every 1s
    Thread thread = new Thread(new Runnable() {
        // Only schedules the task and ends. The first check runs at once, then one every 1000 ms
        // on the Timer's thread, until onDestroy cancels timer.
        public void run() {
            TimerTask task = new TimerTask() {
                public void run() {
                    // The target is named by a literal class-name string, so renaming or moving
                    // PemBackService requires changing it here.
                    boolean b = ServiceUtil.isServiceWorked(PemDaemonService.this, "com.synovik.stepcount.service.PemBackService");
                    if (!b) {
                        Intent service = new Intent(PemDaemonService.this, PemBackService.class);
                        startService(service);
                        Log.e(TAG, "Start PemBackService");
                    }
                }
            };
            timer.schedule(task, 0, 1000);
        }
    });
}

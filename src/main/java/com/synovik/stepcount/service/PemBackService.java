/*
 * Holds a partial wake lock from onCreate to onDestroy, registers a Pedometer, and starts an
 * endless upload thread. Every UPLOAD_DURATION seconds, that thread sends the Pedometer's stored
 * step points and then its current count as JSON through BaseFunc.openURLConn. onStartCommand puts
 * the service in the foreground and starts a one-second Timer check, which starts PemDaemonService
 * whenever ServiceUtil.isServiceWorked reports it not running. The static FLAG is shared by every
 * instance: beginService acts only while it is false, the loop uploads only while it is true, and
 * onDestroy clears it. Upload settings are reread from shared preferences before each upload.
 */
package com.synovik.stepcount.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.synovik.stepcount.util.BaseFunc;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PemBackService extends Service {
    private String TAG = "PemBackService";

    /**
     * Created once by beginService; the null check there keeps a second call on the same instance
     * from starting another loop.
     */
    private Thread thupload = null;

    private Pedometer ped = null;      // 计步器

    private BaseFunc baseFunc = new BaseFunc();        // 功能函数

    // 计步器服务是否开启
    public static Boolean FLAG = false;

    // 每次上传间隔时间（单位：秒）
    private static int UPLOAD_DURATION = 60 * 6;
    /**
     * Notification ID shared by this service and PemInnerService, so both call startForeground
     * with the same ID.
     */
    private static final int PEM_BACK_SERVICE_ID = 1001;

    /**
     * Overwritten by readParams before each upload. A userid shorter than two characters, such as
     * this initial value or the "0" default there, makes uploadSingleStep send nothing.
     */
    private String i_userid = " ";
    private String i_channelid = "tnyd";
    private boolean i_istest = true;

    /**
     * Acquired in onCreate and released in onDestroy, so the CPU stays on for the service's whole
     * life.
     */
    private PowerManager.WakeLock wl;
    /**
     * Runs the daemon check scheduled by thread; cancelling it in onDestroy ends those checks.
     */
    private Timer timer = new Timer();

    public PemBackService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        PBBinder binder = new PBBinder();
        return binder;
    }

    /**
     * Lets a bound client call getService and then use this instance's public upload methods
     * directly.
     */
    public class PBBinder extends Binder {
        public PemBackService getService(){
            return PemBackService.this;
        }
    }

    /**
     * svrAddrSit is used instead whenever the istest preference is true, which is also readParams'
     * default.
     */
    private String svrAddr = "https://runsvr.example/AppSvr?method=uploadsteppoint";
    private String svrAddrSit = "https://runsvrsit.example/AppSvr?method=uploadsteppoint";

    @Override
    public void onCreate() {
        Log.i(TAG, "creating...");
        super.onCreate();
        // 保持CPU 运转，屏幕和键盘灯有可能是关闭的
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pembackservice");
        wl.acquire();
        // 启动服务
        beginService();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "destroy");
        super.onDestroy();
        // Releases the lock taken in onCreate and stops the one-second daemon checks.
        wl.release();
        timer.cancel();
        FLAG = false;
    }

    // 启动服务
    public void beginService() {
        // Only a call made while FLAG is false does anything. If the work below throws after FLAG
        // is set, the error is only logged and FLAG stays true, so later calls do nothing until
        // onDestroy clears it.
        if (!FLAG) {
            FLAG = true;
            try {
                Log.i(TAG, "start service");

                // step 1: 开启计步器
                ped = new Pedometer(getApplicationContext());
                // ped stays null until this point, and each upload method checks for null before
                // using it.
                ped.register();


                // step 3: 启动上传的线程
                if (thupload == null) {
                    thupload = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while (true) {
                                try {
                                    // The first upload comes one full interval (360 s) after
                                    // start; an interrupt only cuts the current wait short and is
                                    // printed.
                                    Thread.sleep(1000 * UPLOAD_DURATION);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // FLAG is checked after every sleep, so after onDestroy the loop
                                // keeps running but uploads nothing.
                                if (FLAG) {
                                    uploadData();
                                }
                            }
                        }
                    };
                    thupload.start();
                }

            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // Below Android 4.3 the empty Notification goes straight to startForeground. From 4.3 on,
        // PemInnerService is started first; it calls startForeground with the same ID, then
        // stopForeground(true) and stopSelf.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(PEM_BACK_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, PemInnerService.class);
            startService(innerIntent);
            startForeground(PEM_BACK_SERVICE_ID, new Notification());
        }

        //Start self daemon service
        if (thread.getState() == Thread.State.NEW) thread.start(); // a second start command finds it running
        // START_STICKY has the system recreate the service after killing it. The state check above
        // is needed because starting a Thread a second time throws IllegalThreadStateException.
        return START_STICKY;
    }

    /**
     * The Timer runs its first check at once (delay 0), then every 1000 ms, until onDestroy
     * cancels it.
     */
    Thread thread = new Thread(new Runnable() {
        // The thread only schedules the task on timer and then ends; the checks themselves run on
        // the Timer's own thread.
        public void run() {
            TimerTask task = new TimerTask() {
                // PemDaemonService is named by a literal class-name string, so renaming or moving
                // that class means updating it here.
                public void run() {
                // check daemon service every 1s
                    boolean b = ServiceUtil.isServiceWorked(PemBackService.this, "com.synovik.stepcount.service.PemDaemonService");
                    if (!b) {
                        Intent service = new Intent(PemBackService.this, PemDaemonService.class);
                        startService(service);
                        Log.e(TAG, "Start PemDaemonService");
                    }
                }
            };
            timer.schedule(task, 0, 1000);
        }
    });

    private void readParams(){
        Context ctx = getApplicationContext();
        final String PREFS_NAME = "run.synovik.com";
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The channel default here replaces the field's initial value on the first upload. A
        // missing istest preference reads as true.
        i_userid = settings.getString("userid", "0");

        i_channelid = settings.getString("channelid", "cpicrs");
        i_istest = settings.getBoolean("istest", true);
    }

    // 计算并上传数据
    private void uploadData() {
        Log.i(TAG, "发送步数时间到");

        // Settings are reread on every cycle, so preference changes apply at the next upload
        // without restarting the service. Stored points go out before the current count.
        readParams();
        // 上传具体的步数时间点
        uploadArraySteps();

        // 上传当前时间点的步数
        uploadPointStep();
    }

    // 上传单个时间点的步数
    public boolean uploadSingleStep(long sstime, int ssstep)
    {
        boolean res = false;
        if (ped != null) {
            JSONObject param = new JSONObject();
            //userid
            if (i_userid != null && i_userid.length() >= 2) {
                try {
                    param.put("userid", i_userid);
                    param.put("pointtime", sstime);
                    param.put("step", ssstep);
                    param.put("channelid", i_channelid);
                    String params = param.toString();

                    String addr = svrAddr;
                    if (i_istest) addr = svrAddrSit;
                    Log.i(TAG, "POST:" + params + " TO " + addr);
                    // The reply counts as accepted only when its success value is above zero. A
                    // null reply, a missing success field, or any exception thrown here leaves res
                    // false.
                    JSONObject result = baseFunc.openURLConn(addr, params);

                    if (result != null) {
                        int suc = result.getInt("success");
                        if (suc > 0) {
                            Log.i(TAG, "ok");
                            res = true;
                        } else {
                            Log.i(TAG, "false");
                        }
                    } else {
                        Log.i(TAG, "result is null");
                    }
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    public boolean uploadPointStep() {
        boolean res = false;
        if (ped != null) {
            // The count is cast to int and sent with the current time in whole seconds, e.g. 5123
            // ms becomes 5. A count below 1 is not sent.
            final int lastStep = (int) ped.getStepCount();
            if(lastStep >= 1) {
                res = uploadSingleStep(System.currentTimeMillis()/1000, lastStep);
            }
        }
        return res;
    }

    public void uploadArraySteps()
    {
        if (ped != null) {
            int count = ped.pointData.size();
            if (count >= 1) {
                for (int i=0; i<count; i++) {
                    // When entry i is accepted, it and every earlier entry are marked uploaded, so
                    // an earlier entry whose own upload failed is dropped rather than retried. For
                    // example, with results fail, ok, fail for three entries, entries 0 and 1 are
                    // removed and entry 2 stays for the next cycle.
                    if (uploadSingleStep(ped.pointData.get(i).pointtime, ped.pointData.get(i).steps)) {
                        ped.pointData.get(i).uploadok = true;
                        for (int j=0; j<i; j++) {//排除间断的上传需要重复上传
                            ped.pointData.get(j).uploadok = true;
                        }
                    }
                }
                //删除已经上传完成
                for (int i=count-1; i>=0; i--) {
                    // Removal runs from the end so that removing an entry does not shift the
                    // indexes still to be visited.
                    if(i >= 0 && ped.pointData.get(i).uploadok) {
                        ped.pointData.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Started from onStartCommand on Android 4.3 and later. It has no state of its own, so every
     * start does the same steps and then ends.
     */
    public static class PemInnerService extends Service {

        public PemInnerService() {
        }

        @Override
        public IBinder onBind(Intent intent) {
            PIBinder binder = new PIBinder();
            return binder;
        }

        public class PIBinder extends Binder {
            public PemInnerService getService(){
                return PemInnerService.this;
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground under PEM_BACK_SERVICE_ID; stopForeground(true) then removes
            // that notification, and stopSelf ends this service.
            startForeground(PEM_BACK_SERVICE_ID, new Notification());
            //stop service
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

}
